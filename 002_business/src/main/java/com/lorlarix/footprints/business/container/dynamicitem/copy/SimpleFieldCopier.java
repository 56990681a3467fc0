/*
 * Copies one dynamic field value from a source item to a target item after rejecting any null
 * argument. The value is read under the source field's internal name and written under the target
 * field's internal name, so the two names may differ. The boolean result says whether a write
 * happened: false when the value is null or a blank string, in which case the target keeps its
 * current value. Any other value is written as is, with no conversion between field types.
 */
package com.lorlarix.footprints.business.container.dynamicitem.copy;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Component;

/**
 * Copies simple values from one dynamic item to another.
 * Empty values (null or blank strings) are not copied.
 *
 */
@Component
public class SimpleFieldCopier implements FieldCopier {
   private final static Log LOG = LogFactory.getLog();

   // INITIALIZATION
   // --------------------

   public SimpleFieldCopier() {
   }


   @Override
   public boolean copy(FieldDefinitionVersion fromFieldDefinition, AggregateDynamicItem fromItem, FieldDefinitionVersion toFieldDefinition, AggregateDynamicItem toItem) {
      Validate.notNull(fromFieldDefinition, "fromFieldDefinition cannot be null");
      Validate.notNull(fromItem, "fromItem cannot be null");
      Validate.notNull(toFieldDefinition, "toFieldDefinition cannot be null");
      Validate.notNull(toItem, "toItem cannot be null");

      if ( LOG.isDebugEnabled() ) {
         LOG.debug("copy: fromFieldDefinitionVersionId = {0}, fromItemId = {1}, toFieldDefinitionVersionId = {2}, toItemId = {3}", 
                   fromFieldDefinition.getId(), fromItem.getId(), toFieldDefinition.getId(), toItem.getId());
      }

      Object fromValue = fromItem.getDynamicFieldValue(fromFieldDefinition.getInternalName());

      // Returning before the write means an empty source never clears a target value that is
      // already set.
      if ( isEmpty(fromValue) ) {
         return false;
      }

      toItem.setDynamicFieldValue(toFieldDefinition.getInternalName(), fromValue);
      return true;
   }

   /**
    * Only strings get the blank test, so "  " counts as empty. A non-string value such as Integer
    * 0 or an empty collection counts as present.
    */
   private boolean isEmpty(Object value) {
      if (value instanceof String) {
         return StringUtils.isBlank((String)value);
      }
      return value == null;
   }
}
