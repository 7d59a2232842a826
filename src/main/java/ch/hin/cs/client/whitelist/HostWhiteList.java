package ch.hin.cs.client.whitelist;

import ch.hin.cs.client.proxy.ProxyRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Decides if a host is contained in the configured white list.
 *
 */
class HostWhiteList implements HostFilter
{
	private static final int WILDCARD_LENGTH = "*".length();
	private Set<String> exactHosts = new HashSet<String>();
	private List<String> wildcardSuffixes = new ArrayList<String>();

	/**
	 * Creates a new instance. Wildcards '*' witin the host-Strings are allowed at the 
	 * beginning the host e.g. *.google.com would allow every subdomain of google.com.
	 * 
	 * @param whiteListedHosts a set of host patterns
	 * @throws IllegalArgumentException if whiteListedHosts is null
	 */
	
	HostWhiteList(Set<String> whiteListedHosts)
	{
		if (whiteListedHosts == null)
		{
			throw new IllegalArgumentException("The set with the white listed hosts must not be 'null'!");
		}
		for (String pattern : whiteListedHosts)
		{
			if(pattern.startsWith("*"))
			{
				wildcardSuffixes.add(pattern.substring(WILDCARD_LENGTH));
			} else {
				exactHosts.add(pattern);
			}
		}
	}


	@Override
	public boolean matches(ProxyRequest proxyRequest)
	{	
		if (proxyRequest == null)
		{
			throw new IllegalArgumentException("The proxy request must not be 'null'!");
		}
		String requestedHost = proxyRequest.getHost();
		if (requestedHost == null)
		{
			throw new IllegalArgumentException("The host must not be 'null'!");
		}
		// Comparison is case-sensitive and the host is not normalised, so entries must use the
		// same spelling as requests.
		if (exactHosts.contains(requestedHost))
		{
			return true;
		}
		for(String suffix : wildcardSuffixes)
		{
			if(requestedHost.endsWith(suffix))
			{
				return true;
			}
		}
		
		return false;
	}
}
