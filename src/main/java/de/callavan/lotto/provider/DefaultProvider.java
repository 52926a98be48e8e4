/*
 * Placeholder provider defined only by the name and id given to its constructor. It turns scanning
 * off. Each layout getter returns null, the aspect ratio is 0, and both
 * isSpielfelderAspectRatioValid and supportsNormalScheinScan answer false. checkBackgroundTasks
 * and setNormalSpielfelderArea do nothing.
 */
package de.callavan.lotto.provider;

import android.graphics.PointF;

public class DefaultProvider extends LottoProvider {
	private String	providerName;
	private int		providerId;

	/**
	 * Both values are stored as given. A null name is not rejected and is returned by both name
	 * getters.
	 */
	public DefaultProvider(String theProviderName, int theProviderId) {
		providerName = theProviderName;
		providerId = theProviderId;
	}

	@Override
	public void checkBackgroundTasks() {
	}

	@Override
	public String getNormalMarkHelpText() {
		return null;
	}

	@Override
	public String getNormalMarkSampleImageFileName() {
		return null;
	}

	@Override
	public int[] getNormalScheinLaufzeiten() {
		return null;
	}

	@Override
	public String[] getNormalScheinMarkHelpTexts() {
		return null;
	}

	@Override
	public String[] getNormalScheinMarkHintTexts() {
		return null;
	}

	@Override
	public PointF[] getNormalSpielArea(int spielfeldIndex) {
		return null;
	}

	@Override
	public float[] getNormalSpielMetrics() {
		return null;
	}

	@Override
	public String getNormalSpielNoName(int spielfeldIndex) {
		return null;
	}

	@Override
	public int getProviderId() {
		return providerId;
	}

	@Override
	public String getProviderName() {
		return providerName;
	}

	@Override
	public String getProviderOrganizationShortName() {
		// With no separate short name, the provider name is reused here.
		return providerName;
	}

	@Override
	public float getSpielfelderAspectRatio() {
		return 0.0f;
	}

	@Override
	public boolean isMemberOfLottoBlock() {
		return false;
	}

	@Override
	public boolean isSpielfelderAspectRatioValid(float aspectRatioInUnits) {
		// Rejects every ratio, whatever the input, which fits the 0 aspect ratio above.
		return false;
	}

	@Override
	public void setNormalSpielfelderArea(PointF[] points) {
	}

	@Override
	public boolean supportsNormalScheinScan() {
		return false;
	}
}
