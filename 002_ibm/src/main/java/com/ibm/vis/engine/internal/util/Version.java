package com.ibm.vis.engine.internal.util;

/**
 * A specification version, "major.minor.micro", compared part by part. A missing part counts as 0,
 * so "7.2" and "7.2.0" are the same version.
 */
public final class Version implements Comparable<Version> {

	private final int major;

	private final int minor;

	private final int micro;

	public Version(int major, int minor, int micro) {
		this.major = major;
		this.minor = minor;
		this.micro = micro;
	}

	/**
	 * @param version
	 *            such as "7.2" or "1.3.0"
	 * @return the version
	 * @throws NumberFormatException
	 *             if a part is not a number, or there are more than three
	 */
	public static Version parseVersion(String version) {
		// Limit -1 keeps empty parts, so "7." or "7..2" fails in parseInt instead of reading as a
		// shorter version.
		String[] parts = version.trim().split("\\.", -1); //$NON-NLS-1$
		if (parts.length > 3) {
			throw new NumberFormatException("Invalid version: " + version); //$NON-NLS-1$
		}
		int[] numbers = new int[3];
		// Parts not given stay 0 in numbers.
		for (int i = 0; i < parts.length; i++) {
			numbers[i] = Integer.parseInt(parts[i]);
		}
		return new Version(numbers[0], numbers[1], numbers[2]);
	}

	@Override
	public int compareTo(Version other) {
		if (major != other.major) {
			// Compares rather than subtracts, so large or negative parts cannot overflow into the
			// wrong sign.
			return major < other.major ? -1 : 1;
		}
		if (minor != other.minor) {
			return minor < other.minor ? -1 : 1;
		}
		return micro == other.micro ? 0 : (micro < other.micro ? -1 : 1);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Version && compareTo((Version) o) == 0;
	}

	@Override
	public int hashCode() {
		// Agrees with equals, since equal versions hold the same three numbers.
		return (major * 31 + minor) * 31 + micro;
	}

	/**
	 * @return "major.minor", with ".micro" only when it is not 0, as specifications write it
	 */
	@Override
	public String toString() {
		// "7.2.0" prints as "7.2", so toString does not always give back the text that was parsed.
		return major + "." + minor + (micro == 0 ? "" : "." + micro); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
