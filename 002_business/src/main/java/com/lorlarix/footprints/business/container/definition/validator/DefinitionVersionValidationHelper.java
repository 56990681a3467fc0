/*
 * Validates a definition version together with everything reachable through its outgoing
 * relations, and throws one exception carrying all collected errors. Validators injected as beans
 * are indexed by supported class at startup. Each validate call walks the graph with a fresh
 * validation visitor that shares that index.
 */
package com.lorlarix.footprints.business.container.definition.validator;

import com.lorlarix.footprints.business.container.definition.traversal.DefinitionVersionGraphTraversal;
import com.lorlarix.footprints.business.container.definition.traversal.visitor.DefinitionVersionValidationVisitor;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DefinitionVersionValidationHelper {

	@Autowired
	private DefinitionVersionGraphTraversal _traversal;
	
	/**
	 * Keyed by supportedClass; if two validators report the same class, the one later in the
	 * injected list replaces the earlier one.
	 */
	private Map<Class, DefinitionVersionValidator> _definitionVersionValidators = new HashMap<Class, DefinitionVersionValidator>();
	
	@Autowired
	protected void init(List<DefinitionVersionValidator> definitionVersionValidators) {
		for (DefinitionVersionValidator definitionVersionValidator : definitionVersionValidators) {
			_definitionVersionValidators.put(definitionVersionValidator.supportedClass(), definitionVersionValidator);
		}
	}
	
	public void validate(DefinitionVersion definitionVersion) {
		DefinitionVersionValidationVisitor definitionVersionValidationVisitor = createDefinitionVersionValidationVisitor();
		// The traversal is a shared component: it drops any previously registered visitors and
		// registers this one before walking.
		_traversal.startTraversal(definitionVersion, definitionVersionValidationVisitor);
				
		Set<DefinitionVersionValidationError> definitionVersionValidationErrors = definitionVersionValidationVisitor.getDefinitionVersionValidationErrors();
		// Returns normally when no node produced an error; nodes whose class has no validator
		// never add one.
		if (!definitionVersionValidationErrors.isEmpty()) {
			throw new DefinitionVersionValidationException(definitionVersionValidationErrors);
		}
	}
	
	protected DefinitionVersionValidationVisitor createDefinitionVersionValidationVisitor() {
		return new DefinitionVersionValidationVisitor(_definitionVersionValidators);
	}
}
