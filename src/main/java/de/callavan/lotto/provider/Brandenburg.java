/*
 * Provider for Lotto Brandenburg, a ticket with printed game numbers. Help texts, hints, game
 * areas and game names all come from the inherited defaults for such tickets. Only the metrics,
 * aspect ratio, sample image and identity are its own. The marked corners go to
 * setNetNormalSpielfelderArea unchanged, with no frame margins added.
 */
package de.callavan.lotto.provider;

import android.graphics.PointF;

public class Brandenburg extends LottoProvider {

	@Override
	public String getNormalMarkHelpText() {
		return getDefaultNormalMarkHelpText();
	}

	@Override
	public String getNormalMarkSampleImageFileName() {
		return "mark_sample_brandenburg.png";
	}

	@Override
	public int[] getNormalScheinLaufzeiten() {
		// Identical to the Bayern and Bremen lists.
		return new int[] { 1, 2, 3, 4, 5, 0 };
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
		return new float[] { 0.075187966f, 0.06990881f, 0.14285713f,
				0.14285715f };
	}

	@Override
	public String getNormalSpielNoName(int spielfeldIndex) {
		return getDefaultSpielNoNameForTicketsWithNumbers(spielfeldIndex);
	}

	@Override
	public int getProviderId() {
		return 3;
	}

	@Override
	public String getProviderName() {
		return "Lotto Brandenburg";
	}

	@Override
	public String getProviderOrganizationShortName() {
		return "Brandenburg";
	}

	@Override
	public float getSpielfelderAspectRatio() {
		return 0.41301626f;
	}

	@Override
	public boolean isMemberOfLottoBlock() {
		return true;
	}

	@Override
	public void setNormalSpielfelderArea(PointF[] points) {
		// No adjustment step: unlike Bayern, the points are passed on exactly as the user marked
		// them.
		setNetNormalSpielfelderArea(points);
	}

	@Override
	public boolean supportsNormalScheinScan() {
		return true;
	}
}
