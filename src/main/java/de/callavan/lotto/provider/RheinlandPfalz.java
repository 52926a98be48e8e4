/*
 * Describes the 14-game paper ticket of a provider whose organization names come from
 * RheinlandPfalzBase. It uses the with-numbers help, hint and game-name defaults and seven games
 * per horizontal row. The scanned field corners go to setNetNormalSpielfelderArea without margins.
 * It shares its sample image and its second metric value with Saarland.
 */
package de.callavan.lotto.provider;

import android.graphics.PointF;

public class RheinlandPfalz extends RheinlandPfalzBase {

    @Override
    public String getNormalMarkHelpText() {
        return getDefaultNormalMarkHelpText();
    }

    @Override
    public String getNormalMarkSampleImageFileName() {
        return "mark_sample_hessen.png";
    }

    @Override
    public int[] getNormalScheinLaufzeiten() {
        // Same run lengths as RheinlandPfalz12 and Saarland, including both 8 and 0.
        return new int[]{1, 2, 3, 4, 5, 8, 0};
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
        // 9.74026e-2f is 0.0974026; a new array is returned on each call.
        float[] spielFeldMetrics = {0.09615385f, 9.74026e-2f, 0.13461538f, 0.13311689f};
        return spielFeldMetrics;
    }

    @Override
    public String getNormalSpielNoName(int spielIndex) {
        return getDefaultSpielNoNameForTicketsWithNumbers(spielIndex);
    }

    @Override
    public float getSpielfelderAspectRatio() {
        return 0.33206314f;
    }

    @Override
    public void setNormalSpielfelderArea(PointF[] spielfelderPoints) {
        setNetNormalSpielfelderArea(spielfelderPoints);
    }

    /**
     * Seven games per row; with the 14 games named in the provider name, that makes two rows.
     */
    @Override
    public int getNormalHorizSpieleCount() {
        return 7;
    }

    @Override
    public int getProviderId() {
        return 10;
    }

    @Override
    public String getProviderName() {
        return "Rhld.-Pfalz (Schein m. 14 Spielen)";
    }

    @Override
    public boolean isMemberOfLottoBlock() {
        return true;
    }

    @Override
    public boolean supportsGluecksSpiraleShares() {
        return true;
    }

    @Override
    public boolean supportsNormalScheinScan() {
        return true;
    }
}
