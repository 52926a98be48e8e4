/*
 * Describes the 12-game paper ticket of a provider whose organization names come from
 * RheinlandPfalzBase. Like RheinlandPfalz it uses the with-numbers defaults, but it has its own
 * sample image. Before passing the scanned corners on, it pads each edge of the quadrilateral
 * outward by a small fraction of that edge's own length.
 */
package de.callavan.lotto.provider;

import android.graphics.PointF;

public class RheinlandPfalz12 extends RheinlandPfalzBase {

    @Override
    public String getNormalMarkHelpText() {
        return getDefaultNormalMarkHelpText();
    }

    @Override
    public String getNormalMarkSampleImageFileName() {
        return "mark_sample_baden_wuerttemberg.jpg";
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
        float[] spielFeldMetrics = {0.1034f, 0.0964f, 0.1327f, 0.1333f};
        return spielFeldMetrics;
    }

    @Override
    public String getNormalSpielNoName(int spielIndex) {
        return getDefaultSpielNoNameForTicketsWithNumbers(spielIndex);
    }

    @Override
    public float getSpielfelderAspectRatio() {
        return 0.4f;
    }

    @Override
    public void setNormalSpielfelderArea(PointF[] spielfelderPoints) {
        // Points 0 and 1 span an edge along x, and each moves outward by 0.1282% of that width.
        // Example: a width of 780 gives an amount of about 1.0, so x of point 0 drops by 1 and x
        // of point 1 rises by 1.
        float f = 0.001282f;
        float amount = (spielfelderPoints[1].x - spielfelderPoints[0].x) * f;
        spielfelderPoints[0].x -= amount;
        spielfelderPoints[1].x += amount;

        // The edge from point 3 to point 2 gets a larger factor, 0.5128%.
        f = 0.005128f;
        amount = (spielfelderPoints[2].x - spielfelderPoints[3].x) * f;
        spielfelderPoints[3].x -= amount;
        spielfelderPoints[2].x += amount;

        // The same y factor pads the edge from 0 to 3 and the edge from 1 to 2; each amount comes
        // from points whose y is not yet changed, so the two blocks may swap order.
        f = 0.003306f;
        amount = (spielfelderPoints[3].y - spielfelderPoints[0].y) * f;
        spielfelderPoints[0].y -= amount;
        spielfelderPoints[3].y += amount;

        amount = (spielfelderPoints[2].y - spielfelderPoints[1].y) * f;
        spielfelderPoints[1].y -= amount;
        spielfelderPoints[2].y += amount;

        // The padded points, changed in place in the caller's array, go to the parent.
        setNetNormalSpielfelderArea(spielfelderPoints);
    }

    @Override
    public int getProviderId() {
        return 16;
    }

    @Override
    public String getProviderName() {
        return "Rhld.-Pfalz (Schein m. 12 Spielen)";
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
