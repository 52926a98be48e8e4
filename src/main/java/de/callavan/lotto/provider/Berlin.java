/*
 * Provider for Lotto Berlin, a ticket without printed game numbers that has a frame. Texts and
 * game names come from the inherited defaults for that kind of ticket. It reports games as not
 * counted horizontally and sends the marked corners through the frame-margin routine.
 */
package de.callavan.lotto.provider;

import android.graphics.PointF;

public class Berlin extends LottoProvider {

	@Override
	public String getNormalMarkHelpText() {
		return getDefaultNormalMarkHelpText();
	}

	@Override
	public String getNormalMarkSampleImageFileName() {
		return "mark_sample_berlin.png";
	}

	@Override
	public int[] getNormalScheinLaufzeiten() {
		// The only list among these providers that offers 10 as a choice.
		return new int[] { 1, 2, 3, 4, 5, 8, 10, 0 };
	}

	/**
	 * Die zu zeigende Bedienungsanleitung zum Skalieren des Scannerfensters.
	 */
	@Override
	public String[] getNormalScheinMarkHelpTexts() {
		return getDefaultNormalScheinMarkHelpTextsForTicketsWithoutNumbersWithFrame();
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
		return new float[] { 0.074906364f, 0.071428575f, 0.14357053f,
				0.14285715f };
	}

	@Override
	public String getNormalSpielNoName(int spielfeldIndex) {
		return getDefaultSpielNoNameForTicketsWithoutNumbers(spielfeldIndex);
	}

	@Override
	public int getProviderId() {
		return 2;
	}

	@Override
	public String getProviderName() {
		return "Lotto Berlin";
	}

	@Override
	public String getProviderOrganizationShortName() {
		return "Berlin";
	}

	@Override
	public float getSpielfelderAspectRatio() {
		return 0.35f;
	}

	@Override
	public boolean isMemberOfLottoBlock() {
		return true;
	}

	@Override
	public boolean isSpielCountHorizontal() {
		// Replaces the inherited answer with false. Bremen and Hamburg do the same, while the
		// other providers shown keep the inherited one.
		return false;
	}

	@Override
	public void setNormalSpielfelderArea(PointF[] points) {
		// Both trailing arguments are 0 here, while Bayern, Bremen and Hamburg pass non-zero
		// values in those positions.
		setNormalSpielfelderAreaAddFrameMargins(points, 160, 56, 0, 0);
	}

	@Override
	public boolean supportsNormalScheinScan() {
		return true;
	}
}
