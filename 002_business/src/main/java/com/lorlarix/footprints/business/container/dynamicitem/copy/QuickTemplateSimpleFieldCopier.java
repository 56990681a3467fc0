/*
 * A Spring component whose copy passes straight to SimpleFieldCopier. A quick template's simple
 * field is therefore copied only when its value is non-null and, if it is a string, non-blank.
 */
package com.lorlarix.footprints.business.container.dynamicitem.copy;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;

import org.springframework.stereotype.Component;

@Component
public class QuickTemplateSimpleFieldCopier extends SimpleFieldCopier {

   // INITIALIZATION
   // --------------------

   public QuickTemplateSimpleFieldCopier() {
   }

   /**
    * The result is the superclass's true or false.
    */
   @Override
   public boolean copy(FieldDefinitionVersion fromFieldDefinition, AggregateDynamicItem fromItem, FieldDefinitionVersion toFieldDefinition, AggregateDynamicItem toItem) {
      return super.copy(fromFieldDefinition, fromItem, toFieldDefinition, toItem);
   }
}
