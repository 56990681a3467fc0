/*
 * Gathers every visited definition version that is a RuleSpecification, in visiting order, leaving
 * out field definition versions marked shared.
 */
package com.lorlarix.footprints.business.container.definition.traversal.visitor;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.business.container.definition.traversal.GraphTraversal;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.rule.RuleSpecification;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Scope("prototype")
@Component
public class RuleSpecificationVisitor implements GraphTraversal.NodeVisitor<DefinitionVersion> {
	/**
	 * Callers receive this same list object, and clearState empties it. The traversal calls
	 * clearState on registration, so registering this visitor again wipes a list a caller already
	 * holds.
	 */
	private final List<RuleSpecification> _ruleSpecifications = Lists.newArrayList();
	
	@Override
	public void visit(DefinitionVersion version) {
		if (version instanceof RuleSpecification) {
			// Shared fields are not included
			if (version instanceof FieldDefinitionVersion && ((FieldDefinitionVersion)version).isShared()) return;
			
			_ruleSpecifications.add((RuleSpecification)version);
		}
	}
	
	public List<RuleSpecification> getRuleSpecifications() {
		return _ruleSpecifications;
	}
	
	@Override
	public void clearState() {
		_ruleSpecifications.clear();
		
	}
}
