/*
 * A JAXB-bound advanced query condition that carries two strings, an operation and an operation
 * name, through plain accessors. Its one static method builds an assigned-user operation by
 * handing all of its arguments to QueryConditionHelper.
 */
package com.lorlarix.footprints.core.search.query;

import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.search.ConstraintType;
import com.lorlarix.footprints.core.search.QueryConditionHelper;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Stems from Operation node of advanced search criteria
 */
@XmlRootElement (name = "advancedQueryConditionOperation")
public class Operation extends AdvancedQueryCondition {

    private static final long serialVersionUID = -6442490916125387894L;

    private String _operation;
    private String _operationName;

    public String getOperation() {
        return _operation;
    }

    public String getOperationName() {
        return _operationName;
    }

    public void setOperationName(String operationName) {
        this._operationName = operationName;
    }

    public void setOperation(String operation) {
        this._operation = operation;
    }
    
    // Passes the field definition, item definition id, constraint type and list of pairs to
    // QueryConditionHelper unchanged and returns its result as is.
    public static Operation buildAssignedUserOperation(FieldDefinitionVersion fieldDefinition, Long itemDefnId, ConstraintType operation, List<Pair> userIdsTeamIds) {
        return QueryConditionHelper.buildAssignedUserOperation(fieldDefinition, itemDefnId, operation, userIdsTeamIds);
    }

}
