package ch.hin.cs.client.core.loader.ac2;

/**
 * HostMatcherLoader implements this through the getAllowed and getDenied it inherits.
 */
public interface HostMatcherPair {
    HostMatcher getAllowed();
    HostMatcher getDenied();
}
