package ch.hin.cs.client.core.download;

/**
 * Informed while a file is downloaded.
 */
public interface DownloadListener {

	/**
	 * @param progressInPercent the share received so far, 0 to 100.
	 */
	void onProgress(int progressInPercent);

	/**
	 * The server did not tell the size, so no share can be given.
	 */
	void onUnknownProgress();
}
