package ch.hin.cs.client.covercard;

/**
 * Checked failure of a card lookup: a non-200 status, or a response code field that is missing or
 * not "00".
 */
public class CoverCardException extends Exception
{
	public CoverCardException(String message)
	{
		super(message);
	}
}
