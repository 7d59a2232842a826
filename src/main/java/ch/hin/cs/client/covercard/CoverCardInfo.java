package ch.hin.cs.client.covercard;

/**
 * Card holder data from one CoverCard lookup. Absent fields come back as null.
 */
public interface CoverCardInfo
{

	public enum Gender
	{
		MALE, FEMALE
	}

	public String getLastName();

	public String getFirstName();

	public Gender getGender();

	public String getAvsNumber();

	public String getAssociateName();

	public String getInsurerNumber();

	public String getBirthDate();

	public String getDisplayName();
}
