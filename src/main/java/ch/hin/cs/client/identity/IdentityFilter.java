/*
 * Contract for narrowing a set of identities to a list of those kept.
 */
package ch.hin.cs.client.identity;

import ch.hin.cs.client.core.identity.model.Identity;

import java.util.List;
import java.util.Set;

public interface IdentityFilter
{
	List<Identity> filter(Set<Identity> identities);
}
