/*
 * Mutable holder for one email send: the recipients as a multimap from application user to
 * addresses, an importance, a template definition id, the item with its definition version, and a
 * send flag. It has no logic; every field stays null, and the flag false, until its setter is
 * called.
 */
package com.lorlarix.footprints.business.rule.operation.action;

import com.google.common.collect.Multimap;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.rule.operation.action.NotificationServiceWrapper;

public class SendEmailData{

    /**
     * One user can map to several addresses; the getter returns this stored multimap itself, so
     * changes made through it change this object.
     */
    private Multimap<ApplicationUser, String> _userEmails;
    private NotificationServiceWrapper.EmailImportance _emailImportance;
    private Long _templateDefinitionId;

    private AggregateDynamicItem _dynamicItem;
    private ItemDefinitionVersion _itemDefinitionVersion;
    /**
     * Defaults to false, so the data is not marked for sending unless setSendEmail(true) is
     * called.
     */
    private boolean _sendEmail;

    public Multimap<ApplicationUser, String> getUserEmails() {
        return _userEmails;
    }

    public void setUserEmails(Multimap<ApplicationUser, String> userEmails) {
        this._userEmails = userEmails;
    }

    public Long getTemplateDefinitionId() {
        return _templateDefinitionId;
    }

    public void setTemplateDefinitionId(Long templateDefinitionId) {
        this._templateDefinitionId = templateDefinitionId;
    }

    public ItemDefinitionVersion getItemDefinitionVersion() {
        return _itemDefinitionVersion;
    }

    public void setItemDefinitionVersion(ItemDefinitionVersion itemDefinitionVersion) {
        this._itemDefinitionVersion = itemDefinitionVersion;
    }

    public boolean isSendEmail() {
        return _sendEmail;
    }

    public void setSendEmail(boolean sendEmail) {
        this._sendEmail = sendEmail;
    }

    public AggregateDynamicItem getDynamicItem() {
        return _dynamicItem;
    }

    public void setDynamicItem(AggregateDynamicItem dynamicItem) {
        this._dynamicItem = dynamicItem;
    }

    public NotificationServiceWrapper.EmailImportance getEmailImportance()
    {
        return _emailImportance;
    }

    public void setEmailImportance(NotificationServiceWrapper.EmailImportance importance)
    {
        this._emailImportance = importance;
    }

}
