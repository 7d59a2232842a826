package ch.hin.cs.client.covercard;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Basic parser for covercard info strings. The format of the data is a simple line-based format with key-value pairs,
 * the key and value separated by an equals sign. The response is considered a success if its "MESS_RETOUR" field
 * holds the response code "00".
 */
public class CoverCardParser
{

	private static final Logger LOG = Logger.getLogger(CoverCardParser.class);

	public CoverCardInfo parse(InputStream response, String encoding)
	{
		try
		{
			String effectiveEncoding;
			// With no server-supplied encoding, ISO-8859-1 is assumed.
			if (StringUtils.isEmpty(encoding))
			{
				effectiveEncoding = "ISO-8859-1";
				LOG.debug("Attempting to parse CoverCard data, using default encoding: " + effectiveEncoding);
			}
			else
			{
				effectiveEncoding = encoding;
				LOG.debug("Attempting to parse CoverCard data, using server-supplied encoding: " + effectiveEncoding);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(response, effectiveEncoding));
			String line = null;
			// For a duplicate key, the later line wins, because put replaces the earlier value.
			Map<String, Object> values = new HashMap<String, Object>(20);
			while ((line = reader.readLine()) != null)
			{
				if (StringUtils.isEmpty(line))
				{
					continue; // Skip
				}
				// A line without '=' is skipped and does not fail the parse.
				if (!line.contains("="))
				{
					LOG.warn("Skipping line '" + line + "', key/value separator found");
					continue;
				}
				// The limit of 2 keeps any further '=' in the value, so "A=b=c" gives key "A" and
				// value "b=c".
				String[] parts = line.split("=", 2);
				if (parts.length < 2)
				{
					LOG.warn("Skipping line '" + line + "', malformed");
					continue;
				}
				String key = parts[0];
				Object value;
				// Only values shaped "<non-empty>&<non-empty>" become pairs. Anything else,
				// including "" or "&x", stays a String.
				try
				{
					value = new NumericAlphaPair(parts[1]);
				}
				catch (IllegalArgumentException e)
				{
					// Not a numeric-alpha pair -> parse as simple text
					value = parts[1];
				}
				LOG.debug("Got property " + key + ": " + value);
				values.put(key, value);
			}
			// When finished, check response code to verify the data
			checkResponseCode(values);
			// If everything OK, return
			return new CoverCardInfoImpl(values);

		}
		catch (Throwable t)
		{
			// CoverCardException from the response check passes through undeclared, and so do I/O
			// errors.
			throw sneakyThrow(t);
		}
	}

	/**
	 * The check passes only if MESS_RETOUR is present and its numeric part, or its whole text,
	 * equals "00". For example, "00&OK" passes and "01&OK" fails.
	 */
	private void checkResponseCode(Map<String, Object> data) throws CoverCardException
	{
		Object responseCode = data.get("MESS_RETOUR");
		String code = null;
		if (responseCode == null)
		{
			throw new CoverCardException("Response code field not present");
		}
		if (responseCode instanceof NumericAlphaPair)
		{
			code = ((NumericAlphaPair) responseCode).getNumericPart();
		}
		else if (responseCode instanceof String)
		{
			code = responseCode.toString();
		}
		else
		{
			throw new CoverCardException("Response code field has unsupported field class: " + responseCode.getClass());
		}
		if (!"00".equals(code))
		{
			throw new CoverCardException("Erroneous response code received: " + responseCode);
		}
	}

	// Rethrows any throwable without wrapping it or declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
