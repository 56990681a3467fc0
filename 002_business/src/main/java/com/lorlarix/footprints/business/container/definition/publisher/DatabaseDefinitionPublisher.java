/*
 * Publishes a definition version by turning its graph into table specifications and applying them
 * to the database. publish first walks the version with the traversal and the table-specification
 * visitor, which gathers the specifications, then hands them to the data access service. Unique
 * and not-null constraint failures are rethrown as DefinitionServiceException. When the failing
 * column can be matched to a field in the item's draft version, the exception also carries the
 * external names of that field and item.
 */
package com.lorlarix.footprints.business.container.definition.publisher;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.DefinitionServiceErrorCode;
import com.lorlarix.footprints.business.container.definition.DefinitionServiceException;
import com.lorlarix.footprints.business.container.definition.traversal.DefinitionVersionGraphTraversal;
import com.lorlarix.footprints.business.container.definition.traversal.visitor.TableSpecificationVisitor;
import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.NotNullConstraintViolationException;
import com.lorlarix.footprints.core.dataaccess.UniqueConstraintViolationException;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Implementation of DefinitionPublisher for Container Definition that updates / creates the
 * necessary database tables.
 * 
 */
@Component
public class DatabaseDefinitionPublisher implements DefinitionPublisher {

	@Autowired
	private DataAccessService _dataAccessService;

	/**
	 * As an injected component this visitor is reused between calls; it fills during
	 * startTraversal and is read right after, so its state must be cleared before the next
	 * publish.
	 */
	@Autowired
	private TableSpecificationVisitor _tableSpecificationVisitor;

	@Autowired
	private DefinitionVersionGraphTraversal _traversal;

	@Autowired
	private ContainerDefinitionService _containerDefinitionService;

	public void publish(final DefinitionVersion definitionVersion) {
		_traversal.startTraversal(definitionVersion, _tableSpecificationVisitor);
		try {
			_dataAccessService.publishDynamicDefinitions(
					_tableSpecificationVisitor.getTableSpecifications(), true);
		}
		catch (UniqueConstraintViolationException e) {
			handleException(e, DefinitionServiceErrorCode.PRIMARY_KEY_DUPLICATED_DURING_COLUMN_CREATION,
					e.getItemDefinitionId(), e.getColumnName());
		}
		catch (NotNullConstraintViolationException e) {
			handleException(e, DefinitionServiceErrorCode.NOT_NULL_VIOLATION_DURING_COLUMN_CREATION,
					e.getItemDefinitionId(), e.getColumnName());
		}
		finally {
			// Runs on success and on failure, so specifications gathered for this version never
			// carry over into the next publish on the same visitor.
			_tableSpecificationVisitor.clearState();
		}
	}

	/**
	 * Throws a definitionServiceException of type errorCode
	 * 
	 * @param e
	 *            Source Exception
	 * @param errorCode
	 *            DefinitionServiceErrorCode to be thrown
	 * @param itemDefinitionId
	 *            Definition Id of the item in which the problem occurred
	 * @param columnName
	 *            Internal name of the field in which the error occurred
	 */
	private void handleException(Throwable e, final DefinitionServiceErrorCode errorCode,
			Long itemDefinitionId, String columnName) {
		// The column name is looked up only in the DRAFT version of the item; the first field
		// whose internal name equals it supplies the message arguments.
		ItemDefinitionVersion itemVersion = _containerDefinitionService
				.findDefinitionVersionByDefinitionIdAndStatus(itemDefinitionId,
						ItemDefinitionVersion.class, DefinitionVersionStatus.DRAFT);
		FieldDefinitionVersion field = null;
		for (FieldDefinitionVersion fieldVersion : itemVersion.findFieldDefinitionVersions()) {
			if (fieldVersion.getInternalName().equals(columnName)) {
				field = fieldVersion;
				break;
			}
		}
		if (field != null) {
			throw new DefinitionServiceException(errorCode, new Object[] { field.getExternalName(),
					itemVersion.getExternalName() }, e);
		}
		else {
			// With no matching field, the exception carries the error code and cause but no name
			// arguments; both branches throw, so handleException never returns normally.
			throw new DefinitionServiceException(errorCode, e);
		}
	}
}
