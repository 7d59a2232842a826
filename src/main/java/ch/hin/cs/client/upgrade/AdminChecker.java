package ch.hin.cs.client.upgrade;

/**
 *
 * Checks the administrator rights of the current user.
 *
 */
public interface AdminChecker {

	/**
	 *
	 * Whether the current user has full administrator rights.
	 */
	boolean hasFullAdminRights();

	/**
	 *
	 * Whether the current user is part of the Administrator group.
	 */
	boolean isAdminGroup();

}
