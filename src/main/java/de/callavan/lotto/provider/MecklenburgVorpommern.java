/*
 * Describes one provider's paper lotto ticket for the scanner. It supplies run lengths, game field
 * metrics, aspect ratio, a sample image and the default mark texts for tickets without numbers.
 * Games are counted vertically, and the scanned field corners are passed through the parent's
 * frame-margin helper with this ticket's margins.
 */
package de.callavan.lotto.provider;

import android.graphics.PointF;

public class MecklenburgVorpommern extends LottoProvider {

    @Override
    public String getNormalMarkHelpText() {
        return getDefaultNormalMarkHelpText();
    }

    @Override
    public String getNormalMarkSampleImageFileName() {
        return "mark_sample_mecklenburg_vorpommern.png";
    }

    @Override
    public int[] getNormalScheinLaufzeiten() {
        return new int[]{1, 2, 3, 4, 5, 0};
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
        // Fixed fractions read by the parent's layout code; a new array is built on each call, so
        // a caller that changes it affects no later call.
        float[] spielFeldMetrics = {0.06538462f, 0.062068965f, 0.14423077f, 0.14367816f};
        return spielFeldMetrics;
    }

    @Override
    public String getNormalSpielNoName(int spielIndex) {
        return getDefaultSpielNoNameForTicketsWithoutNumbers(spielIndex);
    }

    @Override
    public float getSpielfelderAspectRatio() {
        return 0.37308672f;
    }

    @Override
    public void setNormalSpielfelderArea(PointF[] spielfelderPoints) {
        // Only the first two margins are nonzero for this ticket; Niedersachsen and Sachsen pass
        // other values to the same helper.
        setNormalSpielfelderAreaAddFrameMargins(spielfelderPoints, 156.8f, 58.5f, 0, 0);
    }

    @Override
    public int getProviderId() {
        return 7;
    }

    @Override
    public String getProviderName() {
        return "Lotto Mecklenburg-Vorpommern";
    }

    @Override
    public String getProviderOrganizationShortName() {
        return "Meckl.-Vorpom.";
    }

    @Override
    public boolean isMemberOfLottoBlock() {
        return true;
    }

    /**
     * Returns false, so games are counted vertically, as in Niedersachsen and Sachsen.
     */
    @Override
    public boolean isSpielCountHorizontal() {
        return false;
    }

    @Override
    public boolean supportsNormalScheinScan() {
        return true;
    }
}
