package ch.hin.cs.client.whitelist;

import ch.hin.cs.client.proxy.ProxyRequest;

/**
 * HostFilters define which hosts can be accessed via the proxy.
 * 
 */
public interface HostFilter
{
	/**
	 * Tells a clients whether the destination host of the specified proxy request is allowed or not.
	 * 
	 * @param request the proxy request containing the destination host
	 * @return true if the destination is allowed otherweise false.
	 * @throws IllegalArgumentException if request or its host is null
	 */
	boolean matches(ProxyRequest request);
}
