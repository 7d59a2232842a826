package ch.hin.cs.client.whitelist;

import ch.hin.cs.client.proxy.ProxyRequest;

import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Decides if a host is contained in the configured white list including exclusion-entries.
 * 
 */
class CompositeHostFilter implements HostFilter {
	private final HostWhiteList allowedHosts;
	private final HostWhiteList excludedHosts;
	
	/**
	 * Entries starting with '!' are exclusions; only the '!' is stripped, so "!*.google.ch"
	 * excludes every host ending in ".google.ch".
	 */
	private static final Predicate<String> isExclusionEntry = s -> s.startsWith("!");
	
	/**
	 * Creates a new instance. 
	 * 
	 * The syntax of host-patterns in whiteListedHosts is:
	 * <host-pattern> ::= [ '!' ] [ '*' ] <host>
	 * <host> ::= a host name
	 * Example host patterns are: www.google.ch, *.google.ch, !www.google.ch
	 * 
	 * @param whiteListedHosts a set of host patterns
	 * @throws IllegalArgumentException if whiteListedHosts is null
	 */
	CompositeHostFilter(Set<String> whiteListedHosts) {
		if (whiteListedHosts == null) {
			throw new IllegalArgumentException("The set with the white listed hosts must not be 'null'!");
		}
		excludedHosts = new HostWhiteList(whiteListedHosts.stream().filter(isExclusionEntry)
												  							.map(s -> s.substring(1))
												  							.collect(Collectors.toSet())
										  );
		allowedHosts = new HostWhiteList(whiteListedHosts.stream().filter(isExclusionEntry.negate())
												  					   .collect(Collectors.toSet())
		                                );
	}


	@Override
	public boolean matches(ProxyRequest request) {
		return allowedHosts.matches(request) && ! excludedHosts.matches(request);
	}


}
