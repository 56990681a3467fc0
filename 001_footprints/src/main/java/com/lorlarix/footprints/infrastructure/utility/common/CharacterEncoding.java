package com.lorlarix.footprints.infrastructure.utility.common;

/**
 * Character encodings; toString() gives the standard charset name (for example "UTF-8").
 */
public enum CharacterEncoding {
	UTF_8;

	@Override
	public String toString() {
		// Every underscore becomes a hyphen, so UTF_8 gives "UTF-8".
		return this.name().replaceAll("_", "-"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
