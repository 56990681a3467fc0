/*
 * Field processor for fields that hold a quick template definition id. Reading such a field gives
 * the template's display path rather than the raw id. Writing and copying are inherited from
 * SimpleFieldProcessor; only getStringFieldValue is overridden.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.QuickTemplateDefinitionVersion;
import com.lorlarix.footprints.core.rule.AggregateDynamicItemRuleContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("quickTemplateFieldProcessor")
public class QuickTemplateFieldProcessor extends SimpleFieldProcessor {
    private static final String SEPARATOR = " > ";

    @Autowired
    private ContainerDefinitionService _containerDefinitionService;

    @Override
    public String getStringFieldValue(AggregateDynamicItemRuleContext context, String fieldInternalName) {
        final AggregateDynamicItem newDynamicItem = context.getNewDynamicItem();
        context.getItemDefinitionVersion().findFieldByInternalName(fieldInternalName);
        final Object fieldValue = newDynamicItem.getDynamicFieldValue(fieldInternalName);

        // The stored value must be a String holding a decimal id; another type or non-numeric text
        // throws ClassCastException or NumberFormatException. Only the ACTIVE version of the
        // template is looked up.
        if (fieldValue != null) {
            final QuickTemplateDefinitionVersion templateDefinitionVersion = this._containerDefinitionService
                .getDefinitionVersionByDefinitionIdAndStatus(
                    Long.parseLong((String)fieldValue), QuickTemplateDefinitionVersion.class, DefinitionVersionStatus.ACTIVE
                );
            StringBuilder result = new StringBuilder();
            result.append(templateDefinitionVersion.getExternalName());

            // Each parent name is inserted at the front, so the path runs root first. Example:
            // template Reset under Password under IT gives "IT > Password > Reset".
            for (DefinitionVersion parent = templateDefinitionVersion.getParentDefinitionVersion(); parent != null; parent = parent.getParentDefinitionVersion()) {
                result.insert(0, SEPARATOR);
                result.insert(0, parent.getExternalName());
            }

            return result.toString();
        } else {
            // A missing value gives an empty string, matching the other processors.
            return "";
        }
    }
}
