/*
 * Ties a holder to one link type through a LINK_TYPE association. It also stores the connected
 * fields and a required direction as named values.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.business.settings.LinkTypeHolderConfigurationSettings;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

public class LinkTypeHolderDefinitionVersion extends DefinitionVersion {

    private static final long serialVersionUID = -4701488934621339152L;

    /**
     * Returns the target id of the first LINK_TYPE association, or null when there is none. If
     * there are several, which one comes first depends on the set's iteration order.
     */
    public Long getLinkTypeDefinitionVersionId()  {
        Set<Association> associations = findAllAssociatedByType(AssociationType.LINK_TYPE);
        if (CollectionUtils.isEmpty(associations)) {
            return null;
        }

        return associations.iterator().next().getToDefinitionVersionId();
    }

    /**
     * Replaces rather than adds. If the current link type already has the given id, the call does
     * nothing; otherwise the old association is removed before the new one is made. A null
     * argument throws once an association exists.
     */
    public void setLinkType(LinkTypeDefinitionVersion linkTypeVersion) {
        Long linkTypeDefinitionVersionId = getLinkTypeDefinitionVersionId();
        if (linkTypeDefinitionVersionId != null) {
            if (linkTypeDefinitionVersionId.equals(linkTypeVersion.getId())) {
                return;
            }

            removeAssociation(linkTypeDefinitionVersionId);
        }

        associateWithDefinitionVersion(linkTypeVersion, AssociationType.LINK_TYPE);
    }

    public String getConnectedFields() {
        return getValue("connectedLinkControlFields", String.class);
    }

    public void setConnectedFields(String connectedFields) {
        updateValue("connectedLinkControlFields", connectedFields);
    }

    public Directionality getDirection() {
        return getRequiredValue("linkDirection", Directionality.class);
    }

    public void setDirection(Directionality direction) {
        updateValue("linkDirection", direction);
    }

    @Override
    public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
        return LinkTypeHolderConfigurationSettings.class;
    }
}
