/*
 * Provider for the Baden-Württemberg ticket with 14 games. Its field metrics, aspect ratio and
 * sample image file are the same values Hessen uses. The marked corners go to
 * setNetNormalSpielfelderArea unchanged, without the outward widening the 12-game variant applies
 * first.
 */
package de.callavan.lotto.provider;

import android.graphics.PointF;

public class BadenWuerttemberg14 extends BadenWuerttembergBase {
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
	public float getSpielfelderAspectRatio() {
		return 0.33206314f;
	}

	@Override
	public float[] getNormalSpielMetrics() {
		return new float[] { 0.09615385f, 0.09740260f, 0.13461538f,
				0.13311689f };
	}

	@Override
	public String getNormalSpielNoName(int spielfeldIndex) {
		return getDefaultSpielNoNameForTicketsWithNumbers(spielfeldIndex);
	}

	@Override
	public void setNormalSpielfelderArea(PointF[] points) {
		// The points are passed on exactly as marked; no margins are added.
		setNetNormalSpielfelderArea(points);
	}

	@Override
	public int getNormalHorizSpieleCount() {
		// Replaces the inherited number of games per horizontal row with 7, the same count Hessen
		// returns.
		return 7;
	}

	@Override
	public String getNormalMarkSampleImageFileName() {
		return "mark_sample_hessen.png";
	}

	@Override
	public int getProviderId() {
		return 17;
	}

	@Override
	public String getProviderName() {
		return "Ba.-Wü. (Schein m. 14 Spielen)";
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
