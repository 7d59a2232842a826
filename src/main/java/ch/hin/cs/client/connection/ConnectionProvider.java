/*
 * Contract for opening a URL connection per configured target and for setting request headers.
 */
package ch.hin.cs.client.connection;

import java.net.URLConnection;

public interface ConnectionProvider {

	public URLConnection openConnection(String target) throws ConnectionException;

	public void setHeader(String headerName, String headerValue);

}
