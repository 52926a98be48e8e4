/*
 * Runs a FileDownloader on its own thread after an optional delay, then reports to the callback.
 * On success onResult gets the downloaded content only when key is null and null otherwise; on
 * failure onError gets the downloader's last exception.
 */
package de.callavan.lotto.util;

public class DelayedCall extends Thread {
	private static final String tag = AppUtils.getClassTag(DelayedCall.class);
	private static int startDelaySeconds = 0;

	private FileDownloader task;
	private String key;
	private ResultCallback callback;

	public DelayedCall(String serverUrl, String key) {
		task = new FileDownloader(serverUrl, key);
		this.key = key;
	}

	public void setArguments(String... arguments) {
		task.setServerUrl(arguments);
	}

	@Override
	public void run() {
		boolean downloadFinishedReturnCode;
		if (startDelaySeconds > 0) {
			try {
				Thread.sleep(startDelaySeconds * 1000);
			} catch (Exception e) {
			}
		}
		downloadFinishedReturnCode = task.downloadWithRetries();
		if (callback != null)
			if (downloadFinishedReturnCode)
				callback.onResult(key, key == null ? task.getContent() : null);
			else
				callback.onError(key, task.getLastException());
	}
}
