package ch.hin.cs.client.core.loader.ac2;

public interface HostMatcherSlot {
    /**
     * Replace a matcher
     *
     * @param hostMatcher the new matcher
     */
    void replaceWith(HostMatcher hostMatcher);

    /**
     * Slot that ignores every replacement matcher passed to it.
     */
    HostMatcherSlot NONE = (HostMatcher hostMatcher) -> {
    };
}
