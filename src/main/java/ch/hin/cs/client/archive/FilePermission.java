package ch.hin.cs.client.archive;

/**
 * Standard file access permissions using Unix octal style.
 *
 */
public class FilePermission {

	private static final String NO_PERMISSION_SYMBOL = "-";

	private static final String EXECUTE_SYMBOL = "x";

	private static final String WRITE_SYMBOL = "w";

	private static final String READ_SYMBOL = "r";

	/** The Unix octal style permission value for execute access. */
	private static final int[] EXECUTE_MASK = new int[] { 1, 3, 5, 7 };

	/** The Unix octal style permission value for read access. */
	private static final int[] READ_MASK = new int[] { 4, 5, 6, 7 };

	/** The Unix octal style permission value for write access. */
	private static final int[] WRITE_MASK = new int[] { 2, 3, 6, 7 };

	/** The octal permission representation as a String. */
	private String permissions;

	/** The permission digits for the owner, the group and others. */
	private int[] digits = new int[3];

	/**
	 * Creates a FilePermission object from the octal mode representation.
	 *
	 * @param mode
	 *            octal access permissions
	 */
	public FilePermission(int mode) {
		// Reads the int as octal digits: 0755 (decimal 493) becomes "755". A negative value yields
		// eleven digits and is rejected.
		this(Integer.toOctalString(mode));
	}

	/**
	 * Creates a FilePermission object from the octal mode representation.
	 *
	 * @param mode
	 *            octal access permissions as a {@code String}
	 */
	public FilePermission(String mode) {
		if (mode == null) {
			throw new IllegalArgumentException("The octal permission string must not be null!");
		}
		if (!mode.matches("[0-7]+")) {
			throw new IllegalArgumentException("The octal permission string contains illegal characters!");
		}
		// Up to four digits are allowed: three permission digits plus one leading digit, which is
		// accepted but not stored.
		if (mode.length() > 4) {
			throw new IllegalArgumentException("The octal permission string has an unexpected length!");
		}
		this.permissions = mode;

		// Fills from the right, so short strings are padded with zero. "5" gives owner 0, group 0,
		// other 5, and "4755" gives 7, 5, 5.
		for (int i = permissions.length() - 1, j = digits.length - 1; i >= 0 && j >= 0; i--, j--) {
			digits[j] = Integer.parseInt(String.valueOf(mode.charAt(i)));
		}
	}

	public boolean canExecuteOther() {
		return hasExecuteBit(digits[2]);
	}

	public boolean canReadOther() {
		return hasReadBit(digits[2]);
	}

	public boolean canWriteOther() {
		return hasWriteBit(digits[2]);
	}

	public boolean canExecuteAny() {
		return canExecuteOther() || canExecuteGroup() || canExecuteOwner();
	}

	public boolean canExecuteGroup() {
		return hasExecuteBit(digits[1]);
	}

	public boolean canReadGroup() {
		return hasReadBit(digits[1]);
	}

	public boolean canWriteGroup() {
		return hasWriteBit(digits[1]);
	}

	public boolean canExecuteOwner() {
		return hasExecuteBit(digits[0]);
	}

	public boolean canReadOwner() {
		return hasReadBit(digits[0]);
	}

	public boolean canWriteOwner() {
		return hasWriteBit(digits[0]);
	}

	public boolean canReadAny() {
		return canReadOther() || canReadGroup() || canReadOwner();
	}

	public boolean canWriteAny() {
		return canWriteOther() || canWriteGroup() || canWriteOwner();
	}

	@Override
	public String toString() {
		// Example: "640" prints as rw-r-----.
		StringBuilder sb = new StringBuilder();
		sb.append("FilePermission [");
		sb.append(permissions);
		sb.append("; ");

		sb.append(canReadOwner() ? READ_SYMBOL : NO_PERMISSION_SYMBOL);
		sb.append(canWriteOwner() ? WRITE_SYMBOL : NO_PERMISSION_SYMBOL);
		sb.append(canExecuteOwner() ? EXECUTE_SYMBOL : NO_PERMISSION_SYMBOL);

		sb.append(canReadGroup() ? READ_SYMBOL : NO_PERMISSION_SYMBOL);
		sb.append(canWriteGroup() ? WRITE_SYMBOL : NO_PERMISSION_SYMBOL);
		sb.append(canExecuteGroup() ? EXECUTE_SYMBOL : NO_PERMISSION_SYMBOL);

		sb.append(canReadOther() ? READ_SYMBOL : NO_PERMISSION_SYMBOL);
		sb.append(canWriteOther() ? WRITE_SYMBOL : NO_PERMISSION_SYMBOL);
		sb.append(canExecuteOther() ? EXECUTE_SYMBOL : NO_PERMISSION_SYMBOL);

		sb.append("]");

		return sb.toString();
	}

	private boolean hasExecuteBit(int d) {
		return containsBit(d, EXECUTE_MASK);
	}

	private boolean hasReadBit(int d) {
		return containsBit(d, READ_MASK);
	}

	private boolean hasWriteBit(int d) {
		return containsBit(d, WRITE_MASK);
	}

	/**
	 * Each mask lists every digit value from 0 to 7 that has the bit set, so membership equals a
	 * bitwise test. For example, 6 is in READ and WRITE but not in EXECUTE.
	 */
	private boolean containsBit(int d, int[] bitMask) {
		for (int i : bitMask) {
			if (i == d) {
				return true;
			}
		}

		return false;
	}
}
