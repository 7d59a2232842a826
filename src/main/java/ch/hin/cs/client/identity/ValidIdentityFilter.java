/*
 * Keeps identities whose account kind is unset, OK or EXPIRING; any other kind is dropped.
 */
package ch.hin.cs.client.identity;

import ch.hin.cs.client.core.identity.model.Identity;

public class ValidIdentityFilter extends AbstractIdentityFilter
{
	@Override
	protected boolean accepts(Identity identity)
	{
		if (identity.getAccountKind() == null)
		{
			return true;
		}

		switch (identity.getAccountKind())
		{
			case OK:		    		
			case EXPIRING: return true;
		}
		
		return false;
	}
}
