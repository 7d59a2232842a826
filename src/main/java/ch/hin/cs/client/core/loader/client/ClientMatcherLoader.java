/*
 * Builds the ClientMatcher for the "clientonly." resource, where each line is a wildcard host
 * pattern. A host matches when DomainWildcardMatcher accepts it for any one line. An empty file or
 * a failed load gives ClientMatcher.NONE, so no host matches.
 */
package ch.hin.cs.client.core.loader.client;

import ch.hin.cs.client.connection.ConnectionProvider;
import ch.hin.cs.client.core.DomainWildcardMatcher;
import ch.hin.cs.client.core.loader.ResourceLoader;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class ClientMatcherLoader extends ResourceLoader<ClientMatcher> implements ClientMatcherPair {

    private static final Logger LOG = Logger.getLogger(ClientMatcherLoader.class);

    public ClientMatcherLoader(File resourceFolder, ConnectionProvider connectionProvider) {
        super(resourceFolder, connectionProvider, "clientonly.");
    }


    protected ClientMatcher parseLines(InputStream inputStream) {
        // This IOUtils overload decodes the lines with the platform default charset.
        List<String> filters = IOUtils.readLines(inputStream);

        LOG.debug("Got lines: " + filters);

        // An empty resource gives the shared NONE instead of a LineClientMatcher with zero lines.
        // Both reject every host.
        if (filters.isEmpty()) {
            return ClientMatcher.NONE;
        }
        return new ClientMatcherLoader.LineClientMatcher(filters);
    }

    protected ClientMatcher defaultMatcher() {
        return ClientMatcher.NONE;
    }

    @Override
    protected ClientMatcher defaultValue() {
        return defaultMatcher();
    }

    @Override
    protected ClientMatcher parse(InputStream inputStream) {
        return parseLines(inputStream);
    }

    static class LineClientMatcher implements ClientMatcher {
        private final List<String> lines;

        LineClientMatcher(List<String> lines) {
            this.lines = lines;
        }

        @Override
        public boolean matches(String s) {
            // Lines are used exactly as read, without trimming, so blank lines are also passed to
            // DomainWildcardMatcher. anyMatch stops at the first pattern that matches.
            return lines.stream().anyMatch(pattern -> DomainWildcardMatcher.matches(pattern, s));
        }
    }
}
