/*
 * Downloads a URL from a ConnectionProvider into a fixed target file, then passes that file's
 * contents to a caller's StreamConsumer and wraps the outcome with Result.from. readCached runs
 * only the consumer step on the file already at the target, with no network access.
 */
package ch.hin.cs.client.core;

import ch.hin.cs.client.connection.ConnectionProvider;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

import org.apache.log4j.Logger;

public final class FileDownloader {

	private static final Logger logger = Logger.getLogger(FileDownloader.class);

	private final ConnectionProvider connectionFactory;
	private final String url;
	private final Path target;

	public interface StreamConsumer<A> {
		A consume(InputStream in) throws IOException;
	}

	public FileDownloader(final ConnectionProvider cProvider, final String url, final Path target) {
		this.connectionFactory = cProvider;
		this.url = url;
		this.target = target;
	}


	public <A> Result<A> download(final StreamConsumer<A> consumer) {
		return Result.from(() -> {
			final URLConnection conn = this.connectionFactory.openConnection(this.url);
			logger.info("Downloading file " + conn.getURL());
			conn.connect();

			try{
				// Only HTTP connections have a status code; any code other than 200 stops the
				// download before the target file is touched.
				if (conn instanceof HttpURLConnection) {
					final HttpURLConnection httpConn = (HttpURLConnection) conn;
					if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new Exception("Unexpected response code: " + httpConn.getResponseCode() + " for url: " + conn.getURL());
					}
				}

				try (final InputStream in = new BufferedInputStream(conn.getInputStream())) {
					writeTo(in);
				}

				// The consumer reads the stored file, not the network stream, so it sees the same
				// bytes a later readCached would.
				return consumeFile(consumer);
			}
			finally {
				if (conn instanceof HttpURLConnection) {
					((HttpURLConnection) conn).disconnect();
				}
			}});
	}

	public <A> Result<A> readCached(final StreamConsumer<A> consumer) {
		return Result.from(() -> consumeFile(consumer));
	}

	/**
	 * Synchronized on this instance, like consumeFile, so writing and reading through one
	 * downloader never overlap. For a target "data.bin" the body goes to "data.bin.part" first, so
	 * the target is replaced only after a complete copy.
	 */
	private synchronized void writeTo(final InputStream in) throws IOException {
		final Path temp = this.target.resolveSibling(this.target.getFileName() + ".part");
		try {
			try (final OutputStream out = Files.newOutputStream(temp,
					StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.CREATE)) {
				final byte[] data = new byte[8192];
				int count;
				while ((count = in.read(data)) != -1) {
					out.write(data, 0, count);
				}
			}
			Files.move(temp, this.target, StandardCopyOption.REPLACE_EXISTING);
		} finally {
			// After a successful move this finds nothing to delete; after a failed copy or move it
			// removes the partial file.
			Files.deleteIfExists(temp);
		}
	}

	/**
	 * Throws IOException when no file exists at the target, for example when readCached runs
	 * before any download.
	 */
	private synchronized <A> A consumeFile(final StreamConsumer<A> consumer) throws Exception {
		if (Files.exists(this.target)) {
			try (final InputStream in = new BufferedInputStream(Files.newInputStream(this.target))) {
				logger.info("Processing file " + this.target.getFileName());
				return consumer.consume(in);
			}
		} else {
			throw new IOException("Data file '" + this.target + "' doesn't exist.");
		}
	}
}
