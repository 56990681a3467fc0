package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.core.rule.operation.action.ExternalServiceHolder;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * The bean "ruleSpecificationLoaderDelegate": the business part's loader of all rule
 * specifications, handed in at its start. Until then there are none.
 */
@Component("ruleSpecificationLoaderDelegate")
public class RuleSpecificationLoaderHolder implements RuleSpecificationLoader, ExternalServiceHolder<RuleSpecificationLoader> {

	private volatile RuleSpecificationLoader _loader;

	@Override
	public void setService(RuleSpecificationLoader service) {
		_loader = service;
	}

	@Override
	public RuleSpecificationLoader getService() {
		return _loader;
	}

	@Override
	public List<RuleSpecification> getRuleSpecifications() {
		return _loader == null ? new ArrayList<RuleSpecification>() : _loader.getRuleSpecifications();
	}
}
