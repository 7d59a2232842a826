package ch.hin.cs.client.whitelist;

import ch.hin.cs.client.archive.IoUtils;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.connection.ConnectionException;
import ch.hin.cs.client.connection.ConnectionProvider;
import ch.hin.cs.client.error.ClientException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Implementation of the WhiteListProvider interface. The white list will be fetched from the
 * server if there is a connection otherwise the last known white list will be used.
 *
 */
public class WhiteListLoader implements WhiteListProvider  {

    private final static Logger logger = Logger.getLogger(WhiteListLoader.class);

    private Configuration configuration;
    private ConnectionProvider connectionFactory;
    private File dataDirectory;

    /**
     * Creates a new instance.
     *
     * @param locationOfApplicationData
     *            a directory where the locally cached white list files will be stored.
     * @param applicationConfig
     *            the applicationConfig
     * @param connectionFactory
     *            The factory providing the URL connections to establish connections to the server
     */
    public WhiteListLoader(File locationOfApplicationData, Configuration applicationConfig, ConnectionProvider connectionFactory) {

        if (locationOfApplicationData == null) {
            throw new IllegalArgumentException("The application data directory must not be 'null'!");
        }
        if (applicationConfig == null) {
            throw new IllegalArgumentException("The Configuration must not be 'null'!");
        }
        if (connectionFactory == null) {
            throw new IllegalArgumentException("The URLConnectionFactory must not be 'null'!");
        }

        this.dataDirectory = locationOfApplicationData;
        this.configuration = applicationConfig;
        this.connectionFactory = connectionFactory;
    }

    @Override
    public HostFilter getWhiteList() {

        // A successful download replaces the cache file. Any WhiteListException falls back to the
        // cached copy, which is an empty set when no file exists, so the filter then matches
        // nothing.
        Set<String> allowedHosts = null;

        try {
            allowedHosts = downloadWhiteList();
            // Storing only logs its failures, so a fresh download is still returned even if the
            // cache file stays stale.
            storeWhiteList(allowedHosts);
        } catch (WhiteListException wle) {
            logger.error("Could not load the white list from the server. Use the last known white list.", wle);
            allowedHosts = readCachedWhiteList();
        }
        return new CompositeHostFilter(allowedHosts);
    }
    
    @Override
	public HostFilter getLastKnownWhiteList() {
               
    		// Never contacts the server; a missing file or missing path configuration gives an
    		// empty set, not an exception.
    		Set<String> allowedHosts = null;        
	    	allowedHosts = readCachedWhiteList();
	    	return new CompositeHostFilter(allowedHosts);    	
	}

    /**
     * @param connection
     *            the connection
     * @return true if the connection is a HTTPUrlConnection otherwise false
     */
    private boolean isHttpConnection(URLConnection connection) {
        return connection instanceof HttpURLConnection;
    }

    /**
     * @return the path to the white list cache file from the configuration.
     * @throws ClientException
     *             if the path is empty
     */
    private String getCacheFilePath() throws ClientException {
        String path = configuration.getString("whitelist.cache.path");
        if (path == null || path.length() == 0) {
            throw new ClientException("The path for caching the white list is undefined!");
        }
        return path;
    }

    /**
     * Downloads the white list from the server.
     *
     * @return a set with all entries of the white list
     * @throws WhiteListException
     *             if something goes wrong while requesting the white list from the server
     */
    private Set<String> downloadWhiteList() throws WhiteListException {

        Set<String> allowedHosts = new HashSet<String>();
        URLConnection connection = null;
        BufferedReader reader = null;
        try {
            connection = connectionFactory.openConnection("whitelist.");
            connection.connect();
            
            // validate if we got a response
            if (isHttpConnection(connection)) {
                HttpURLConnection httpConnection = (HttpURLConnection) connection;
                // Only HTTP connections have a status to check; other connection types are read
                // without one. Any status other than 200 fails the download and triggers the cache
                // fallback.
                if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new WhiteListException(MessageFormat.format("The server response was not OK. {0} - {1}",
                            httpConnection.getResponseCode(), httpConnection.getResponseMessage()));
                }
            }

            // read result
            reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(connection.getInputStream())));
            String line = null;
            // Each line becomes one entry exactly as read, without trimming; duplicate lines
            // collapse in the set.
            while ((line = reader.readLine()) != null) {
                allowedHosts.add(line);
            }
            
            logger.debug(MessageFormat.format("Downloaded the white list with {0} entries.", allowedHosts.size()));

        } catch (IOException ioe) {
            // Covers connect, the status query and reading, so callers only ever see
            // WhiteListException.
            throw new WhiteListException("Unable to open the connection to the server.", ioe);

        } catch (ConnectionException ce) {
            throw new WhiteListException("Unable to establish a connection to the server.", ce);

        } finally {
            // Also runs when the status check throws, so the reader is closed and the HTTP
            // connection is disconnected on every path.
            IoUtils.closeQuietly(reader);
            if (connection != null && isHttpConnection(connection)) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
        return allowedHosts;
    }

    /**
     * Reads the cached white list from the local file system.
     *
     * @return set with all allowed hosts that are configured
     */
    private Set<String> readCachedWhiteList() {

        Set<String> allowedHosts = new HashSet<String>();
        BufferedReader reader = null;
        try {
            File dataDir = dataDirectory;
            // The configured path is resolved against the application data directory.
            File cacheFile = new File(dataDir, getCacheFilePath());
            if (cacheFile.exists()) {
                reader = new BufferedReader(new FileReader(cacheFile));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    allowedHosts.add(line);
                }
            } else {
                logger.warn(MessageFormat.format("The locally stored white list file in {0} does not exist.", cacheFile));
            }
        } catch (ClientException ce) {
            logger.error(
                    MessageFormat.format("Could not load the white list from the local file system. The file configuration {0} is missing.",
                            "whitelist.cache.path"), ce);
        } catch (IOException ioe) {
            logger.error("Could not load the white list from the local file system.", ioe);
        } finally {
            IoUtils.closeQuietly(reader);
        }
        return allowedHosts;
    }

    /**
     * Stores the given white list to the local file system.
     *
     * @param allowedHosts
     *            a set with all allowed hosts that should be written in the file
     */
    private void storeWhiteList(Set<String> allowedHosts) {

        FileWriter writer = null;
        try {
            File dataDir = dataDirectory;
            File cacheFile = new File(dataDir, getCacheFilePath());
            // createNewFile only decides the trace message; FileWriter below truncates an existing
            // file anyway.
            if (!cacheFile.createNewFile()) {
                logger.trace(MessageFormat.format("Did not create the file {0}. It already existed.", cacheFile));
            }
            writer = new FileWriter(cacheFile);
            // Entries are written in set iteration order, each followed by the platform line
            // separator, which readLine accepts when the file is read back.
            for (String string : allowedHosts) {
                writer.append(string);
                writer.append(System.getProperty("line.separator"));
            }
            writer.flush();
        } catch (ClientException ce) {
            logger.error(
                    MessageFormat.format("Could not store the white list to the local file system. The file configuration {0} is missing.",
                            "whitelist.cache.path"), ce);
        } catch (IOException ioe) {
            logger.error("Could not store the white list to the local file system.", ioe);
        } finally {
            IoUtils.closeQuietly(writer);
        }
    }

}
