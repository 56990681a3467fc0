/*
 * Wraps a link control's definition version. Its link type holders are kept as child definition
 * versions, and its grid field list is kept as a stored string value.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.business.settings.LinkControlConfigurationSettings;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurationSettingsSpecification;

import java.util.Set;

/**
 * Definition version of a Link Control, holding its link type holders and grid fields.
 *
 */
public class LinkControlDefinitionVersion extends DefinitionVersion {

    private static final long serialVersionUID = 5926269477869921279L;

    /**
     * Read back through findToDefinitionVersions filtered to LinkTypeHolderDefinitionVersion, not
     * from a field of this class.
     */
    public Set<LinkTypeHolderDefinitionVersion> getLinkTypeHolderDefinitionVersions() {
        return findToDefinitionVersions(LinkTypeHolderDefinitionVersion.class);
    }

    /**
     * Only adds: it forwards to addLinkTypeHolderDefinitionVersions and removes nothing itself. A
     * null set throws NullPointerException in that loop.
     */
    public void setLinkTypeHolderDefinitionVersions(Set<LinkTypeHolderDefinitionVersion> linkTypeHolderDefinitionVersions) {
        addLinkTypeHolderDefinitionVersions(linkTypeHolderDefinitionVersions);
    }

    public void addLinkTypeHolderDefinitionVersion(LinkTypeHolderDefinitionVersion linkTypeHolderDefinitionVersion) {
        addChildDefinitionVersion(linkTypeHolderDefinitionVersion);
    }

    public void addLinkTypeHolderDefinitionVersions(Iterable<LinkTypeHolderDefinitionVersion> linkTypeHolderDefinitionVersions) {
        for (LinkTypeHolderDefinitionVersion linkTypeHolderDefinitionVersion : linkTypeHolderDefinitionVersions) {
            addLinkTypeHolderDefinitionVersion(linkTypeHolderDefinitionVersion);
        }
    }

    public String getGridFields() {
        return getValue("gridFields", String.class);
    }

    public void setGridFields(String gridFields) {
        updateValue("gridFields", gridFields);
    }

    @Override
    public Class<? extends ConfigurationSettingsSpecification> getSettingKeyClass() {
        return LinkControlConfigurationSettings.class;
    }

    /**
     * The item definition version containing this LinkControlDefinitionVersion's control.
     */
    public ItemDefinitionVersion getParentItemDefinitionVersion() {
        // Walks two parent links up and casts the result. A missing direct parent throws
        // NullPointerException, and a grandparent of another type throws ClassCastException.
        return (ItemDefinitionVersion) getParentDefinitionVersion().getParentDefinitionVersion();
    }
}
