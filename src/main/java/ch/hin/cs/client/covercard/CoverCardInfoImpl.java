package ch.hin.cs.client.covercard;

import java.util.Map;

/**
 * Keeps the parser's map by reference, so later changes to that map show through.
 */
public class CoverCardInfoImpl implements CoverCardInfo
{
	private final Map<String, Object> values;

	public CoverCardInfoImpl(Map<String, Object> values)
	{
		this.values = values;
	}

	private NumericAlphaPair getPair(String key)
	{
		Object value = values.get(key);
		// A plain String value yields null here. Only values the parser split at '&' are returned.
		if (value == null || !(value instanceof NumericAlphaPair))
		{
			return null;
		}
		return (NumericAlphaPair) value;
	}

	/**
	 * Pairs are joined again with '&', so a stored "12&Foo" is returned as "12&Foo" and not as one
	 * part.
	 */
	private String getText(String key)
	{
		NumericAlphaPair v = getPair(key);
		if (v == null)
		{
			Object value = values.get(key);
			return value != null ? value.toString() : null;
		}
		return v.toString();
	}

	@Override
	public String getLastName()
	{
		return getText("NOM");
	}

	@Override
	public String getFirstName()
	{
		return getText("PRENOM");
	}

	@Override
	public String getAvsNumber()
	{
		return getText("NUM_AVS");
	}

	@Override
	public CoverCardInfo.Gender getGender()
	{
		NumericAlphaPair p = getPair("COD_SEXE");
		if (p == null)
		{
			return null;
		}
		// Gender is read only from a pair's numeric part: "1" is male and "2" is female. A plain
		// string or any other code yields null.
		if ("1".equals(p.getNumericPart()))
		{
			return CoverCardInfo.Gender.MALE;
		}
		else if ("2".equals(p.getNumericPart()))
		{
			return CoverCardInfo.Gender.FEMALE;
		}
		return null;
	}

	@Override
	public String getAssociateName()
	{
		return getText("NOM_ASS");
	}

	@Override
	public String getInsurerNumber()
	{
		return getText("NUM_CAISSE");
	}

	@Override
	public String getBirthDate()
	{
		return getText("DAT_NAISS");
	}

	@Override
	public String getDisplayName()
	{
		// First name and birth date are optional. The result has the form "First Last (birth)",
		// with either part dropped when absent.
		StringBuilder display = new StringBuilder();
		if (getFirstName() != null)
		{
			display.append(getFirstName());
			display.append(" ");
		}
		display.append(getLastName());
		if (getBirthDate() != null)
		{
			display.append(" (");
			display.append(getBirthDate());
			display.append(")");
		}
		return display.toString();
	}

	@Override
	public String toString()
	{
		StringBuilder ret = new StringBuilder();
		ret.append("[");
		ret.append(getClass().getSimpleName());
		ret.append(": ");
		ret.append(values.toString());
		ret.append("]");
		return ret.toString();
	}
}
