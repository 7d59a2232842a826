package ch.hin.cs.client.covercard;

import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.ui.i18n.Messages;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

/**
 * The raw Callable returns the CoverCardInfo from fetch(), so a lookup can be handed to an
 * executor.
 */
public class CoverCardFetcher implements Callable
{
	private static final Logger LOG = Logger.getLogger(CoverCardFetcher.class);

	private Configuration settings;

	private final String cardNumber;

	public CoverCardFetcher(String cardNumber, Configuration settings)
	{
		this.settings = settings;
		this.cardNumber = cardNumber;
	}

	private Proxy createProxy()
	{
		String host = settings.getString("hinclient.httpproxy.host", "localhost");
		int port = settings.getInt("hinclient.httpproxy.port");
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
	}

	private URL buildUrl(String card) throws MalformedURLException
	{
		String baseUrl = settings.getString("covercard.url");
		StringBuilder builder = new StringBuilder(baseUrl);
		builder.append("?type=T");

		// The request language follows the UI locale: French sends 2, Italian sends 3, and every
		// other language sends 1.
		Locale locale = Messages.getLocale();
		if ("fr".equals(locale.getLanguage()))
		{
			builder.append("&langue=2");
		}
		else if ("it".equals(locale.getLanguage()))
		{
			builder.append("&langue=3");
		}
		else
		{
			builder.append("&langue=1");
		}
		builder.append("&carte=");
		builder.append(card);
		URL url = new URL(builder.toString());
		return url;
	}

	public CoverCardInfo fetch()
	{
		try
		{
			URL url = buildUrl(cardNumber);
			LOG.debug("Attempting to fetch CoverCard data from url: " + url);
			HttpURLConnection connection = null;
			try
			{
				connection = (HttpURLConnection) url.openConnection(createProxy());
				InputStream is = null;
				try
				{
					int responseCode = connection.getResponseCode();
					// Any status other than 200 fails the lookup, including other 2xx codes.
					if (responseCode != HttpURLConnection.HTTP_OK)
					{
						LOG.error("Non-200 HTTP response code received: " + responseCode);
						throw new CoverCardException("Non-200 HTTP response code received: " + responseCode);
					}
					// The charset named in the Content-Type header is passed to the parser, which
					// uses ISO-8859-1 when it is null or empty.
					return new CoverCardParser().parse(connection.getInputStream(), charsetOf(connection.getContentType()));
				}
				finally // try
				{
					if (is != null)
					{
						is.close();
					}
				}
			}
			finally // try
			{
				if (connection != null)
				{
					// The connection is disconnected after both success and failure.
					connection.disconnect();
				}
			}
		}
		catch (Throwable t)
		{
			// Checked exceptions such as CoverCardException and IOException escape undeclared, so
			// callers must catch Exception to see them.
			throw sneakyThrow(t);
		}
	}

	public String getCardNumber()
	{
		return cardNumber;
	}

	// Returns the charset parameter of a Content-Type value, or null when there is none
	private static String charsetOf(String contentType)
	{
		if (contentType == null)
		{
			return null;
		}
		for (String param : contentType.split(";"))
		{
			String p = param.trim();
			if (p.regionMatches(true, 0, "charset=", 0, 8))
			{
				String value = p.substring(8).trim();
				if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\""))
				{
					value = value.substring(1, value.length() - 1);
				}
				return value;
			}
		}
		return null;
	}

	@Override
	public Object call()
	{
		return fetch();
	}

	// Rethrows any throwable without wrapping it or declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
