/*
 * Exposes link validation as a service by passing each call straight to LinkProcessorHelper,
 * keeping no state of its own.
 */
package com.lorlarix.footprints.business.container.link;

import com.lorlarix.footprints.business.container.helper.LinkProcessorHelper;
import com.lorlarix.footprints.core.domain.DynamicItemLink;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Default implementation of the {@link ContainerLinkService} Service.
 *
 */
@Service
public class DefaultContainerLinkService implements ContainerLinkService {

	/** Link processor. */
	@Autowired
	private LinkProcessorHelper _linksProcessor;

	/**
	 * The map form of a link is handed to validateLink, and the DynamicItemLink form below goes to
	 * validateSingleLink.
	 */
	@Override
	public void validate(Map<String, Long> link) {
		_linksProcessor.validateLink(link);
	}

    @Override
    public void validate(DynamicItemLink link) {
        _linksProcessor.validateSingleLink(link);
    }

    /**
     * Definitions-only check of a map-form link.
     */
    @Override
    public void validateDefinitions(Map<String, Long> link) {
        _linksProcessor.validateDefinitionsInLink(link);
    }

}
