/*
 * Provider for Lotto Bayern. It takes most scanning defaults for tickets with printed numbers. It
 * supplies its own corner-marking prompts, field metrics and aspect ratio, and a short
 * organization name that replaces the inherited one. The marked corners go through the inherited
 * frame-margin routine rather than the net area setter.
 */
package de.callavan.lotto.provider;

import android.graphics.PointF;

public class Bayern extends LottoProvider {

	@Override
	public String getNormalMarkHelpText() {
		return getDefaultNormalMarkHelpText();
	}

	@Override
	public String getNormalMarkSampleImageFileName() {
		return "mark_sample_bayern.png";
	}

	@Override
	public int[] getNormalScheinLaufzeiten() {
		// Same choices as Brandenburg and Bremen, without the 8 that the Baden-Württemberg,
		// Hamburg and Hessen lists include.
		return new int[] { 1, 2, 3, 4, 5, 0 };
	}

	/**
	 * Die zu zeigende Bedienungsanleitung zum Skalieren des Scannerfensters.
	 */
	@Override
	public String[] getNormalScheinMarkHelpTexts() {
		// The four prompts ask for the top-left corner of field 1, then the top-right of field 11,
		// the bottom-right of field 12 and the bottom-left of field 2. Reordering the entries
		// changes which corner the user marks at each step.
		return new String[] {
				"Bitte markieren Sie die obere linke Ecke von Spielfeld 1 (Innenseite des roten Rahmens).",
				"Bitte markieren Sie die obere rechte Ecke von Spielfeld 11 (Innenseite des roten Rahmens).",
				"Bitte markieren Sie die untere rechte Ecke von Spielfeld 12 (Innenseite des roten Rahmens).",
				"Bitte markieren Sie die untere linke Ecke von Spielfeld 2 (Innenseite des roten Rahmens)." };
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
		return new float[] { 0.069230765f, 0.071428575f, 0.14294872f,
				0.14285715f };
	}

	@Override
	public String getNormalSpielNoName(int spielfeldIndex) {
		return getDefaultSpielNoNameForTicketsWithNumbers(spielfeldIndex);
	}

	@Override
	public int getProviderId() {
		return 1;
	}

	@Override
	public String getProviderName() {
		return "Lotto Bayern";
	}

	@Override
	public String getProviderOrganizationShortName() {
		return "Bayern";
	}

	@Override
	public float getSpielfelderAspectRatio() {
		return 0.35714287f;
	}

	@Override
	public boolean isMemberOfLottoBlock() {
		return true;
	}

	@Override
	public void setNormalSpielfelderArea(PointF[] points) {
		// Passes Bayern's four constants to setNormalSpielfelderAreaAddFrameMargins. Berlin,
		// Bremen and Hamburg call the same routine with their own values.
		setNormalSpielfelderAreaAddFrameMargins(points, 154, 55, 0.36f, 0.1f);
	}

	@Override
	public boolean supportsNormalScheinScan() {
		return true;
	}
}
