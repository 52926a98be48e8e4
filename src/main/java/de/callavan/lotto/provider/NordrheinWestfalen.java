/*
 * Describes one provider's paper lotto ticket for the scanner. Its tickets carry printed game
 * numbers, so the with-numbers help, hint and game-name defaults are used together, and games are
 * counted horizontally. The scanned field corners go to setNetNormalSpielfelderArea unchanged,
 * with no frame margins, and a German text explains where the ticket number is printed.
 */
package de.callavan.lotto.provider;

import android.graphics.PointF;

public class NordrheinWestfalen extends LottoProvider {

    @Override
    public String getNormalMarkHelpText() {
        return getDefaultNormalMarkHelpText();
    }

    @Override
    public String getNormalMarkSampleImageFileName() {
        return "mark_sample_nordrhein_westfalen.png";
    }

    @Override
    public int[] getNormalScheinLaufzeiten() {
        // Same run lengths as MecklenburgVorpommern and Sachsen, ending with 0.
        return new int[]{1, 2, 3, 4, 5, 0};
    }

    @Override
    public String[] getNormalScheinMarkHelpTexts() {
        return getDefaultNormalScheinMarkHelpTextsForTicketsWithNumbers();
    }

    @Override
    public String[] getNormalScheinMarkHintTexts() {
        return getDefaultNormalScheinMarkHintTextsForTicketsWithNumbers();
    }

    @Override
    public PointF[] getNormalSpielArea(int spielIndex) {
        return getDefaultNormalSpielArea(spielIndex);
    }

    @Override
    public float[] getNormalSpielMetrics() {
        // A new array is built on each call; the last two values are equal here, which holds for
        // no other provider in these files.
        float[] spielFeldMetrics = {0.071428575f, 0.06349207f, 0.14285715f, 0.14285715f};
        return spielFeldMetrics;
    }

    @Override
    public String getNormalSpielNoName(int spielIndex) {
        return getDefaultSpielNoNameForTicketsWithNumbers(spielIndex);
    }

    @Override
    public String getNormalTicketTicketNoExplanation() {
        return "7-stellige Nummer im Feld \"Spiel 77\" oder \"GlücksSpirale\" auf dem Lottoschein.";
    }

    @Override
    public float getSpielfelderAspectRatio() {
        return 0.375f;
    }

    @Override
    public boolean isMemberOfLottoBlock() {
        return true;
    }

    @Override
    public boolean isSpielCountHorizontal() {
        // Returns true, so games are counted horizontally.
        return true;
    }

    @Override
    public void setNormalSpielfelderArea(PointF[] spielfelderPoints) {
        setNetNormalSpielfelderArea(spielfelderPoints);
    }

    @Override
    public int getProviderId() {
        return 9;
    }

    @Override
    public String getProviderName() {
        return "West-Lotto (NRW)";
    }

    @Override
    public String getProviderOrganizationShortName() {
        return "Nordr.-Westf.";
    }

    @Override
    public boolean supportsNormalScheinScan() {
        return true;
    }
}
