/*
 * Prototype-scoped visitor that collects every visited node that is a RuleSpecification, shared
 * fields included.
 */
package com.lorlarix.footprints.business.container.definition.traversal.visitor;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.rule.RuleSpecification;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class CollectingRuleSpecificationsNodeVisitor extends CollectingNodeVisitor<RuleSpecification,DefinitionVersion> {
	private List<RuleSpecification> _collector = Lists.newArrayList();
	
	/**
	 * The field initialiser runs after the superclass constructor and before this body, so
	 * setCollector receives the new list.
	 */
	public CollectingRuleSpecificationsNodeVisitor() {
		setCollector(_collector);
	}
}
