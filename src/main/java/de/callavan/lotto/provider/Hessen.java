/*
 * Provider for Lotto Hessen, a ticket with printed game numbers. Texts, game areas and game names
 * come from the inherited defaults. It shares its field metrics, aspect ratio and horizontal game
 * count with the 14-game Baden-Württemberg ticket. It opts in to GlücksSpirale shares and passes
 * the marked corners to setNetNormalSpielfelderArea unchanged.
 */
package de.callavan.lotto.provider;

import android.graphics.PointF;

public class Hessen extends LottoProvider {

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
		return new int[] { 1, 2, 3, 4, 5, 8, 0 };
	}

	/**
	 * Die zu zeigende Bedienungsanleitung zum Skalieren des Scannerfensters.
	 */
	@Override
	public String[] getNormalScheinMarkHelpTexts() {
		return getDefaultNormalScheinMarkHelpTextsForTicketsWithNumbers();
	}

	/**
	 * Die zu zeigenden Hinweise für die Bedienungsanleitung zum Skalieren des
	 * Scannerfensters.
	 */
	@Override
	public String[] getNormalScheinMarkHintTexts() {
		return getDefaultNormalScheinMarkHintTextsForTicketsWithNumbers();
	}

	@Override
	public PointF[] getNormalSpielArea(int spielfeldIndex) {
		return getDefaultNormalSpielArea(spielfeldIndex);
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
	public int getProviderId() {
		return 6;
	}

	@Override
	public String getProviderName() {
		return "Lotto Hessen";
	}

	@Override
	public String getProviderOrganizationShortName() {
		return "Hessen";
	}

	@Override
	public float getSpielfelderAspectRatio() {
		return 0.33206314f;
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
	public void setNormalSpielfelderArea(PointF[] points) {
		setNetNormalSpielfelderArea(points);
	}

	@Override
	public int getNormalHorizSpieleCount() {
		// Evaluates to 7, the value BadenWuerttemberg14 returns directly.
		return 8 - 1;
	}

	@Override
	public boolean supportsNormalScheinScan() {
		return true;
	}
}
