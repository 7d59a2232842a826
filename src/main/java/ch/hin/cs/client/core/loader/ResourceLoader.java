/*
 * Loads a value of type A from the text resource named by the prefix plus "txt", using a
 * FileDownloader, while subclasses supply the parser and the fallback. loadRemote tries the
 * downloader first, then the cached copy under resourceFolder, and finally defaultValue, logging a
 * warning at each failure. loadCached skips the download step. Subclasses must implement parse and
 * defaultValue.
 */
package ch.hin.cs.client.core.loader;

import ch.hin.cs.client.connection.ConnectionProvider;
import ch.hin.cs.client.core.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public abstract class ResourceLoader<A> {

    private static final Logger LOG = Logger.getLogger(ResourceLoader.class);

    private final FileDownloader loader;
    private final String prefix;

    public ResourceLoader(File resourceFolder, ConnectionProvider connectionProvider,
            String prefix) {
        // The prefix is expected to end with a dot, so the prefix "ac2only." gives the local file
        // name "ac2only.txt".
        this.loader = new FileDownloader(connectionProvider, prefix,
                resourceFolder.toPath().resolve(prefix + "txt"));
        this.prefix = prefix;
    }

    public A loadRemote() {
        LOG.debug("Loading " + prefix + "txt ...");
        // peekError only logs and passes the Result on, and recover runs only when the download
        // failed. orElse gets defaultValue() evaluated eagerly, even when loading succeeds.
        return loader.download(this::parse)
                .peekError(err -> LOG.warn("Cannot get remote " + prefix + "txt file. Trying " + "local one.", err))
                .recover(() -> loader.readCached(this::parse))
                .peekError(err -> LOG.warn("Error obtaining " + prefix + " filter!", err))
                .orElse(defaultValue());
    }

    public A loadCached() {
        LOG.debug("Loading " + prefix + "txt ...");
        return loader.readCached(this::parse)
                .orElse(defaultValue());
    }

    protected abstract A defaultValue();

    protected abstract A parse(InputStream inputStream) throws IOException;
}
