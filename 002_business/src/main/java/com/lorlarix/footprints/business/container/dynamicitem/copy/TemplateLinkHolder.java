/*
 * A mutable holder that keeps four references together: the source item-definition version, the
 * source item, the target item and the quick-template definition version. It checks nothing. Each
 * reference can be set through the full constructor or its setter and read back through its
 * getter, and the no-argument constructor leaves all four null until they are set. Nothing here
 * ties the references to each other, so keeping them consistent is up to the caller.
 */
package com.lorlarix.footprints.business.container.dynamicitem.copy;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.QuickTemplateDefinitionVersion;

/**
 * Helps keep track of relationships between templates and dynamic items.
 *
 */
public class TemplateLinkHolder {
   private ItemDefinitionVersion _fromItemVersion;
   private AggregateDynamicItem _fromItem;
   private AggregateDynamicItem _toItem;
   private QuickTemplateDefinitionVersion _quickTemplate;

   public ItemDefinitionVersion getFromItemVersion() {
      return _fromItemVersion;
   }

   public void setFromItemVersion(ItemDefinitionVersion fromItemVersion) {
      this._fromItemVersion = fromItemVersion;
   }

   public AggregateDynamicItem getFromItem() {
      return _fromItem;
   }

   public void setFromItem(AggregateDynamicItem fromItem) {
      this._fromItem = fromItem;
   }

   public AggregateDynamicItem getToItem() {
      return _toItem;
   }

   public void setToItem(AggregateDynamicItem toItem) {
      this._toItem = toItem;
   }

   public QuickTemplateDefinitionVersion getQuickTemplate() {
      return _quickTemplate;
   }

   public void setQuickTemplate(QuickTemplateDefinitionVersion quickTemplate) {
      this._quickTemplate = quickTemplate;
   }


   // INITIALIZATION
   // --------------------

   public TemplateLinkHolder(ItemDefinitionVersion fromItemVersion, AggregateDynamicItem fromItem, AggregateDynamicItem toItem, QuickTemplateDefinitionVersion quickTemplate) {
      // Arguments are stored exactly as given, and nulls are accepted.
      this._fromItemVersion = fromItemVersion;
      this._fromItem = fromItem;
      this._toItem = toItem;
      this._quickTemplate = quickTemplate;
   }

   /**
    * All four references stay null until their setters are called.
    */
   public TemplateLinkHolder() {
   }
}
