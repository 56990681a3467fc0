/*
 * A Spring component for quick-template multi-option fields. Its copy override passes all four
 * arguments straight to MultiOptionFieldCopier.
 */
package com.lorlarix.footprints.business.container.dynamicitem.copy;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;

import org.springframework.stereotype.Component;

@Component
public class QuickTemplateMultiOptionFieldCopier extends MultiOptionFieldCopier {

   // INITIALIZATION
   // --------------------

   public QuickTemplateMultiOptionFieldCopier() {
   }

   /**
    * Adds no behaviour of its own.
    */
   @Override
   public boolean copy(FieldDefinitionVersion fromFieldDefinition, AggregateDynamicItem fromItem, FieldDefinitionVersion toFieldDefinition, AggregateDynamicItem toItem) {
      return super.copy(fromFieldDefinition, fromItem, toFieldDefinition, toItem);
   }

}
