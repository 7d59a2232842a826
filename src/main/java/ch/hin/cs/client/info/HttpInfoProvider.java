/*
 * Downloads the info message XML over a connection from the ConnectionProvider and parses it with
 * SAX into an InfoMessageList. fetch opens the connection, rejects any HTTP status other than 200,
 * and parses the body with a parser that loads no external entities or DTDs. It then returns what
 * the handler collected. One handler is reused across fetches and starts a new list at each
 * document start. Parser, IO and connection failures all come out as InfoException, and HTTP
 * connections are disconnected on every exit path.
 */
package ch.hin.cs.client.info;

import ch.hin.cs.client.archive.IoUtils;
import ch.hin.cs.client.connection.ConnectionException;
import ch.hin.cs.client.connection.ConnectionProvider;
import ch.hin.cs.client.info.parser.InfoMessageSaxHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.text.MessageFormat;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class HttpInfoProvider implements InfoProvider {

	/**
	 * A single factory serves all instances; a new parser is made on each fetch.
	 */
	private static final SAXParserFactory parserFactory = SAXParserFactory.newInstance();

	private InfoMessageSaxHandler handler;

	private ConnectionProvider connectionFactory;

	public HttpInfoProvider(ConnectionProvider connectionFactory) {
		if (connectionFactory == null) {
			throw new IllegalArgumentException("The URLConnectionFactory must not be 'null'!");
		}
		this.connectionFactory = connectionFactory;
		this.handler = new InfoMessageSaxHandler();
	}

	public InfoMessageList fetch() throws InfoException {
		return doFetch();
	}

	private InfoMessageList doFetch() throws InfoException {
		URLConnection conn = null;

		try {
			conn = connectionFactory.openConnection("infomessages.");

			conn.connect();

			// Connections that are not HTTP skip the status check and are read directly.
			if (isHttpConnection(conn)) {
				HttpURLConnection httpConn = (HttpURLConnection) conn;

				int responseCode = httpConn.getResponseCode();

				if (responseCode != HttpURLConnection.HTTP_OK) {
					throw new InfoException(MessageFormat.format("The server response was not OK. {0} - {1}", responseCode, httpConn.getResponseMessage()));
				}
			}

			SAXParser parser = parserFactory.newSAXParser();
			// With external general and parameter entities and external DTD loading off, the
			// parser fetches no other resources while reading the server's XML.
			parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.getXMLReader().setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			InputStream stream = null;

			try {
				stream = conn.getInputStream();

				parser.parse(stream, handler);
			}
			finally {
				IoUtils.closeQuietly(stream);
			}

			// The returned list is the handler's own list; the next fetch gives the handler a new
			// list in startDocument, so this one is not changed afterwards.
			return handler.toInfoMessageList();
		}
		catch (ParserConfigurationException e) {
			throw new InfoException("catched ParserConfigurationException in the constructor: " + e.getMessage(), e);
		}
		catch (SAXException e) {
			throw new InfoException("catched SAXException in the constructor: " + e.getMessage(), e);
		}
		catch (IOException e) {
			throw new InfoException("catched IOException in the constructor: " + e.getMessage(), e);
		} catch (ConnectionException e) {
			throw new InfoException("Unable to establish a connection to the server.", e);
		} finally {
			// Runs after the inner finally has closed the stream, on both success and failure.
			if (conn != null && isHttpConnection(conn)) {
				((HttpURLConnection) conn).disconnect();
			}
		}
	}

	private boolean isHttpConnection(URLConnection connection) {
		return connection instanceof HttpURLConnection;
	}
}
