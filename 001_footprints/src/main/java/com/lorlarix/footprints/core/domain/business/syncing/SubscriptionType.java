/*
 * Maps each subscription kind to a folder name string. APPOINTMENTS is the only constant.
 */
package com.lorlarix.footprints.core.domain.business.syncing;

import org.apache.commons.lang3.Validate;

public enum SubscriptionType {
   APPOINTMENTS("calendar");
   
   private String _folder;
   
   SubscriptionType(String folder) {
      // A null folder throws NullPointerException when the enum is initialised.
      Validate.notNull(folder);
      _folder = folder;
   }
   
   public String getFolder() {
      return _folder;
   }
}
