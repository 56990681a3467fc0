/*
 * Builds search-query Operation objects that constrain an assignment field, either by a list of
 * user/team id pairs or by whether any assignment exists at all. The public builder checks the
 * constraint type first and then hands off to one of two private builders. Both builders derive
 * the field name the same way. Both finish through a shared step that stamps the constraint's
 * generic operator on the operation and on its single field condition. Each call creates new
 * objects, and the class keeps no state.
 */
package com.lorlarix.footprints.core.search;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.domain.business.Definition;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.search.query.ArgumentValue;
import com.lorlarix.footprints.core.search.query.Field;
import com.lorlarix.footprints.core.search.query.Operation;
import com.lorlarix.footprints.core.search.query.OperationFieldCondition;
import com.lorlarix.footprints.core.search.query.PersistableQueryCondition;
import com.lorlarix.footprints.core.search.query.Value;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * The Class QueryConditionHelper.
 */
public final class QueryConditionHelper {
    
    /**
     * The class only holds static helpers, so it cannot be instantiated.
     */
    private QueryConditionHelper() {
    }

    /**
     * Builds the operation for an assignment constraint.
     *
     * @param fieldDefinition the field definition
     * @param itemDefnId the item definition id
     * @param operation the operation
     * @param userTeamIds the user team ids
     * @return the operation
     */
    public static Operation buildAssignedUserOperation(final FieldDefinitionVersion fieldDefinition, final Long itemDefnId, final ConstraintType operation,
            final List<Pair> userTeamIds) {
        // Stays null for a constraint type that passes the set check but is none of the four
        // handled below.
        Operation resultOperation = null;
        // Runs before any other work, so a type outside the assignment set fails even when the id
        // list is valid.
        if (!SearchingConstants.ASSINGMENT_CONSTRAINT_TYPES.contains(operation)) {
            throw new UnsupportedOperationException("Constraint type not supported for this operation");
        }
        if (operation.equals(ConstraintType.IS_ASSIGNED) || operation.equals(ConstraintType.NOT_ASSIGNED)) {
            // The id-based constraints need at least one user/team pair; a null or empty list is
            // rejected here rather than producing an empty id array.
            if (CollectionUtils.isEmpty(userTeamIds)) {
                throw new IllegalArgumentException("userIds and teamIds should be set");
            }
            resultOperation = createOperation(fieldDefinition, itemDefnId, operation, userTeamIds);
        }
     
        if (operation.equals(ConstraintType.ANY_ASSIGNMENT) || operation.equals(ConstraintType.NO_ASSIGNMENTS)) {
            // The presence/absence checks need no ids, so any userTeamIds passed in are ignored on
            // this path.
            resultOperation = createNoAnyOperation(fieldDefinition, itemDefnId, operation);
        }
        return resultOperation;
    }

    private static Operation createNoAnyOperation(final FieldDefinitionVersion fieldDefinition, final Long itemDefnId, final ConstraintType operation) {

        Operation resultOperation = new Operation();
        String fieldName = getFieldName(fieldDefinition, itemDefnId);
        // A null condition list is passed because no argument values are needed.
        OperationFieldCondition operationField = OperationFieldCondition.build(fieldName, FieldType.ASSIGNMENTFIELD.getDataType(), null);
        setOperation(fieldDefinition.getDefinition(), resultOperation, operationField, operation);
        return resultOperation;
    }

    private static Operation createOperation(final FieldDefinitionVersion fieldDefinition, final Long itemDefnId, final ConstraintType operation,
            final List<Pair> userIdsTeamIds) {
        // Each pair becomes one JSON-like object. For example, the pairs (5,7) and (9,null) give
        // {"userId":5,"teamId":7} and {"userId":9,"teamId":null}, because %s writes a null element
        // as "null".
        String format = "{\"userId\":%s,\"teamId\":%s}";
        Operation resultOperation = new Operation();
        List<String> ids = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(userIdsTeamIds)) {
            for (Pair userIdTeamId : userIdsTeamIds) {
                ids.add(String.format(format, userIdTeamId.getFirstElement(), userIdTeamId.getSecondElement()));
            }

        }

        Value value = null;
        if (ids != null) {
            value = new Value();

            // The first argument is the bracketed array of all pair objects, for example
            // [{"userId":5,"teamId":7},{"userId":9,"teamId":null}]. The second fixed argument
            // "ANY" follows it in that order.
            value.add(new ArgumentValue("[" + Joiner.on(",").skipNulls().join(ids) + "]"));
            value.add(new ArgumentValue("ANY"));
        }

        String fieldName = getFieldName(fieldDefinition, itemDefnId);
        OperationFieldCondition operationField = OperationFieldCondition.build(fieldName, FieldType.ASSIGNMENTFIELD.getDataType(),
                Lists.<PersistableQueryCondition>newArrayList(value));
        setOperation(fieldDefinition.getDefinition(), resultOperation, operationField, operation);
        return resultOperation;
    }

    private static String getFieldName(final FieldDefinitionVersion fieldDefinition, final Long itemDefnId) {
        String fieldName = null;
        // A field role takes precedence, and its enum name is used as is. Otherwise the name is
        // qualified by the item definition, so internal name "priority" with id 42 gives
        // "priority/42".
        if (fieldDefinition.getFieldRole() != null) {
            fieldName = fieldDefinition.getFieldRole().name();
        } else {
            fieldName = fieldDefinition.getInternalName() + "/" + itemDefnId;
        }
        return fieldName;
    }

    private static void setOperation(final Definition definition, final Operation resultOperation, final OperationFieldCondition operationField,
            final ConstraintType operation) {
        // The same generic operator goes on both the operation and its field condition, so the two
        // stay consistent.
        resultOperation.setOperation(operation.getGenericOperator());
        operationField.setDefinition(definition);
        operationField.setConstraintType(operation.getGenericOperator());
        operationField.setIsJournalingField(false);
        Field field = new Field();
        // The fully configured condition is wrapped in a fresh Field, and that Field is the
        // operation's only child.
        field.add(operationField);
        resultOperation.add(field);
    }

}
