/*
 * Replaces a target item's assignments with the assignments passed in, for items built from a
 * quick template. The copy override adds nothing and hands all four arguments straight to the base
 * class. The only behaviour of its own is the copyAssignments override, which checks the target,
 * logs its id and sets a new list of assignments on it.
 */
package com.lorlarix.footprints.business.container.dynamicitem.copy;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.Collection;

import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Component;

/**
 * Copies assignment values from dynamic items to dynamic items coming from a quick template.
 *
 */
@Component
public class QuickTemplateAssignmentFieldCopier extends AssignmentFieldCopier {
   private final static Log LOG = LogFactory.getLog();


   // INITIALIZATION
   // --------------------

   public QuickTemplateAssignmentFieldCopier() {
   }

   /**
    * Passes the call through unchanged, so copying follows AssignmentFieldCopier exactly.
    */
   @Override
   public boolean copy(FieldDefinitionVersion fromFieldDefinition, AggregateDynamicItem fromItem, FieldDefinitionVersion toFieldDefinition, AggregateDynamicItem toItem) {
      return super.copy(fromFieldDefinition, fromItem, toFieldDefinition, toItem);
   }

   @Override
   protected void copyAssignments(AggregateDynamicItem toItem, Collection<Assignment> sourceAssignments) {
      Validate.notNull(toItem, "toItem cannot be null");

      // The check skips building the concatenated message when debug logging is off.
      if ( LOG.isDebugEnabled() ) {
         LOG.debug("copyAssignments: toItemId = " + toItem.getId());
      }
      // Any assignments already on toItem are replaced, not merged. A null sourceAssignments makes
      // Guava's newArrayList throw NullPointerException.
      toItem.setAssignments(Lists.newArrayList(sourceAssignments));
   }

}
