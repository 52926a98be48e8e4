/*
 * Describes one provider's paper lotto ticket for the scanner. Games are counted vertically, the
 * default mark texts for tickets without numbers are used, and the scanned field area gets a
 * frame-margin adjustment. The provider also supplies a ticket number explanation and enables
 * GluecksSpirale shares.
 */
package de.callavan.lotto.provider;

import android.graphics.PointF;

public class Niedersachsen extends LottoProvider {

    @Override
    public String getNormalMarkHelpText() {
        return getDefaultNormalMarkHelpText();
    }

    @Override
    public String getNormalMarkSampleImageFileName() {
        return "mark_sample_niedersachsen.png";
    }

    @Override
    public int[] getNormalScheinLaufzeiten() {
        // This list ends with 8, not with 0 as the lists of several other providers do.
        return new int[]{1, 2, 3, 4, 5, 8};
    }

    @Override
    public String[] getNormalScheinMarkHelpTexts() {
        return getDefaultNormalScheinMarkHelpTextsForTicketsWithoutNumbersWithoutFrame();
    }

    @Override
    public String[] getNormalScheinMarkHintTexts() {
        return getDefaultNormalScheinMarkHintTextsForTicketsWithoutNumbers();
    }

    @Override
    public PointF[] getNormalSpielArea(int spielIndex) {
        return getDefaultNormalSpielArea(spielIndex);
    }

    @Override
    public float[] getNormalSpielMetrics() {
        // A new array is built on each call, so callers cannot change the values that later calls
        // see.
        float[] spielFeldMetrics = {0.07258064f, 0.065972224f, 0.14247313f, 0.14236112f};
        return spielFeldMetrics;
    }

    @Override
    public String getNormalSpielNoName(int spielIndex) {
        return getDefaultSpielNoNameForTicketsWithoutNumbers(spielIndex);
    }

    @Override
    public String getNormalTicketTicketNoExplanation() {
        // User-facing German text naming the ticket field that holds the 7-digit ticket number.
        return "7-stellige Nummer im Feld \"Spielschein- und GlücksSpirale-Nr.\" auf dem Lottoschein.";
    }

    @Override
    public float getSpielfelderAspectRatio() {
        return 0.38688526f;
    }

    @Override
    public boolean isMemberOfLottoBlock() {
        return true;
    }

    @Override
    public boolean isSpielCountHorizontal() {
        return false;
    }

    @Override
    public void setNormalSpielfelderArea(PointF[] spielfelderPoints) {
        // All four margins are nonzero here, and the last two are small fractions.
        setNormalSpielfelderAreaAddFrameMargins(spielfelderPoints, 152.5f, 59.0f, 0.2f, 0.3f);
    }

    @Override
    public int getProviderId() {
        return 8;
    }

    @Override
    public String getProviderName() {
        return "Lotto Niedersachsen";
    }

    @Override
    public String getProviderOrganizationShortName() {
        return "Niedersachsen";
    }

    /**
     * Turns on the GluecksSpirale share option for this provider.
     */
    @Override
    public boolean supportsGluecksSpiraleShares() {
        return true;
    }

    @Override
    public boolean supportsNormalScheinScan() {
        return true;
    }
}
