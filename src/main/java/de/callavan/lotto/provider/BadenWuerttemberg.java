/*
 * Provider for the Baden-Württemberg ticket with 12 games. Texts, game areas and game names come
 * from the inherited defaults for tickets with printed numbers. Its own logic is in
 * setNormalSpielfelderArea: it first pushes the four marked corner points outward by small
 * fractions of the distances between them, then hands them to setNetNormalSpielfelderArea.
 */
package de.callavan.lotto.provider;

import android.graphics.PointF;

public class BadenWuerttemberg extends BadenWuerttembergBase {

	@Override
	public String getNormalMarkHelpText() {
		return getDefaultNormalMarkHelpText();
	}

	@Override
	public int[] getNormalScheinLaufzeiten() {
		return new int[] { 1, 2, 3, 4, 5, 8, 0 };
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
	public PointF[] getNormalSpielArea(int row) {
		return getDefaultNormalSpielArea(row);
	}

	@Override
	public float[] getNormalSpielMetrics() {
		return new float[] { 0.10340f, 0.09640f, 0.13270f, 0.13330f };
	}

	@Override
	public String getNormalSpielNoName(int spielfeldIndex) {
		return getDefaultSpielNoNameForTicketsWithNumbers(spielfeldIndex);
	}

	@Override
	public void setNormalSpielfelderArea(PointF[] points) {
		// All five distances are measured before any point moves, so each shift uses the spacing
		// as marked. Points 0 and 1 move apart in x, as do 3 and 2, while 0/3 and 1/2 move apart
		// in y. Example: if points[1].x minus points[0].x is 780, each point shifts by 780 ×
		// 0.001282 ≈ 1.0, so that span grows by about 2.
		final float facX = 0.001282f;
		final float xDiff0 = points[1].x - points[0].x;
		final float facX2 = 0.005128f;
		final float xDiff1 = points[2].x - points[3].x;
		final float facY = 0.003306f;
		final float yDiff0 = points[3].y - points[0].y;
		final float yDiff1 = points[2].y - points[1].y;
		points[0].x -= xDiff0 * facX;
		points[1].x += xDiff0 * facX;
		points[3].x -= xDiff1 * facX2;
		points[2].x += xDiff1 * facX2;
		points[0].y -= yDiff0 * facY;
		points[3].y += yDiff0 * facY;
		points[1].y -= yDiff1 * facY;
		points[2].y += yDiff1 * facY;

		// The PointF objects in the caller's array were changed in place, so the caller also sees
		// the widened corners.
		setNetNormalSpielfelderArea(points);
	}

	@Override
	public String getNormalMarkSampleImageFileName() {
		return "mark_sample_baden_wuerttemberg.jpg";
	}

	@Override
	public int getProviderId() {
		return 0;
	}

	@Override
	public String getProviderName() {
		return "Ba.-Wü. (Schein m. 12 Spielen)";
	}

	@Override
	public float getSpielfelderAspectRatio() {
		return 0.4f;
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
