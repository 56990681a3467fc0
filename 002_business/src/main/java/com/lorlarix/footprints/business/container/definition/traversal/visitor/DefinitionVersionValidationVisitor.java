/*
 * Runs the matching validator on each visited definition version and gathers the errors it reports
 * into one set, which callers read after the traversal. Validators are looked up by the node's
 * exact runtime class. clearState empties the set so the visitor can be reused.
 */
package com.lorlarix.footprints.business.container.definition.traversal.visitor;

import com.lorlarix.footprints.business.container.definition.traversal.GraphTraversal;
import com.lorlarix.footprints.business.container.definition.validator.DefinitionVersionValidationError;
import com.lorlarix.footprints.business.container.definition.validator.DefinitionVersionValidator;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DefinitionVersionValidationVisitor implements GraphTraversal.NodeVisitor<DefinitionVersion> {

	private Set<DefinitionVersionValidationError> _definitionVersionValidationErrors = new HashSet<DefinitionVersionValidationError>();
	private Map<Class, DefinitionVersionValidator> _definitionVersionValidators = new HashMap<Class, DefinitionVersionValidator>();

	/**
	 * The given map is kept by reference, not copied, so this visitor shares the caller's
	 * validator index.
	 */
	public DefinitionVersionValidationVisitor(Map<Class, DefinitionVersionValidator> definitionVersionValidators) {
		_definitionVersionValidators = definitionVersionValidators;
	}

	@Override
	public void visit(DefinitionVersion node) {
		// The lookup uses the exact class, so a subclass of a registered class gets no validator
		// and is skipped silently.
		DefinitionVersionValidator definitionVersionValidator = _definitionVersionValidators.get(node.getClass());
		if (definitionVersionValidator != null) {
			definitionVersionValidator.validate(node, _definitionVersionValidationErrors);
		}
	}

	@Override
	public void clearState() {
		_definitionVersionValidationErrors.clear();
	}

	public Set<DefinitionVersionValidationError> getDefinitionVersionValidationErrors() {
		return _definitionVersionValidationErrors;
	}
}
