package ch.hin.cs.client.whitelist;

/**
 * The interface for the white list. The white list defines which domains can be reached via the
 * proxy.
 *
 */
public interface WhiteListProvider {

    /**
     * Gets the white list with the pattern of all allowed domains. The white list may be fetched
     * from the server if there is a connection otherwise the last known white list will be
     * used.
     *
     * @return the white list from the server or the last downloaded in case there is no connection
     *         to the server.
     */
    HostFilter getWhiteList();

    /**
     * Gets the white list directly form local file system without tying to fetch it again from the
     * server. If there is no white list file stored in the local file system, this method will
     * return an empty white list.
     *
     * @return the white list if there is one locally stored otherwise an empty white list
     */
    HostFilter getLastKnownWhiteList();

}
