/*
 * Describes a form-style view. Its ViewType and ViewNameType are read as required values, its
 * content is stored per locale through translated values, and link controls hang off it as child
 * definition versions found by type. Views sort by external name with a GUID fallback, always ask
 * for validation, and supply fixed translatable labels for their name and description fields.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.business.settings.ViewConfigurationSettings;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

@SuppressWarnings("unchecked")
public class ViewDefinitionVersion
extends DefinitionVersion
implements Comparable<ViewDefinitionVersion>
{
	private static final long serialVersionUID = -1162736480299529556L;
	/**
	 * The annotation registers the same text as a translatable label, and getExternalNameLabel and
	 * getDescriptionLabel return these constants.
	 */
	@TranslatableSpecification(namespace = TranslationNamespace.TEXT_VALIDATION, element = "Form Name",
			usageType = StringUsageType.LABEL)
	public static final String FORM_EXTERNAL_NAME_LABEL = "Form Name";
	@TranslatableSpecification(namespace = TranslationNamespace.TEXT_VALIDATION, element = "Form Description",
			usageType = StringUsageType.LABEL)
	public static final String FORM_DESCRIPTION_LABEL = "Form Description";
	
	public ViewType getType() {
		return getRequiredValue("viewType", ViewType.class);
	}

	public void setType(final ViewType type) {
		updateValue("viewType", type);
	}

	public ViewNameType getNameType() {
		return getRequiredValue("viewNameType", ViewNameType.class);
	}

	public void setNameType(final ViewNameType nameType) {
		updateValue("viewNameType", nameType);
	}

	/**
	 * The no-argument forms pass no locale code. The overloads taking localeCode read or write the
	 * content for that locale only.
	 */
	public String getContent() {
		return getTranslatedValue("viewContent");
	}
	
	public String getContent(final String localeCode) {
		return getTranslatedValue("viewContent", localeCode);
	}

	public void setContent(final String content) {
		updateTranslatedValue("viewContent", content);
	}

	public void setContent(final String content, final String localeCode) {
		updateTranslatedValue("viewContent", content, localeCode);
	}
	
	@Override
	public Class<ViewConfigurationSettings> getSettingKeyClass() {
		return ViewConfigurationSettings.class;
	}

	public Set<LinkControlDefinitionVersion> findLinkControlDefinitionVersions() {
		return findToDefinitionVersions(LinkControlDefinitionVersion.class);
	}
	
	/**
	 * These private accessors route through the public find and add methods. The setter adds to
	 * the existing link controls rather than replacing them.
	 */
	@SuppressWarnings("unused")
	private Set<LinkControlDefinitionVersion> getLinkControlDefinitionVersions() {
		return findLinkControlDefinitionVersions();
	}
	
	@SuppressWarnings("unused")
	private void setLinkControlDefinitionVersions(final Set<LinkControlDefinitionVersion> linkControlDefinitions) {
		addLinkControlDefinitionVersions(linkControlDefinitions);
	}

	public void addLinkControlDefinitionVersions(final Iterable<LinkControlDefinitionVersion> linkControlVersions) {
		for (final LinkControlDefinitionVersion linkControlVersion : linkControlVersions) {
			addLinkControlDefinitionVersion(linkControlVersion);
		}
	}

	public void addLinkControlDefinitionVersion(final LinkControlDefinitionVersion linkControlVersion) {
		addChildDefinitionVersion(linkControlVersion);
	}
	
	/**
	 * Orders by external name only when both names are non-blank. The comparison is
	 * case-sensitive, so "Zeta" sorts before "alpha". A named view sorts before an unnamed one,
	 * and unnamed views are ordered by GUID.
	 */
	@Override
	public int compareTo(final ViewDefinitionVersion other)
	{
		// When both names are non-blank, plain String order applies, so "Intake" precedes
		// "Triage".
		if (!StringUtils.isBlank(getExternalName())
				&& !StringUtils.isBlank(other.getExternalName())) {
			return getExternalName().compareTo(other.getExternalName());
		} else if (StringUtils.isBlank(getExternalName()) != StringUtils.isBlank(other.getExternalName())) {
			return StringUtils.isBlank(getExternalName()) ? 1 : -1;
		} else {
			final String viewNameErrorMessage = "A view name or its versionGuid must be specified " +
					"in order to be able to sort a view Collection";
			// When both names are blank, GUIDs are required. Validate.notEmpty throws
			// NullPointerException on null and IllegalArgumentException on empty, so sorting a
			// collection that holds such a view fails instead of ordering it.
			Validate.notEmpty(getGuid(), viewNameErrorMessage);
			Validate.notEmpty(other.getGuid(), viewNameErrorMessage);
			return getGuid().compareTo(other.getGuid());
		}
	}

	/**
	 * Always true, so every view version asks for validation regardless of its content.
	 */
	@Override
	public boolean isValidationRequired()
	{
		return true;
	}

	@Override
	public String getExternalNameLabel()
	{
		return FORM_EXTERNAL_NAME_LABEL;
	}

	@Override
	public String getDescriptionLabel()
	{
		return FORM_DESCRIPTION_LABEL;
	}
	
}
