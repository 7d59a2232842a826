package ch.hin.cs.client.identity;

import ch.hin.cs.client.core.identity.model.Identity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Identity filter that can be used to easily implement a filter
 * by implementing just a single method.
 */
public abstract class AbstractIdentityFilter implements IdentityFilter
{
	@Override
	public List<Identity> filter(Set<Identity> identities)
	{
		// A new list in the set's iteration order. The given set is only read, and an empty set
		// gives an empty list.
		List<Identity> filteredIdentities = new ArrayList<Identity>();
		for(Identity identity : identities)
		{
			if(accepts(identity))
			{
				filteredIdentities.add(identity);
			}
		}
		
		return filteredIdentities;
	}
	
	protected abstract boolean accepts(Identity identity);
}
