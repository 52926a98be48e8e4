/*
 * Describes one provider's paper lotto ticket for the scanner. It uses the with-numbers help, hint
 * and game-name defaults, seven games per horizontal row and no frame margins on the scanned field
 * corners. Its settings closely follow RheinlandPfalz: the same sample image, run lengths and row
 * count, with slightly different metrics and aspect ratio. It sets its own organization short name
 * and has no GluecksSpirale share override.
 */
package de.callavan.lotto.provider;

import android.graphics.PointF;

public class Saarland extends LottoProvider {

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
        // The second value equals the one in RheinlandPfalz; 9.74026e-2f is 0.0974026.
        float[] spielFeldMetrics = {0.09541985f, 9.74026e-2f, 0.13358778f, 0.13311689f};
        return spielFeldMetrics;
    }

    @Override
    public String getNormalSpielNoName(int spielIndex) {
        return getDefaultSpielNoNameForTicketsWithNumbers(spielIndex);
    }

    @Override
    public float getSpielfelderAspectRatio() {
        return 0.33315217f;
    }

    @Override
    public void setNormalSpielfelderArea(PointF[] spielfelderPoints) {
        // Scanned corners are passed on unchanged.
        setNetNormalSpielfelderArea(spielfelderPoints);
    }

    /**
     * Seven games per horizontal row, as in RheinlandPfalz.
     */
    @Override
    public int getNormalHorizSpieleCount() {
        return 7;
    }

    @Override
    public int getProviderId() {
        return 11;
    }

    @Override
    public String getProviderName() {
        return "Lotto Saartoto";
    }

    @Override
    public String getProviderOrganizationShortName() {
        return "Saarland";
    }

    @Override
    public boolean isMemberOfLottoBlock() {
        return true;
    }

    @Override
    public boolean supportsNormalScheinScan() {
        return true;
    }
}
