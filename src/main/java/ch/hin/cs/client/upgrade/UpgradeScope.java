package ch.hin.cs.client.upgrade;

/**
 * Whether the upgrade is for the current user only, or for all users on the
 * computer.
 */
public enum UpgradeScope {
	/**
	 * ALL_USERS upgrades come from the content directory's "versions" folder, CURRENT_USER
	 * upgrades from the install directory's.
	 */
	CURRENT_USER, ALL_USERS
}
