package ch.hin.cs.client.core.download;

/**
 * A file could not be downloaded.
 */
public class DownloadException extends Exception {

	public DownloadException(String message) {
		super(message);
	}

	public DownloadException(String message, Throwable cause) {
		super(message, cause);
	}
}
