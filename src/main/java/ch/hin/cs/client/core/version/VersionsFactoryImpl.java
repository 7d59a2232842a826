package ch.hin.cs.client.core.version;

import ch.hin.cs.client.archive.IoUtils;
import ch.hin.cs.client.check.LocalizedMessage;
import ch.hin.cs.client.connection.ConnectionException;
import ch.hin.cs.client.connection.ConnectionProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang3.time.DateUtils;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fetches the version catalogue over the connection configured under the prefix "versions." and
 * parses it, for example:
 *
 * <pre>
 * &lt;Versions&gt;&lt;Version&gt;&lt;Number&gt;3.2.0&lt;/Number&gt;&lt;Deprecated&gt;false&lt;/Deprecated&gt;&lt;ForceInstall&gt;false&lt;/ForceInstall&gt;
 *  &lt;RequiresAdminRights&gt;false&lt;/RequiresAdminRights&gt;&lt;ArchiveUrl&gt;..&lt;/ArchiveUrl&gt;&lt;InstallerUrl&gt;..&lt;/InstallerUrl&gt;
 *  &lt;ReleaseNotesUrl&gt;..&lt;/ReleaseNotesUrl&gt;&lt;Description&gt;&lt;German&gt;..&lt;/German&gt;&lt;French&gt;..&lt;/French&gt;&lt;/Description&gt;
 *  &lt;Validity&gt;&lt;Date&gt;01.01.2024&lt;/Date&gt;&lt;Message&gt;&lt;German&gt;..&lt;/German&gt;&lt;French&gt;..&lt;/French&gt;&lt;/Message&gt;&lt;/Validity&gt;
 *  &lt;UpgradeValidity&gt;..&lt;/UpgradeValidity&gt;&lt;CurrentValidity&gt;..&lt;/CurrentValidity&gt;&lt;/Version&gt;&lt;/Versions&gt;
 * </pre>
 */
public class VersionsFactoryImpl implements VersionsFactory {

	private static final SAXParserFactory parserFactory = SAXParserFactory.newInstance();

	private ConnectionProvider connectionFactory;

	public VersionsFactoryImpl(ConnectionProvider connectionFactory) {
		if (connectionFactory == null) {
			throw new IllegalArgumentException("The URLConnectionFactory must not be 'null'!");
		}
		this.connectionFactory = connectionFactory;
	}

	public VersionCatalog getVersionCatalog() throws VersionCatalogException {
		URLConnection conn = null;
		try {
			conn = connectionFactory.openConnection("versions.");
			conn.connect();
			if (conn instanceof HttpURLConnection) {
				HttpURLConnection httpConn = (HttpURLConnection) conn;
				int responseCode = httpConn.getResponseCode();
				if (responseCode != HttpURLConnection.HTTP_OK) {
					throw new VersionCatalogException(MessageFormat.format("The server response was not OK. {0} - {1}", responseCode, httpConn.getResponseMessage()));
				}
			}
			VersionSaxHandler handler = new VersionSaxHandler();
			InputStream stream = null;
			try {
				stream = conn.getInputStream();
				SAXParser parser = parserFactory.newSAXParser();
				parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				parser.getXMLReader().setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				parser.parse(stream, handler);
			} finally {
				IoUtils.closeQuietly(stream);
			}
			return handler.catalog;
		} catch (ParserConfigurationException e) {
			throw new VersionCatalogException("Could not create the parser: " + e.getMessage(), e);
		} catch (SAXException e) {
			throw new VersionCatalogException("Could not parse the version catalogue: " + e.getMessage(), e);
		} catch (IOException e) {
			throw new VersionCatalogException("Could not read the version catalogue: " + e.getMessage(), e);
		} catch (ConnectionException e) {
			throw new VersionCatalogException("Unable to establish a connection to the server.", e);
		} finally {
			if (conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).disconnect();
			}
		}
	}

	/**
	 * Collects the Version elements; a bad number, URL or date fails the whole catalogue.
	 */
	private static class VersionSaxHandler extends DefaultHandler {

		private final VersionCatalog catalog = new VersionCatalog(true);

		private Version version;

		private VersionValidity validity;

		private LocalizedMessage message;

		private StringBuilder text = new StringBuilder();

		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			// external entities and DTDs are never loaded
			return new InputSource(new StringReader(""));
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			text.setLength(0);
			if (qName.equals("Version")) {
				version = new Version();
			} else if (qName.equals("Validity") || qName.equals("UpgradeValidity") || qName.equals("CurrentValidity")) {
				validity = new VersionValidity();
			} else if (qName.equals("Description") || qName.equals("Message")) {
				message = new LocalizedMessage();
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			String value = text.toString().trim();
			try {
				switch (qName) {
				case "Version": catalog.add(version); break;
				case "Number": version.setVersion(value); break;
				case "Deprecated": version.setDeprecated(Boolean.parseBoolean(value)); break;
				case "ForceInstall": version.setForceInstall(Boolean.parseBoolean(value)); break;
				case "RequiresAdminRights": version.setAdminRightsRequired(Boolean.parseBoolean(value)); break;
				case "ArchiveUrl": version.setArchiveUrl(new URL(value)); break;
				case "InstallerUrl": version.setInstallerUrl(new URL(value)); break;
				case "ReleaseNotesUrl": version.setReleaseNotesUrl(new URL(value)); break;
				case "Description": version.setDescription(message); break;
				case "Validity": version.setValidity(validity); break;
				case "UpgradeValidity": version.setUpgradeValidity(validity); break;
				case "CurrentValidity": version.setCurrentValidity(validity); break;
				case "Date": validity.setDate(DateUtils.toCalendar(DateUtils.parseDateStrictly(value, "dd.MM.yyyy"))); break;
				case "Message": validity.setMessage(message); break;
				case "German": message.setGerman(value); break;
				case "French": message.setFrench(value); break;
				default: break;
				}
			} catch (Exception e) {
				throw new SAXException("Invalid " + qName + ": " + value, e);
			}
			text.setLength(0);
		}
	}
}
