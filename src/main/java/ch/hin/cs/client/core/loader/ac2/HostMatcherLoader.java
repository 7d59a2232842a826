/*
 * Builds the HostMatcher for the "ac2only." resource, where each line is a wildcard host pattern.
 * A host matches when DomainWildcardMatcher accepts it for any one line. An empty file or a failed
 * load gives HostMatcher.NONE, so no host matches.
 */
package ch.hin.cs.client.core.loader.ac2;

import ch.hin.cs.client.connection.ConnectionProvider;
import ch.hin.cs.client.core.DomainWildcardMatcher;
import ch.hin.cs.client.core.loader.ResourceLoader;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class HostMatcherLoader extends ResourceLoader<HostMatcher> implements HostMatcherPair {

    private static final Logger LOG = Logger.getLogger(HostMatcherLoader.class);

    public HostMatcherLoader(File resourceFolder, ConnectionProvider connectionProvider) {
        super(resourceFolder, connectionProvider, "ac2only.");
    }

    protected HostMatcher parseLines(InputStream inputStream) {
        // This IOUtils overload decodes the lines with the platform default charset.
        List<String> filters = IOUtils.readLines(inputStream);

        LOG.debug("Got lines: " + filters);

        // An empty resource gives the shared NONE instead of a LineHostMatcher with zero lines.
        // Both reject every host.
        if (filters.isEmpty()) {
            return HostMatcher.NONE;
        }
        return new LineHostMatcher(filters);
    }

    protected HostMatcher defaultMatcher() {
        return HostMatcher.NONE;
    }

    @Override
    protected HostMatcher defaultValue() {
        return defaultMatcher();
    }

    @Override
    protected HostMatcher parse(InputStream inputStream) {
        return parseLines(inputStream);
    }

    static class LineHostMatcher implements HostMatcher {
        private final List<String> lines;

        LineHostMatcher(List<String> lines) {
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
