package ch.hin.cs.client.core;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Simple implementation of domain wildcard matching.
 *
 * The matching algorithm: each {@code pattern} is split as
 * {@code pattern = node'.'pattern'} and if the there is a current node ,
 * then {@code pattern} has to match {@code host}
 * (with {@code matches(pattern', host')}).
 * Second possibility is, that the node is a wildcard ("*")
 * and the wildcard has to match a node of the same depth than the
 * {@code pattern'} and all successor nodes.
 * If no wildcard is found in the {@code pattern},
 * but they does not match or/and the depth of {@code pattern} is smaller than
 * the depth of {@code host},
 * then they does not match.
 */
public class DomainWildcardMatcher {

    /**
     * Match a given host against a pattern.
     *
     *
     * @param pattern the pattern to match the host.
     * @param host the the host to match.
     * @return true if the host matches the pattern.
     */
    public static boolean matches(final String pattern, final String host) {
        // A lone "*" matches every host, even an empty one.
        if (pattern.equals("*")) {
            return true;
        }
        // Without a "*" the match is exact and case-sensitive.
        if (pattern.contains("*")) {
            return matchesWildcard(pattern, host);
        }
        return pattern.equals(host);
    }

    private static boolean matchesWildcard(final String pattern, final String host) {
        // Once the host runs out of labels, or a trailing "*" is reached, the rest counts as a
        // match. So "a.*" matches both "a" and "a.b.c".
        if (host.isEmpty()) {
            // as long as there is a wildcard
            return true;
        }
        if (pattern.isEmpty()) {
            return false;
        }
        Pair<String, String> patternPair = splitHost(pattern);
        Pair<String, String> hostPair = splitHost(host);
        if (patternPair.getLeft().equals("*") && patternPair.getRight().isEmpty()) {
            return true;
        }
        // A "*" stands for exactly one label at its position; every other label must be equal,
        // case-sensitive.
        if (patternPair.getLeft().equals("*")
                || patternPair.getLeft().equals(hostPair.getLeft())) {
            // match and there is more to match.
            return matchesWildcard(patternPair.getRight(), hostPair.getRight());
        }
        return false;
    }

    private static Pair<String, String> splitHost(final String pattern) {
        // Splits off the leftmost label, e.g. "a.b.c" gives ("a","b.c"); a string without a dot
        // gives (whole, "").
        int index = pattern.indexOf('.');
        if (index < 0) {
            return Pair.of(pattern, "");
        }
        return Pair.of(pattern.substring(0, index), pattern.substring(index + 1));
    }
}
