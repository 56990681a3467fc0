package com.lorlarix.footprints.business.container.link;

import com.lorlarix.footprints.core.domain.DynamicItemLink;

/**
 * Validate links.
 *
 */
public interface LinkValidator {

	/**
     * Validate link.
     *
     * @param link raw link
     * @throws ValidationException when something is wrong.
     */
	void validate(final DynamicItemLink link);

	/**
	 * @return true if validation can be affected only by definition.
	 */
	boolean isForDefinitionsOnly();

	/**
	 * @return order for this link in chain.
	 */
	int getOrder();
}
