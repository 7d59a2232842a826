package ch.hin.cs.client.covercard;

import org.apache.commons.lang3.StringUtils;

public class NumericAlphaPair
{

	private String alphaPart;
	private String numericPart;

	public NumericAlphaPair(String input)
	{
		if (StringUtils.isEmpty(input))
		{
			throw new IllegalArgumentException("Input string can not be empty");
		}
		if (!input.contains("&"))
		{
			throw new IllegalArgumentException("Input string does not contain a part separator '&'");
		}
		// The limit of 2 splits at the first '&' only, so "12&A&B" gives numeric part "12" and
		// alpha part "A&B".
		String[] parts = input.split("&", 2);
		if (StringUtils.isEmpty(parts[0]) || StringUtils.isEmpty(parts[1]))
		{
			throw new IllegalArgumentException("Numeric and alphabetic part must not be empty");
		}
		numericPart = parts[0];
		alphaPart = parts[1];
	}

	public String getNumericPart()
	{
		return numericPart;
	}

	@Override
	public String toString()
	{
		return numericPart + "&" + alphaPart;
	}
}
