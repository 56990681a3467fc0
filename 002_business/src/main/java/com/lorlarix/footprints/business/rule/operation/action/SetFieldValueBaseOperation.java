/*
 * Common base for the SetFieldValue delegates. Subclasses implement run, returning true when the
 * target field was modified, and use getFieldProcessor to choose which injected FieldProcessor
 * handles a given field definition. run is package-private, so implementations must live in this
 * package.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;
import com.lorlarix.footprints.core.rule.operation.action.SetFieldValueAssignmentCopyType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public abstract class SetFieldValueBaseOperation {
    @Autowired
    @Qualifier("simpleFieldProcessor")
    private SimpleFieldProcessor _defaultTargetField;
    
    @Autowired
    private JournalingFieldProcessor _journalingField;
    
    @Autowired
    private AssignmentFieldProcessor _assignmentField;
    
    @Autowired
    @Qualifier("dateTimeFieldProcessor")
    private DateTimeFieldProcessor _dateTimeFieldProcessor;
    
    @Autowired
    @Qualifier("quickTemplateFieldProcessor")
    private QuickTemplateFieldProcessor _quickTemplateFieldProcessor;
    
    abstract boolean run(AggregateDynamicItemRuleContext context, String copyToField, Object value, String copyFromField, String ruleGuid, SetFieldValueAssignmentCopyType assignmentCopyType);
    
    /**
     * Journaling fields take precedence over the type switch, so a journaling field gets the
     * journaling processor whatever its type. DATETIMEFIELD and DATEFIELD share one processor, and
     * any type not listed falls back to the simple processor.
     */
    protected FieldProcessor getFieldProcessor(FieldDefinitionVersion field) {
        if (field.getIsJournalingField()) {
            return _journalingField;
        }
        
        FieldType fieldType = field.getFieldType();
        switch (fieldType) {
            case ASSIGNMENTFIELD:
                return _assignmentField;
            case DATETIMEFIELD:
            case DATEFIELD:
                return _dateTimeFieldProcessor;
            case QUICKTEMPLATEFIELD:
                return _quickTemplateFieldProcessor;
            default:
                return _defaultTargetField;
            }
        }
    }
