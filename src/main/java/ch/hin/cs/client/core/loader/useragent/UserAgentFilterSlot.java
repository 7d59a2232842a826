package ch.hin.cs.client.core.loader.useragent;

public interface UserAgentFilterSlot {
    /**
     * Replace a filter
     *
     * @param userAgentFilter the new filter
     */
    void replaceWith(UserAgentFilter userAgentFilter);

    /**
     * Slot that ignores every replacement filter passed to it.
     */
    UserAgentFilterSlot NULL = (UserAgentFilter userAgentFilter) -> {
    };
}
