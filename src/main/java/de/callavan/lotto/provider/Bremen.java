/*
 * Provider for Lotto Bremen, a ticket without printed game numbers and without a frame. It is the
 * only provider here that replaces the explanation of where the ticket number is found. It reports
 * games as not counted horizontally and sends the marked corners through the frame-margin routine.
 */
package de.callavan.lotto.provider;

import android.graphics.PointF;

public class Bremen extends LottoProvider {

	@Override
	public String getNormalMarkHelpText() {
		return getDefaultNormalMarkHelpText();
	}

	@Override
	public String getNormalMarkSampleImageFileName() {
		return "mark_sample_bremen.png";
	}

	@Override
	public int[] getNormalScheinLaufzeiten() {
		return new int[] { 1, 2, 3, 4, 5, 0 };
	}

	/**
	 * Die zu zeigende Bedienungsanleitung zum Skalieren des Scannerfensters.
	 */
	@Override
	public String[] getNormalScheinMarkHelpTexts() {
		// Uses the without-frame prompt set, where Berlin uses the with-frame one. Hamburg shares
		// this choice.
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
		return new float[] { 0.07086614f, 0.06122449f, 0.14370080f,
				0.14625850f };
	}

	@Override
	public String getNormalSpielNoName(int spielfeldIndex) {
		return getDefaultSpielNoNameForTicketsWithoutNumbers(spielfeldIndex);
	}

	@Override
	public String getNormalTicketTicketNoExplanation() {
		// Replaces the inherited explanation text with a Bremen-specific location for the 7-digit
		// number.
		return "7-stellige Nummer im Feld \"Spiel 77 / GlücksSpirale\" links unten auf dem Lottoschein.";
	}

	@Override
	public int getProviderId() {
		return 4;
	}

	@Override
	public String getProviderName() {
		return "Lotto Bremen";
	}

	@Override
	public String getProviderOrganizationShortName() {
		return "Bremen";
	}

	@Override
	public float getSpielfelderAspectRatio() {
		return 0.3881579f;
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
	public void setNormalSpielfelderArea(PointF[] points) {
		// Same margin arguments as Hamburg except the first, which is 152 here and 152.5 there.
		setNormalSpielfelderAreaAddFrameMargins(points, 152, 59, 0.2f, 0.3f);
	}

	@Override
	public boolean supportsNormalScheinScan() {
		return true;
	}
}
