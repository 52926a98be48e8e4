/*
 * Describes one provider's paper lotto ticket for the scanner. It uses the without-numbers
 * defaults but the help texts for a ticket with a frame, counts games vertically and gives a
 * German ticket number explanation. The frameBottomMargin field ties two methods together: it is
 * the last margin given to the frame-margin helper and also part of the last game field metric.
 */
package de.callavan.lotto.provider;

import android.graphics.PointF;

public class Sachsen extends LottoProvider {

    /**
     * Shared by getNormalSpielMetrics and setNormalSpielfelderArea, so changing it changes both; a
     * value at or below -30 would make the metric's divisor zero or negative.
     */
    float frameBottomMargin = -3.9f;

    @Override
    public String getNormalMarkHelpText() {
        return getDefaultNormalMarkHelpText();
    }

    @Override
    public String getNormalMarkSampleImageFileName() {
        return "mark_sample_sachsen.png";
    }

    @Override
    public int[] getNormalScheinLaufzeiten() {
        return new int[]{1, 2, 3, 4, 5, 0};
    }

    @Override
    public String[] getNormalScheinMarkHelpTexts() {
        return getDefaultNormalScheinMarkHelpTextsForTicketsWithoutNumbersWithFrame();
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
        // The last value is computed: 22.5 / (-3.9 + 30) / 6 = 22.5 / 26.1 / 6, which is about
        // 0.1437.
        float[] spielFeldMetrics = {0.072F, 0.06666667F, 0.14400001F, 22.5f / (frameBottomMargin + 30f) / 6f};
        return spielFeldMetrics;
    }

    @Override
    public String getNormalSpielNoName(int spielIndex) {
        return getDefaultSpielNoNameForTicketsWithoutNumbers(spielIndex);
    }

    @Override
    public String getNormalTicketTicketNoExplanation() {
        return "7-stellige Nummer im Feld \"Spiel 77, GlücksSpirale\" auf dem Lottoschein links unten.";
    }

    @Override
    public float getSpielfelderAspectRatio() {
        return 0.40119362f;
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
        // The fourth margin is the negative frameBottomMargin field and the third is zero.
        setNormalSpielfelderAreaAddFrameMargins(spielfelderPoints, 150.8f, 60.5f, 0f, frameBottomMargin);
    }

    @Override
    public int getProviderId() {
        return 12;
    }

    @Override
    public String getProviderName() {
        return "Sachsen-Lotto";
    }

    @Override
    public String getProviderOrganizationShortName() {
        return "Sachsen";
    }

    @Override
    public boolean supportsNormalScheinScan() {
        return true;
    }
}
