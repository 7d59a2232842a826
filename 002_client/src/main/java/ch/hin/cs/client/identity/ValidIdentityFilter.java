package ch.hin.cs.client.identity;

import ch.hin.cs.client.identity.model.Identity;

public class ValidIdentityFilter extends AbstractIdentityFilter
{
	@Override
	protected boolean accepts(Identity identity)
	{
		// Checked first because a switch on a null enum throws NullPointerException; an identity
		// without a status counts as valid.
		if (identity.getStatus() == null)
		{
			return true;
		}

		switch (identity.getStatus())
		{
			case OK:		    		
			case EXPIRING: return true;
		}
		
		return false;
	}
}
