package com.lorlarix.footprints.core.security.authentication;

import com.lorlarix.footprints.infrastructure.utility.common.MessageFormatUtils;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.springframework.security.core.GrantedAuthority;

/**
 * Granted authority that takes as the authority the combination between the container id and the authority.
 */
public class GrantedAuthorityImpl implements GrantedAuthority {

	/** Serial version UID. */
	private static final long		serialVersionUID	= -8010381837929371371L;

	/** Pattern to build authority. **/
	private static final String	AUTHORITY_PATTERN	= "{0}_{1}";

	/** Current container. * */
	private Long						_containerId;

	/** Current authority field. */
	private String						_authority;

	/** {@inheritDoc} */
	@Override
	public String getAuthority() {
		// With a container the authority becomes "authority_containerId", e.g. "ADMIN" and 42 give
		// "ADMIN_42"; without one the bare authority is returned.
		if (_containerId != null) {
			return MessageFormatUtils.format(AUTHORITY_PATTERN, _authority, _containerId);
		}
		return _authority;
	}

	/**
	 * Constructor.
	 *
	 * @param authority
	 *            Authority.
	 */
	public GrantedAuthorityImpl(final String authority) {
		_authority = authority;
	}

	/**
	 * Constructor.
	 *
	 * @param authority
	 *            Authority.
	 * @param containerId
	 *            Current container.
	 */
	public GrantedAuthorityImpl(final String authority, final Long containerId) {
		_authority = authority;
		_containerId = containerId;
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(final Object obj) {
		// Only the composed authority string is compared, so ("ADMIN_42") and ("ADMIN", 42L) are
		// equal; instances of different classes never are.
		return (obj != null)
				&& ((this == obj) || (getClass().equals(obj.getClass()) && isEquals((GrantedAuthorityImpl) obj)));
	}

	/** {@inheritDoc} */
	@Override
	public final int hashCode() {
		// Hashes the same composed string that equals compares, keeping both consistent; final so
		// subclasses cannot break that pairing.
		final HashCodeBuilder builder = new HashCodeBuilder();

		builder.append(getAuthority());

		return builder.toHashCode();
	}

	/**
	 * Determines whether the given granted authority is equals.
	 *
	 * @param other The granted authority to compare
	 *
	 * @return true if equals
	 */
	private boolean isEquals(final GrantedAuthorityImpl other) {
		final EqualsBuilder builder = new EqualsBuilder();

		builder.append(getAuthority(), other.getAuthority());

		return builder.isEquals();
	}
}
