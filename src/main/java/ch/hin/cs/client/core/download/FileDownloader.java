package ch.hin.cs.client.core.download;

import ch.hin.cs.client.archive.IoUtils;
import ch.hin.cs.client.auth.AuthenticationException;
import ch.hin.cs.client.auth.SslSocketFactoryProvider;
import ch.hin.cs.client.proxy.ProxyConfiguration;
import ch.hin.cs.client.proxy.ProxyConfigurationException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;

import javax.net.ssl.HttpsURLConnection;

import org.apache.log4j.Logger;

/**
 * Downloads a file through the upstream proxy, if one is configured. Https connections use the
 * socket factory of the given provider.
 */
public class FileDownloader {
	private static final Logger logger = Logger.getLogger(FileDownloader.class);

	private ProxyConfiguration proxyConfiguration;

	private SslSocketFactoryProvider sslSocketFactoryProvider;

	public FileDownloader(ProxyConfiguration proxyConfiguration, SslSocketFactoryProvider sslSocketFactoryProvider) {
		if (proxyConfiguration == null) {
			throw new IllegalArgumentException("The ProxyConfiguration must not be 'null'!");
		}
		if (sslSocketFactoryProvider == null) {
			throw new IllegalArgumentException("The SSLSocketFactoryProvider must not be 'null'!");
		}
		this.proxyConfiguration = proxyConfiguration;
		this.sslSocketFactoryProvider = sslSocketFactoryProvider;
	}

	/**
	 * Downloads the URL into the file with the given name in the directory. A partly written file
	 * is deleted on failure.
	 *
	 * @return the downloaded file.
	 */
	public File download(URL url, File directory, String fileName, DownloadListener listener) throws DownloadException {
		File target = new File(directory, fileName);
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			logger.info(MessageFormat.format("Downloading {0} to {1}", url, target));
			connection = openConnection(url);
			int responseCode = connection.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				throw new DownloadException(MessageFormat.format("Could not download {0}: {1} - {2}", url,
						String.valueOf(responseCode), connection.getResponseMessage()));
			}
			long length = connection.getContentLengthLong();
			if (length <= 0) {
				listener.onUnknownProgress();
			}
			in = connection.getInputStream();
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			long received = 0;
			int percent = -1;
			for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
				out.write(buffer, 0, count);
				received += count;
				if (length > 0 && (int) (received * 100 / length) != percent) {
					percent = (int) (received * 100 / length);
					listener.onProgress(percent);
				}
			}
			out.close();
			return target;
		} catch (IOException e) {
			IoUtils.closeQuietly(out);
			target.delete();
			throw new DownloadException(MessageFormat.format("Could not download {0}: {1}", url, e.getMessage()), e);
		} catch (DownloadException e) {
			target.delete();
			throw e;
		} finally {
			IoUtils.closeQuietly(in);
			IoUtils.closeQuietly(out);
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private HttpURLConnection openConnection(URL url) throws IOException, DownloadException {
		try {
			boolean https = "https".equalsIgnoreCase(url.getProtocol());
			HttpURLConnection connection;
			if (https && proxyConfiguration.isHttpsProxyEnabled()) {
				connection = (HttpURLConnection) url.openConnection(proxyConfiguration.getHttpsProxy());
			} else if (!https && proxyConfiguration.isEnabled()) {
				connection = (HttpURLConnection) url.openConnection(proxyConfiguration.getProxy());
			} else {
				connection = (HttpURLConnection) url.openConnection();
			}
			if (connection instanceof HttpsURLConnection) {
				((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactoryProvider.getSslSocketFactory());
			}
			return connection;
		} catch (ProxyConfigurationException e) {
			throw new DownloadException("Invalid proxy settings: " + e.getMessage(), e);
		} catch (AuthenticationException e) {
			throw new DownloadException("Could not create the SSLSocketFactory: " + e.getMessage(), e);
		}
	}
}
