/*
 * Checks every quick template of each item in a container definition during publishing, adding
 * errors and warnings to the caller's list instead of throwing. The one exception is stored
 * field-dependency JSON that cannot be parsed. validate runs four checks per template: a recursive
 * walk of linked templates whose repeated entries mark loops, a check that links use configured
 * link types, a check of preset values against parent-child field dependencies, and a check of
 * workflow state values against allowed start states. Every finding is built by buildError,
 * logged, and worded from a translated label fetched by one of the keys declared here.
 */
package com.lorlarix.footprints.business.container.definition.publisher.validator;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.container.definition.RelationshipHelper;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.LinkTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.PublishingError;
import com.lorlarix.footprints.core.domain.business.PublishingErrorLocation;
import com.lorlarix.footprints.core.domain.business.PublishingErrorType;
import com.lorlarix.footprints.core.domain.business.QuickTemplateDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.QuickTemplateLinkDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.QuickTemplateValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.WorkflowDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.rule.WorkflowRuleTransformerHelper;
import com.lorlarix.footprints.core.translation.Translatable;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationHelper;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.MessageFormatUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Handles the Container validation during publishing of Container Definition
 * for the {@link QuickTemplateDefinitionVersion}.
 * Validates the expected Container Definition data structure.
 */
@Component
public class PublishingValidatorQuickTemplateHandler implements PublishingValidatorHandler, Translatable {

    /**
     * Type token that makes Jackson build a Map<String, Object> from dependency JSON; the
     * anonymous subclass keeps the generic parameters that a plain class literal would lose.
     */
    public static final TypeReference<Map<String, Object>> JAVA_MAP_CONTENT = new TypeReference<Map<String, Object>>() { };

    public static final String QUICK_TEMPLATE_FIELD_DEPENDENCY_ERROR_KEY = "QuickTemplateFieldDependencyError";
    /**
     * Each message pairs a key, used at runtime to fetch the translated label, with an annotated
     * default pattern. The reporting methods fill the numbered placeholders in argument order:
     * here {0} is the template, {1} the item, {2} the parent field and {3} the child field.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.PUBLISHING,
            element = QUICK_TEMPLATE_FIELD_DEPENDENCY_ERROR_KEY,
            usageType = StringUsageType.LABEL)
    public static final String QUICK_TEMPLATE_FIELD_DEPENDENCY_ERROR = "Quick Template [{0}] in Item [{1}] has broken field dependency from Field [{2}] to Field [{3}].";

    /**
     * {2} is filled with the preset value's own internal name, since no field could be found for
     * it.
     */
    public static final String QUICK_TEMPLATE_FIELD_NOT_EXISTS_ERROR_KEY = "QuickTemplateFieldNotExistsError";
    @TranslatableSpecification(namespace = TranslationNamespace.PUBLISHING,
            element = QUICK_TEMPLATE_FIELD_NOT_EXISTS_ERROR_KEY,
            usageType = StringUsageType.LABEL)
    public static final String QUICK_TEMPLATE_FIELD_NOT_EXISTS_ERROR = "Quick Template [{0}] in Item [{1}] uses Field [{2}], which does not exist.";

    /**
     * {2} is the template that appeared twice in the walk, which may be the root template itself.
     */
    public static final String QUICK_TEMPLATE_LOOPED_ERROR_KEY = "QuickTemplateLoopedError";
    @TranslatableSpecification(namespace = TranslationNamespace.PUBLISHING,
            element = QUICK_TEMPLATE_LOOPED_ERROR_KEY,
            usageType = StringUsageType.LABEL)
    public static final String QUICK_TEMPLATE_LOOPED_ERROR = "Quick Template [{0}] in Item [{1}] has a looped linked template [{2}]. Loop in a Quick Template is forbidden.";

    /**
     * Raised from findLinkedTemplates when the lookup for a link's target guid returns null; the
     * error is located on the link, not the template.
     */
    public static final String QUICK_TEMPLATE_LINK_ERROR_KEY = "QuickTemplateLinkError";
    @TranslatableSpecification(namespace = TranslationNamespace.PUBLISHING,
            element = QUICK_TEMPLATE_LINK_ERROR_KEY,
            usageType = StringUsageType.LABEL)
    public static final String QUICK_TEMPLATE_LINK_ERROR = "Quick Template Link[{0}] in Quick Template [{1}] has a reference to a linked Quick Template [{2}] which no longer exists. Item [{3}].";

    /**
     * {2} is the link type name of the offending link, and the error is located on that link.
     */
    public static final String QUICK_TEMPLATE_RELATIONSHIP_ERROR_KEY = "QuickTemplateRelationshipError";
    @TranslatableSpecification(namespace = TranslationNamespace.PUBLISHING,
            element = QUICK_TEMPLATE_RELATIONSHIP_ERROR_KEY,
            usageType = StringUsageType.LABEL)
    public static final String QUICK_TEMPLATE_RELATIONSHIP_ERROR = "Quick Template [{0}] in Item [{1}] has a reference to a Relationship [{2}] that does not exist.";

    /**
     * {4} is the preset value's string form, or empty when the value is null; {5} receives the
     * whole collection of allowed start states as one argument.
     */
    public static final String QUICK_TEMPLATE_WORKFLOW_START_STATE_WARNING_KEY = "QuickTemplateWorkflowStartStateWarning";
    @TranslatableSpecification(namespace = TranslationNamespace.PUBLISHING,
            element = QUICK_TEMPLATE_WORKFLOW_START_STATE_WARNING_KEY,
            usageType = StringUsageType.LABEL)
    public static final String QUICK_TEMPLATE_WORKFLOW_START_STATE_WARNING = "Quick Template [{0}] in " +
            "Item [{1}] contains the field [{2}] which is the state field for the workflow " +
            "[{3}]. The selected value [{4}] is not a valid starting state for this workflow. " +
            "If this Quick Template results in this workflow being applied, an error will occur. " +
            "Please make sure this Quick Template does not meet the defining criteria of this " +
            "workflow or select one of the allowed values: {5}.";

    private static final Log LOG = LogFactory.getLog();

    /**
     * Resolves link target guids to their DRAFT definition versions during the linked-template
     * walk.
     */
    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    /**
     * Supplies the link types configured in the container; only their ids are kept, and quick
     * template links are checked against them.
     */
    @Autowired
    private RelationshipHelper _relationshipHelper;

    /**
     * Turns a workflow into its transition map, from which the allowed start states are read.
     */
    @Autowired
    private WorkflowRuleTransformerHelper _workflowRuleTransformerHelper;

    /**
     * Nothing is returned: findings pile up in errors, and no check stops the ones after it, so
     * one template can add many entries.
     */
    @Override
    public void validate(ContainerDefinitionVersion container, List<PublishingError> errors) {
        // Ids are gathered once per container so each link check below is a set lookup; if the
        // container has no configured link types, every template link fails that check.
        Set<LinkTypeDefinitionVersion> allLinkTypeDefinitionVersion = _relationshipHelper.findAllConfiguredLinkTypesInsideContainer(container);
        Set<Long> linkTypeDefinitionVersionIds = new HashSet<Long>();

        for (LinkTypeDefinitionVersion linkTypeDefinitionVersion : allLinkTypeDefinitionVersion) {
            linkTypeDefinitionVersionIds.add(linkTypeDefinitionVersion.getId());
        }

        for (ItemDefinitionVersion item : container.findItemDefinitionVersions()) {
            for (QuickTemplateDefinitionVersion template : item.findQuickTemplateDefinitionVersions()) {
                // Fresh collections per root template, so a cycle is reported once from each root
                // whose walk reaches it; for A to B to A, both A and B report it.
                Set<QuickTemplateDefinitionVersion> processedQucikTemplates = Sets.newHashSet();
                List<QuickTemplateDefinitionVersion> processedLinks = Lists.newArrayList();
                findAllLinkedTemplatesRecursively(item, template, processedLinks, errors);
                // The walk lists each template once unless it re-appended one on meeting a cycle,
                // so any failed add marks a loop. For example, A linking to B and B linking back
                // to A gives [A, B, A], and the second A yields one looped error naming A. Each
                // further copy yields its own error.
                for (QuickTemplateDefinitionVersion linkedTemplate : processedLinks) {
                    boolean isUniq = processedQucikTemplates.add(linkedTemplate);
                    if (!isUniq) {
                        String messagePattern = TranslationHelper.getTranslatedLabel(TranslationNamespace.PUBLISHING, QUICK_TEMPLATE_LOOPED_ERROR_KEY);
                        String message = MessageFormatUtils.format(messagePattern, new Object[] { template.getExternalName(), item.getExternalName(), linkedTemplate.getExternalName() });
                        PublishingError error = buildError(item, template, message, PublishingErrorType.ERROR);
                        errors.add(error);
                        LOG.error(error.getMessage());
                    }
                }
                // These three checks look only at this template's own links and values, not at
                // templates reached through links.
                validateQuickTemplateLinkDefinitionVersionHasReferencesOnlyToExistingRelationship(errors, linkTypeDefinitionVersionIds, item, template);
                validateQuickTemplateFieldDependencies(errors, item, template);
                validateQuickTemplateFieldsUsedInWorkflow(errors, item, template);
            }
        }
    }

    /**
     * Each preset value must name a field of the item, or a not-exists error is added. A field
     * whose dependency parent guid is blank, or names a field missing from the item, is accepted
     * without checking the dependency.
     */
    private void validateQuickTemplateFieldDependencies(List<PublishingError> errors, ItemDefinitionVersion item, QuickTemplateDefinitionVersion template) {
        for (QuickTemplateValueDefinitionVersion childFieldValue : template.findValueDefinitionVersions()) {
            String childFieldDefinitionGuid = childFieldValue.getFieldDefinitionGuid();
            FieldDefinitionVersion childField = item.findFieldByDefinitionGuid(childFieldDefinitionGuid);
            if (childField == null) {
                reportFieldNotExistsError(errors, item, template, childFieldValue);
            } else {
                String parentGuid = childField.getDependencyParentGuid();
                if (StringUtils.isNotBlank(parentGuid)) {
                    FieldDefinitionVersion parentField = item.findFieldByDefinitionGuid(parentGuid);
                    if (parentField != null) {
                        validateParentToChildFieldDependency(errors, item, template, parentField, childFieldValue);
                    }
                }
            }
        }
    }

    /**
     * Requires the parent field to have a non-null preset in the same template, then scans the
     * parent's possible values for ones whose string form equals it. For each match, the stored
     * dependency JSON must map the child field guid to a list of internal names, and the child
     * preset must equal the value of one of the child possible values with those names. For
     * example, parent value High with {"childGuid":["a","b"]} and child values a=1, b=2, c=3
     * allows 1 and 2, so a preset of 3 is an error. If no parent value matches, or the mapped
     * entry is not a list, nothing is reported.
     */
    private void validateParentToChildFieldDependency(List<PublishingError> errors, ItemDefinitionVersion item, QuickTemplateDefinitionVersion template,
            FieldDefinitionVersion parentField, QuickTemplateValueDefinitionVersion childFieldValue) {
        QuickTemplateValueDefinitionVersion parentFieldValue = template.findValueByFieldDefinitionGuid(parentField.getDefinitionGuid());
        // Looked up again by guid; the caller already proved this guid names a field of the item.
        FieldDefinitionVersion childField = item.findFieldByDefinitionGuid(childFieldValue.getFieldDefinitionGuid());

        if (parentFieldValue == null || null == parentFieldValue.getValue()) {
            LOG.debug("Parent Field [{0}] does not have value pre-configured in Quick Template as required by Field Dependency to Child Field [{1}]",
                    new Object[] { parentField.getExternalName(), childField.getExternalName() });
            reportFieldDependencyError(errors, item, template, parentField, childField);
        } else {
            for (ValueDefinitionVersion value : parentField.getPossibleValues()) {
                // The parent match compares string forms, so a stored 5 matches a possible value
                // of "5"; the child check further down compares the raw objects with equals
                // instead.
                String parentFieldValueAsString = parentFieldValue.getValue().toString();
                if (value.getValue().toString().equals(parentFieldValueAsString)) {
                    String fieldDependencies = value.getFieldDependencies();
                    // A matching parent value with no dependency JSON at all is an error, since
                    // the child's allowed values cannot be derived.
                    if (StringUtils.isBlank(fieldDependencies)) {
                        LOG.debug("Parent Field [{0}] with value [{1}] does not have Field Dependency configured", new Object[] { parentField.getExternalName(), parentFieldValueAsString });
                        reportFieldDependencyError(errors, item, template, parentField, childField);
                    } else {
                        // Malformed JSON throws IllegalStateException out of validate rather than
                        // becoming a publishing error; a new mapper is built for each matching
                        // parent value.
                        ObjectMapper mapper = new ObjectMapper();
                        Map<String, Object> valuesInternalNamesByFieldGuid = readJavaType(mapper, fieldDependencies, JAVA_MAP_CONTENT);
                        // Keys of the parsed map are child field definition guids.
                        final Object valuesInternalNames = valuesInternalNamesByFieldGuid.get(childField.getDefinitionGuid());

                        if (valuesInternalNames == null) {
                            LOG.debug("Parent Field [{0}] with value [{1}] does not have Field Dependency configured to Child Field [{2}]",
                                    new Object[] { parentField.getExternalName(), parentFieldValueAsString, childField.getExternalName() });
                            reportFieldDependencyError(errors, item, template, parentField, childField);
                        } else if (valuesInternalNames instanceof List) {
                            // A lazy Guava view: the predicate runs only when
                            // filteredValues.contains iterates it, and null possible values are
                            // excluded.
                            Collection<ValueDefinitionVersion> filteredValueDefinitionVersions = Collections2.filter(childField.getPossibleValues(),
                                    new Predicate<ValueDefinitionVersion>() {
                                        @Override
                                        public boolean apply(ValueDefinitionVersion valueDefinitionVersion) {
                                            if (valueDefinitionVersion != null) {
                                                return ((List<String>) valuesInternalNames).contains(valueDefinitionVersion.getInternalName());
                                            } else {
                                                return false;
                                            }
                                        }
                                    });
                            // Maps the allowed child possible values to their stored values, which
                            // the child preset is then compared against with equals.
                            Collection<Object> filteredValues = Collections2.transform(filteredValueDefinitionVersions, new Function<ValueDefinitionVersion, Object>() {
                                @Override
                                public Object apply(ValueDefinitionVersion valueDefinitionVersion) {
                                    if (valueDefinitionVersion != null) {
                                        return valueDefinitionVersion.getValue();
                                    } else {
                                        return null;
                                    }
                                }
                            });
                            // Only an inherited child whose value is null or has an empty string
                            // form is downgraded to a warning and skips the membership check. An
                            // inherited child with a non-empty value still gets the normal check
                            // below.
                            if (childFieldValue.getIsInherited() != null && childFieldValue.getIsInherited() && (childFieldValue.getValue() == null || StringUtils.isEmpty(childFieldValue.getValue().toString()))) {
                                // The Child field value is configured to inherit the value so there is no error, just a warning. 
                                LOG.debug("Parent Field [{0}] with value [{1}] has Field Dependency configured to Child Field [{2}] which is set to no value "
                                        + " in Quick Template but is marked as inherited", new Object[] { parentField.getExternalName(), parentFieldValueAsString, childField.getExternalName() });
                                reportFieldDependencyWarning(errors, item, template, parentField, childField);
                            } else if (!filteredValues.contains(childFieldValue.getValue())) {
                                LOG.debug(
                                        "Parent Field [{0}] with value [{1}] has Field Dependency configured to Child Field [{2}] with values subset which does not include Child Field value [{3}] pre-configured in Quick Template",
                                        new Object[] { parentField.getExternalName(), parentFieldValueAsString, childField.getExternalName(), childFieldValue.getValue() });
                                reportFieldDependencyError(errors, item, template, parentField, childField);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds one warning per workflow attached to the field when the preset value is not among that
     * workflow's allowed start states. Values for fields missing from the item are skipped here,
     * since the dependency check has already reported them.
     */
    private void validateQuickTemplateFieldsUsedInWorkflow(List<PublishingError> errors, ItemDefinitionVersion item, QuickTemplateDefinitionVersion template) {

        for (QuickTemplateValueDefinitionVersion quickTemplateValue : template.findValueDefinitionVersions()) {
            // A null preset is compared as the empty string, so it passes only if the start states
            // contain "".
            String fieldValueInQT = "";
            if(quickTemplateValue.getValue() != null){
                fieldValueInQT = quickTemplateValue.getValue().toString();
            }

            String fieldDefinitionGuid = quickTemplateValue.getFieldDefinitionGuid();
            FieldDefinitionVersion fieldInQT = item.findFieldByDefinitionGuid(fieldDefinitionGuid);

            if (fieldInQT != null) {
                Set<WorkflowDefinitionVersion> workflows = fieldInQT.findWorkflowDefinitionVersions();

                for (WorkflowDefinitionVersion workflow : workflows) {
                    Collection<String> workflowAllowedStartStates = getWorkflowAllowedStartStates(workflow);
                    if (!workflowAllowedStartStates.contains(fieldValueInQT)) {
                        reportWorkflowStartStateWarning(errors, item, template, fieldInQT, workflow, fieldValueInQT, workflowAllowedStartStates);
                    }
                }
            }
        }
    }

    /**
     * Builds the workflow's conversion map, reads its transition map and returns the entry stored
     * under the "_START_WORKFLOW" key; its members are compared as strings against the template
     * value.
     */
    private Collection<String> getWorkflowAllowedStartStates(WorkflowDefinitionVersion workflow) {
        Map<String, String> conversionMap = _workflowRuleTransformerHelper.createSimpleConversionMap(workflow);

        return _workflowRuleTransformerHelper.readWorkflowTransitions(workflow, conversionMap).get("_START_WORKFLOW");
    }

    private void reportWorkflowStartStateWarning(List<PublishingError> errors, ItemDefinitionVersion item, QuickTemplateDefinitionVersion template, FieldDefinitionVersion fieldInQT, WorkflowDefinitionVersion workflow,
            String fieldValueInQT, Collection<String> workflowAllowedStartStates) {
        String messagePattern = TranslationHelper.getTranslatedLabel(TranslationNamespace.PUBLISHING, QUICK_TEMPLATE_WORKFLOW_START_STATE_WARNING_KEY);
        String message = MessageFormatUtils.format(messagePattern, new Object[] { template.getExternalName(), item.getExternalName(), fieldInQT.getExternalName(), workflow.getExternalName(), fieldValueInQT,
                workflowAllowedStartStates });
        PublishingError error = buildError(item, template, message, PublishingErrorType.WARNING);
        errors.add(error);
        // Start-state problems are logged at warn level to match their WARNING type.
        LOG.warn(error.getMessage());
    }

    private void reportFieldNotExistsError(List<PublishingError> errors, ItemDefinitionVersion item, QuickTemplateDefinitionVersion template, QuickTemplateValueDefinitionVersion fieldValue) {
        String messagePattern = TranslationHelper.getTranslatedLabel(TranslationNamespace.PUBLISHING, QUICK_TEMPLATE_FIELD_NOT_EXISTS_ERROR_KEY);
        String message = MessageFormatUtils.format(messagePattern, new Object[] { template.getExternalName(), item.getExternalName(), fieldValue.getInternalName() });
        PublishingError error = buildError(item, template, message, PublishingErrorType.ERROR);
        errors.add(error);
        LOG.error(error.getMessage());
    }

    private void reportFieldDependencyWarning(List<PublishingError> errors, ItemDefinitionVersion item, QuickTemplateDefinitionVersion template, FieldDefinitionVersion parentField, FieldDefinitionVersion childField) {
        reportFieldDependencyErrorOfType(errors, item, template, parentField, childField, PublishingErrorType.WARNING);
    }

    private void reportFieldDependencyError(List<PublishingError> errors, ItemDefinitionVersion item, QuickTemplateDefinitionVersion template, FieldDefinitionVersion parentField, FieldDefinitionVersion childField) {
        reportFieldDependencyErrorOfType(errors, item, template, parentField, childField, PublishingErrorType.ERROR);
    }

    /**
     * Shared by the error and warning forms: both use the same message pattern, and only the error
     * type and the log level differ.
     */
    private void reportFieldDependencyErrorOfType(List<PublishingError> errors, ItemDefinitionVersion item, QuickTemplateDefinitionVersion template, FieldDefinitionVersion parentField, FieldDefinitionVersion childField,
            PublishingErrorType type) {

        String messagePattern = TranslationHelper.getTranslatedLabel(TranslationNamespace.PUBLISHING, QUICK_TEMPLATE_FIELD_DEPENDENCY_ERROR_KEY);
        String message = MessageFormatUtils.format(messagePattern, new Object[] { template.getExternalName(), item.getExternalName(), parentField.getExternalName(), childField.getExternalName() });
        PublishingError error = buildError(item, template, message, type);
        errors.add(error);
        if (type == PublishingErrorType.ERROR) {
            LOG.error(error.getMessage());
        } else {
            LOG.warn(error.getMessage());
        }
    }

    /**
     * Wraps every Jackson read failure in an unchecked IllegalStateException; a syntax fault and a
     * mapping fault can then be told apart only by inspecting the cause.
     */
    @SuppressWarnings("unchecked")
    private <T> T readJavaType(ObjectMapper mapper, String text, TypeReference<T> typeReference) {
        T cnt = null;
        try {
            cnt = mapper.readValue(text, typeReference);
        } catch (JsonParseException ex) {
            throw new IllegalStateException(ex);
        } catch (JsonMappingException ex) {
            throw new IllegalStateException(ex);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
        return cnt;
    }

    /**
     * Validates if the an added relationship is not deleted
     *
     * @param errors
     * @param linkTypeDefinitionVersionIds
     * @param item
     * @param template
     */
    private void validateQuickTemplateLinkDefinitionVersionHasReferencesOnlyToExistingRelationship(List<PublishingError> errors, Set<Long> linkTypeDefinitionVersionIds, ItemDefinitionVersion item,
            QuickTemplateDefinitionVersion template) {
        // Each link's link type id must be among those configured in the container; every link
        // failing this check adds its own error.
        Set<QuickTemplateLinkDefinitionVersion> linkedQuickTemplates = template.findLinkedQuickTemplates();
        for (QuickTemplateLinkDefinitionVersion linkedQuickTemplate : linkedQuickTemplates) {
            if (!linkTypeDefinitionVersionIds.contains(linkedQuickTemplate.getLinktypeId())) {
                String messagePattern = TranslationHelper.getTranslatedLabel(TranslationNamespace.PUBLISHING, QUICK_TEMPLATE_RELATIONSHIP_ERROR_KEY);
                String message = MessageFormatUtils.format(messagePattern, new Object[] { template.getExternalName(), item.getExternalName(), linkedQuickTemplate.getLinkTypeName() });
                PublishingError error = buildError(item, linkedQuickTemplate, message, PublishingErrorType.ERROR);
                errors.add(error);
                LOG.error(error.getMessage());
            }
        }
    }

    /**
     * Recursively finds all {@link QuickTemplateDefinitionVersion} which are linked to the
     * original one. If the linked {@link QuickTemplateDefinitionVersion} is not found an
     * {@link PublishingError} is pushed to the errors collection.
     *
     * @param item - {@link ItemDefinitionVersion} which holds the original {@link QuickTemplateDefinitionVersion}
     * @param template - the original {@link QuickTemplateDefinitionVersion} to have its linked {@link QuickTemplateDefinitionVersion}
     * checked
     * @param processedLinks - collection which holds the already checked {@link QuickTemplateDefinitionVersion}s
     * @param errors - errors collection
     */
    private void findAllLinkedTemplatesRecursively(ItemDefinitionVersion item, QuickTemplateDefinitionVersion template, List<QuickTemplateDefinitionVersion> processedLinks, List<PublishingError> errors) {
        // Starts the walk with an empty path set; processedLinks is filled in visit order, with
        // the root template first.
        findAllLinkedTemplatesRecursively(item, template, processedLinks, Sets.<QuickTemplateDefinitionVersion>newHashSet(), errors);
    }

    /**
     * Depth-first walk: currentPath holds the templates on the active branch, while processedLinks
     * holds every template visited so far. Membership in both relies on the template type's equals
     * and hashCode.
     */
    private void findAllLinkedTemplatesRecursively(ItemDefinitionVersion item, QuickTemplateDefinitionVersion template, List<QuickTemplateDefinitionVersion> processedLinks,
            Set<QuickTemplateDefinitionVersion> currentPath, List<PublishingError> errors) {
        // A link back to a template on the current path is a loop. That template is
        // appended again so the caller can count it as a repeat.
        processedLinks.add(template);
        currentPath.add(template);

        // findLinkedTemplates runs for each template visited, so a broken link is reported again
        // by every root template whose walk reaches the link's owner.
        for (QuickTemplateDefinitionVersion temp : findLinkedTemplates(item, template, errors)) {
            // Only a template reached again through a cycle triggers this; one reached through
            // two separate paths is simply not walked again.
            if (currentPath.contains(temp)) {
                processedLinks.add(temp);
            } else if (!processedLinks.contains(temp)) {
                findAllLinkedTemplatesRecursively(item, temp, processedLinks, currentPath, errors);
            }
        }
        // Removing on exit keeps currentPath limited to the active branch, so a later sibling
        // branch reaching this template is not mistaken for a cycle.
        currentPath.remove(template);
    }

    /**
     * Returns all linked {@link QuickTemplateDefinitionVersion}s to the provided original one.
     * In the returned collection are given only the linked {@link QuickTemplateDefinitionVersion}s
     * which are found by the guid.
     *
     * @param originalTemplate
     */
    private Set<QuickTemplateDefinitionVersion> findLinkedTemplates(ItemDefinitionVersion item, QuickTemplateDefinitionVersion originalTemplate, List<PublishingError> errors) {
        // A set, so link targets that compare equal are walked only once.
        Set<QuickTemplateDefinitionVersion> linkedTemplates = Sets.newHashSet();

        for (QuickTemplateLinkDefinitionVersion templateLink : originalTemplate.findLinkedQuickTemplates()) {
            String toQuickTemplateDefinitionGuid = templateLink.getToQuickTemplateDefinitionGuid();
            // Only the DRAFT version of the target is looked up; a null result is reported at the
            // link and the target is left out of the walk.
            QuickTemplateDefinitionVersion definitionVersion = (QuickTemplateDefinitionVersion) _containerDefinitionService.findDefinitionVersionByDefinitionGuidAndStatus(toQuickTemplateDefinitionGuid,
                    DefinitionVersionStatus.DRAFT);
            if (definitionVersion == null) {
                String messagePattern = TranslationHelper.getTranslatedLabel(TranslationNamespace.PUBLISHING, QUICK_TEMPLATE_LINK_ERROR_KEY);
                String message = MessageFormatUtils.format(messagePattern,
                        new Object[] { templateLink.getExternalName(), originalTemplate.getExternalName(), templateLink.getLinkTemplateName(), item.getExternalName() });

                PublishingError publishingError = buildError(item, templateLink, message, PublishingErrorType.ERROR);
                errors.add(publishingError);
                LOG.error(publishingError.getMessage());
            } else {
                linkedTemplates.add(definitionVersion);
            }
        }

        return linkedTemplates;
    }

    /**
     * The location type is always QUICK_TEMPLATE; the guid and name come from whichever definition
     * version is passed, which is either a template or one of its links.
     */
    private PublishingError buildError(ItemDefinitionVersion item, final DefinitionVersion originalTemplate, String message, PublishingErrorType type) {
        PublishingError error = new PublishingError(type);
        error.setItemId(item.getId());
        error.setItemName(item.getExternalName());
        error.setMessage(message);
        error.setLocationType(PublishingErrorLocation.QUICK_TEMPLATE);
        error.setLocationIdentifier(originalTemplate.getDefinitionGuid());
        error.setLocationName(originalTemplate.getExternalName());
        return error;
    }
}
