/*
 * Provider for Lotto Hamburg, a ticket without printed game numbers and without a frame. It
 * largely matches Bremen: same prompt sets, vertical game counting and nearly the same
 * frame-margin arguments. It reuses the sample image file named for Niedersachsen.
 */
package de.callavan.lotto.provider;

import android.graphics.PointF;

public class Hamburg extends LottoProvider {

	@Override
	public String getNormalMarkHelpText() {
		return getDefaultNormalMarkHelpText();
	}

	@Override
	public String getNormalMarkSampleImageFileName() {
		// This sample image file is not named after Hamburg, and no other provider shown uses it.
		return "mark_sample_niedersachsen.png";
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
		return getDefaultNormalScheinMarkHelpTextsForTicketsWithoutNumbersWithoutFrame();
	}

	/**
	 * Die zu zeigenden Hinweise für die Bedienungsanleitung zum Skalieren des
	 * Scannerfensters.
	 */
	@Override
	public String[] getNormalScheinMarkHintTexts() {
		return getDefaultNormalScheinMarkHintTextsForTicketsWithoutNumbers();
	}

	@Override
	public PointF[] getNormalSpielArea(int spielfeldIndex) {
		return getDefaultNormalSpielArea(spielfeldIndex);
	}

	@Override
	public float[] getNormalSpielMetrics() {
		return new float[] { 0.07258064f, 0.065972224f, 0.14247313f,
				0.14062500f };
	}

	@Override
	public String getNormalSpielNoName(int spielfeldIndex) {
		return getDefaultSpielNoNameForTicketsWithoutNumbers(spielfeldIndex);
	}

	@Override
	public int getProviderId() {
		return 5;
	}

	@Override
	public String getProviderName() {
		return "Lotto Hamburg";
	}

	@Override
	public String getProviderOrganizationShortName() {
		return "Hamburg";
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
		// Replaces the inherited answer with false, as Berlin and Bremen do.
		return false;
	}

	@Override
	public void setNormalSpielfelderArea(PointF[] points) {
		// Differs from Bremen only in the first argument, 152.5 rather than 152. The routine
		// therefore accepts fractional values there.
		setNormalSpielfelderAreaAddFrameMargins(points, 152.5f, 59, 0.2f, 0.3f);
	}

	@Override
	public boolean supportsNormalScheinScan() {
		return true;
	}
}
