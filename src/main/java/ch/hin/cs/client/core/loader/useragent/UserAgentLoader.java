package ch.hin.cs.client.core.loader.useragent;

import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.connection.ConnectionProvider;
import ch.hin.cs.client.core.loader.ResourceLoader;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * Loads useragents.txt with one regular expression per line.
 */
public class UserAgentLoader extends ResourceLoader<UserAgentFilter> implements UserAgentFilterProvider {
    private static final Logger LOG = Logger.getLogger(UserAgentLoader.class);

    private final boolean forceProxy;

    public UserAgentLoader(File resourceFoler, Configuration configuration,
                           ConnectionProvider connectionProvider) {
        super(resourceFoler, connectionProvider, "useragents.");
        // When useragents.forceProxy is true, both filters are NONE and no file is read or
        // downloaded.
        this.forceProxy = configuration.getBoolean("useragents.forceProxy", false);
    }

    protected UserAgentFilter parseUserAgents(InputStream inputStream) {
        List<String> filters = IOUtils.readLines(inputStream);

        // An empty file matches no user agent; an empty UserAgentFilterList would answer the same.
        if (filters.isEmpty()) {
            return UserAgentFilter.NONE;
        } else {
            return new UserAgentFilterList(filters);
        }
    }

    protected UserAgentFilter defaultFilter() {
        return UserAgentFilter.NONE;
    }

    @Override
    public UserAgentFilter getRemoteFilter() {
        if (forceProxy) {
            LOG.info("Not using remote useragents, because forceProxy is set to true.");
            return UserAgentFilter.NONE;
        }
        // This must call super. loadRemote is overridden to call this method, so calling it here
        // would recurse without end.
        return super.loadRemote();
    }

    @Override
    public UserAgentFilter getLocalFilter() {
        if (forceProxy) {
            LOG.info("Not using local useragents, because forceProxy is set to true.");
            return UserAgentFilter.NONE;
        }
        // This must call super. loadCached is overridden to call this method, so calling it here
        // would recurse without end.
        return super.loadCached();
    }

    @Override
    protected UserAgentFilter defaultValue() {
        return defaultFilter();
    }

    @Override
    protected UserAgentFilter parse(InputStream inputStream) {
        return parseUserAgents(inputStream);
    }

    // The inherited accessors also go through the forceProxy check
    @Override
    public UserAgentFilter loadCached() {
        return getLocalFilter();
    }

    @Override
    public UserAgentFilter loadRemote() {
        return getRemoteFilter();
    }
}
