/*
 * Declares validation of a link given either as a map of named ids or as a DynamicItemLink.
 */
package com.lorlarix.footprints.business.container.link;

import com.lorlarix.footprints.core.domain.DynamicItemLink;
import java.util.Map;

public interface ContainerLinkService {

	void validate(Map<String, Long> link);

	void validate(DynamicItemLink link);

	void validateDefinitions(Map<String, Long> link);

}
