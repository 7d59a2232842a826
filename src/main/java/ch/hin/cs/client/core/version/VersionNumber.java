package ch.hin.cs.client.core.version;

/**
 * A dotted release number such as 3.1.2, compared part by part as numbers.
 */
public class VersionNumber implements Comparable<VersionNumber> {

	private final String versionString;
	private final int[] parts;

	public VersionNumber(String versionString) {
		if (versionString == null || !versionString.matches("\\d+(\\.\\d+)*")) {
			throw new IllegalArgumentException("Not a version number: " + versionString);
		}
		this.versionString = versionString;
		String[] tokens = versionString.split("\\.");
		parts = new int[tokens.length];
		for (int i = 0; i < tokens.length; i++) {
			parts[i] = Integer.parseInt(tokens[i]);
		}
	}

	public String getVersionString() {
		return versionString;
	}

	@Override
	public int compareTo(VersionNumber other) {
		for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
			int a = i < parts.length ? parts[i] : 0;
			int b = i < other.parts.length ? other.parts[i] : 0;
			if (a != b) {
				return Integer.compare(a, b);
			}
		}
		return 0;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof VersionNumber && compareTo((VersionNumber) other) == 0;
	}

	@Override
	public int hashCode() {
		int end = parts.length;
		while (end > 0 && parts[end - 1] == 0) {
			end--;
		}
		int hash = 1;
		for (int i = 0; i < end; i++) {
			hash = 31 * hash + parts[i];
		}
		return hash;
	}

	@Override
	public String toString() {
		return versionString;
	}
}
