/*
 * Checks a collection of assignments against one assignment field of an item definition version.
 * validate finds that field by its definition id, then applies two of its rules in order: team
 * assignments are rejected unless the field allows them, and the total count must not exceed the
 * field's assignee limit. Each failure throws an AssignmentException carrying an error code.
 */
package com.lorlarix.footprints.business.container.assignment;

import static com.lorlarix.footprints.business.container.assignment.AssignmentErrorCode.ASSIGNMENTS_COUNT_ALLOWED;
import static com.lorlarix.footprints.business.container.assignment.AssignmentErrorCode.ASSIGNMENT_TEAM_NOT_ALLOWED;
import static com.lorlarix.footprints.business.container.assignment.AssignmentErrorCode.ASSIGNMENT_TYPE_NOT_FOUND;
import static com.lorlarix.footprints.core.domain.business.FieldType.ASSIGNMENTFIELD;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;

import java.util.Collection;

import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Component;

@Component
public class AssignmentValidator {
    
    // Despite its name, this keeps only the team assignments.
    public static final Predicate<Assignment> FILTER_USER_ASSIGNMENTS = new Predicate<Assignment>() {
        @Override
        public boolean apply(Assignment assignment) {
            return assignment != null && assignment.isTeamAssignment();
        }
    };
    
    
    /**
     * The team check runs before the count check, so a collection that breaks both rules reports
     * the team error.
     */
    public void validate(ItemDefinitionVersion itemVersion, Long fieldDefinitionId, Collection<Assignment> assignments) {
        FieldDefinitionVersion assignmentField = findAssignmentField(itemVersion, fieldDefinitionId);
        if(assignmentField == null) {
            throw new AssignmentException(ASSIGNMENT_TYPE_NOT_FOUND, new Object[]{fieldDefinitionId, itemVersion.getDefinition().getId()});
        } else {
            // Collections2.filter returns a live view, so the team check sees only the team
            // assignments while the count check below sees them all.
            validateTeamAssignmentAllowed(filterUserAssignments(assignments), assignmentField.getAllowTeamAssignment());
            validateAssigneeCount(assignments, assignmentField.getAmountOfAssignee());
        }
    }

    private Collection<Assignment> filterUserAssignments(Collection<Assignment> assignments) {
        Validate.notNull(assignments);
        return Collections2.filter(assignments, FILTER_USER_ASSIGNMENTS);
    }

    protected void validateTeamAssignmentAllowed(Collection<Assignment> teamAssignments, Boolean allowTeamAssignment) {
        // A null or empty collection passes; rejection needs both a field that disallows teams and
        // at least one team assignment.
        if(!allowTeamAssignment && teamAssignments!=null && !teamAssignments.isEmpty()) {
            throw new AssignmentException(ASSIGNMENT_TEAM_NOT_ALLOWED);
        }
    }
    
    private void validateAssigneeCount(Collection<Assignment> assignees, Integer amountOfAssignee) {
        // A null, zero or negative limit means no cap; with a limit of 3 and four assignments,
        // size 4 exceeds 3 and the error carries {3, 4}.
        if(amountOfAssignee!=null && 0 < amountOfAssignee) {
            int size = assignees.size();
            if(size > amountOfAssignee) {
                throw new AssignmentException(ASSIGNMENTS_COUNT_ALLOWED, new Object[]{amountOfAssignee, size});
            }
        }
    }
    
    private FieldDefinitionVersion findAssignmentField(ItemDefinitionVersion item, Long fieldId) {
        Validate.notNull(fieldId);
        
        // Returns the first assignment-type field whose definition id equals fieldId, or null when
        // none matches, which validate turns into ASSIGNMENT_TYPE_NOT_FOUND.
        Collection<FieldDefinitionVersion> fields = item.findFieldsByFieldType(ASSIGNMENTFIELD);
        for(FieldDefinitionVersion field:fields) {
            if(fieldId.equals(field.getDefinition().getId())) {
                return field;
            }
        }
        return null;
    }
}
