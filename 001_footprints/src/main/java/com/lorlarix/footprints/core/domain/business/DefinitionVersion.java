/*
 * Abstract base for a versioned configuration entity. Each instance carries an id, a version name,
 * a status and a guid, points at a shared Definition for its internal name and definition guid,
 * and keeps its external name, description and other settings as configuration values through
 * ConfigurableEntity. Versions form a parent/child graph of DefinitionRelation objects;
 * addChildDefinitionVersion registers each relation in the parent's to-set and the child's
 * from-set, and the finder, parent-walk and path methods read those sets. Associations are a
 * separate, one-sided set of links held as ids. Only annotated members are mapped to XML, children
 * through getToDefinitionVersionRelations and settings through a private getter and setter pair,
 * and equality uses only the guid and the Definition.
 */
package com.lorlarix.footprints.core.domain.business;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlarix.footprints.core.audittrail.NotAuditable;
import com.lorlarix.footprints.core.domain.business.analytics.AnalyticsDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.CannedReportDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.ItemStatusLifecycleDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.ReportGroupDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.ReportParameterDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.ReportPropertyDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.ReportSqlChunkDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleActionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleArgumentDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleArgumentValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleConditionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleOrderableDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.VotingMetadataDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationOwnerType;
import com.lorlarix.footprints.core.domain.core.ConfigurationSetting;
import com.lorlarix.footprints.core.domain.core.ConfigurationSettingValue;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.systemconfiguration.ConfigurableEntity;
import com.lorlarix.footprints.core.translation.Translatable;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.springframework.util.CollectionUtils;

/**
 * Represents a version of a {@link Definition}.
 */
@NotAuditable
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "definitionVersion")
@XmlSeeAlso({AnalyticsDefinitionVersion.class, CannedReportDefinitionVersion.class,
             CategoryTreeNodeDefinitionVersion.class, ContainerDefinitionVersion.class,
             ExternalDataSourceDefinitionVersion.class, ExternalDBConnectionDefinitionVersion.class,
             ExternalMappingDefinitionVersion.class, ExternalMappingFieldDefinitionVersion.class,
             ExternalWebSourceDefinitionVersion.class, FieldDefinitionVersion.class,
             ItemDefinitionVersion.class, ItemStatusLifecycleDefinitionVersion.class,
             LabelDefinitionVersion.class, LdapConnectionDefinitionVersion.class,
             LinkControlDefinitionVersion.class, LinkTypeHolderDefinitionVersion.class,
             NotificationTemplateDefinitionVersion.class, RelationshipDefinitionVersion.class,
             ReportGroupDefinitionVersion.class, ReportParameterDefinitionVersion.class,
             ReportPropertyDefinitionVersion.class, ReportSqlChunkDefinitionVersion.class,
             RuleActionDefinitionVersion.class, RuleArgumentDefinitionVersion.class,
             RuleArgumentValueDefinitionVersion.class, RuleConditionDefinitionVersion.class,
             RuleDefinitionVersion.class, RuleOrderableDefinitionVersion.class,
             SalesforceConnectionDefinitionVersion.class, ShareGroupDefinitionVersion.class,
             SystemManufacturerDefinitionVersion.class,QuickTemplateDefinitionVersion.class,
			 QuickTemplateValueDefinitionVersion.class,QuickTemplateLinkDefinitionVersion.class,
             TenantPartitionDefinitionVersion.class, TimeTrackingDefinitionVersion.class,
             ValueDefinitionVersion.class, ViewDefinitionVersion.class,
             VotingMetadataDefinitionVersion.class, WorkflowDefinitionVersion.class})
public abstract class DefinitionVersion extends ConfigurableEntity implements Translatable {

	/**
	 * Gets the definition id from the object.
	 */
	public static final Function<DefinitionVersion, Long> DEFINITION_TO_DEFINITION_ID = new Function<DefinitionVersion, Long>() {
		// Null input yields 0L rather than null. Otherwise the id comes from the owning
		// Definition, which is dereferenced directly, so the version must have its definition set.
		@Override
		public Long apply(final DefinitionVersion from) {
			// Check for null
			if (from != null) {
				return from.getDefinition().getId();
			}
			return 0L;
		}
	};
	/**
	 * Gets the definition version id from the object.
	 */
	public static final Function<DefinitionVersion, Long> DEFINITION_VERSION_TO_ID = new Function<DefinitionVersion, Long>() {
		// Same null-to-0L convention as above, but returns the version's own id, which may itself
		// be null for a version whose id has not been set.
		@Override
		public Long apply(final DefinitionVersion from) {
			// Check for null
			if (from != null) {
				return from.getId();
			}
			return 0L;
		}
	};
	private static final long serialVersionUID = 1L;
	private static final Log LOG = LogFactory.getLog();
	// Each query key below is DefinitionVersion. followed by an operation name. The string, not
	// the constant name, is what must match wherever the key is registered or looked up, and some
	// values differ from their constant names: FIND_DEFINITION_VERSION_BY_ID maps to
	// getDefinitionVersionById.
	public static final String FIND_ALL_ACTIVE_DEFINITIONS = "DefinitionVersion.findAllActiveDefinitions";
	public static final String FIND_ID_OF_DEFINITION_VERSIONS_BY_TYPE_AND_STATUS = "DefinitionVersion.findIdOfDefinitionVersionsByTypeAndStatus";
	public static final String FIND_DEFINITIONS_BY_TYPE_AND_STATUS = "DefinitionVersion.findDefinitionsByTypeAndStatus";
	public static final String FIND_DEFINITION_VERSIONS_BY_TYPE_AND_SUBTYPE_AND_STATUS = "DefinitionVersion.findDefinitionVersionsByTypeAndSubtypeAndStatus";
	public static final String FIND_ID_OF_DEFINITION_VERSIONS_BY_TYPE_AND_SUBTYPE_AND_STATUS = "DefinitionVersion.findIdOfDefinitionVersionsByTypeAndSubtypeAndStatus";
	public static final String FIND_DEFINITION_ID_BY_TYPE_AND_SUBTYPE_AND_STATUS = "DefinitionVersion.findDefinitionsIdByTypeAndSubtypeAndStatus";
	public static final String COUNT_DEFINITIONS_BY_TYPE_AND_SUBTYPE_AND_STATUS = "DefinitionVersion.countDefinitionsByTypeAndSubtypeAndStatus";
	public static final String FIND_CHILD_DEFINITIONS_ID_BY_TYPE_AND_SUBTYPE_AND_STATUS_AND_PARENT_DEFINITION_VERSION_ID = "DefinitionVersion.findChildDefinitionsIdByTypeAndSubtypeAndStatusAndParentId";
	public static final String FIND_PARENT_DEFINITION_VERSION_BY_CHILD_DEFINITION_VERSION_ID = "DefinitionVersion.findParentDefinitionVersionByChildDefinitionVersionId";
	public static final String COUNT_DEFINITIONS_BY_TYPE_AND_STATUS = "DefinitionVersion.countDefinitionsByTypeAndStatus";
	public static final String FIND_DEFINITION_VERSION_BY_DEFINITION_ID_AND_STATUS = "DefinitionVersion.findDefinitionVersionByDefinitionIdAndStatus";
	public static final String FIND_ID_OF_DEFINITION_VERSION_BY_DEFINITION_ID_AND_STATUS = "DefinitionVersion.findIdOfDefinitionVersionByDefinitionIdAndStatus";
	public static final String COUNT_DEFINITION_VERSION_BY_DEFINITION_ID_AND_STATUS = "DefinitionVersion.countDefinitionVersionByDefinitionIdAndStatus";
	public static final String FIND_DEFINITION_VERSIONS_BY_DEFINITION_IDS_AND_STATUS = "DefinitionVersion.findDefinitionVersionsByDefinitionIdsAndStatus";
	public static final String FIND_DEFINITION_VERSIONS_BY_IDS_AND_STATUS = "DefinitionVersion.findDefinitionVersionsByIdsAndStatus";
	public static final String FIND_DEFINITION_VERSIONS_BY_IDS = "DefinitionVersion.findDefinitionVersionsByIds";
	public static final String FIND_DEFINITION_VERSION_BY_NAME_AND_STATUS = "DefinitionVersion.getDefinitionVersionByNameAndStatus";
	public static final String FIND_DEFINITION_VERSION_BY_ID = "DefinitionVersion.getDefinitionVersionById";
	public static final String FIND_DEFINITION_VERSION_BY_DEFINITION_GUID = "DefinitionVersion.findDefinitionVersionByDefinitionGuid";
	public static final String FIND_DEFINITION_VERSION_BY_GUID = "DefinitionVersion.findDefinitionVersionByGuid";
	public static final String COUNT_OF_CONFIGURATION_SETTING_VALUES_BY_CONFIGURATION_SETTING_CONSTANT = "DefinitionVersion.countOfConfigurationSettingValuesByConfigurationSettingConstant";
	public static final String COUNT_DEFINITION_VERSIONS_BY_SETTING_AND_ID = "DefinitionVersion.countDefinitionVersionsByConfigurationSettingAndId";
	public static final String FIND_ALL_DEFINITION_IDS_BY_TYPE_AND_STATUS = "DefinitionVersion.findAllDefinitionIdsByTypeAndStatus";
	// Separator that getPathToSearch writes between path segments, with a leading space added
	// there.
	public static final String PATH_SEPARATOR = ">";
	// Default label for the external name, annotated as a translatable label in the
	// TEXT_VALIDATION namespace. getExternalNameLabel returns it unless a subclass overrides that
	// getter.
	@TranslatableSpecification(namespace = TranslationNamespace.TEXT_VALIDATION, element = "Name", usageType = StringUsageType.LABEL)
	public static final String DEFAULT_EXTERNAL_NAME_LABEL = "Name";
	// Default description label, returned by getDescriptionLabel, with the same translation
	// annotation as the name label.
	@TranslatableSpecification(namespace = TranslationNamespace.TEXT_VALIDATION, element = "Description", usageType = StringUsageType.LABEL)
	public static final String DEFAULT_DESCRIPTION_LABEL = "Description";
	// Maps a relation to its parent (from) end; a null relation maps to null. findAllParents
	// applies it to the from-set.
	protected static final Function<DefinitionRelation, DefinitionVersion> DEFINITIONRELATION_TO_DEFINITIONVERSION_FROM = new Function<DefinitionRelation, DefinitionVersion>() {
		@Override
		public DefinitionVersion apply(final DefinitionRelation relation) {
			if (relation != null) {
				return relation.getFromDefinitionVersion();
			}
			return null;
		}
	};
	// Mirror of the function above for the child (to) end; findAllChildren applies it to the
	// to-set.
	protected static final Function<DefinitionRelation, DefinitionVersion> DEFINITIONRELATION_TO_DEFINITIONVERSION_TO = new Function<DefinitionRelation, DefinitionVersion>() {
		@Override
		public DefinitionVersion apply(final DefinitionRelation relation) {
			if (relation != null) {
				return relation.getToDefinitionVersion();
			}
			return null;
		}
	};
    // Setting keys that getConfigurationValues leaves out of the XML and whose failures
    // setConfigurationValues ignores on import. The list is fixed-size from Arrays.asList, and
    // contains() scans its nine entries in turn.
    private static final Collection<String> KEYS_TO_SKIP = Arrays.asList(new String[]{"itemSchemaName",
                                                                               "containerSchemaName", "createdOn",
																			   "createdBy", "updatedOn", "updatedBy",
                                                                               "ruleUpdatedOn", "ruleUpdatedBy",
                                                                               "publishingGuid"});
	// copy() carries the identifier over unchanged. Associations record it as their from id at the
	// moment they are created, and getOwnerId reports it as the configuration owner.
	private Long _id;
	private String _versionName;
	private DefinitionVersionStatus _definitionVersionStatus;
	// Together with _definition, the only input to equals and hashCode.
	private String _guid;
	// Shared Definition. The internal name and the definition guid are read from it and written
	// through to it.
	private Definition _definition;
	// Relations in which this version is the parent. addChildDefinitionVersion adds each new
	// relation here and to the child's _fromDefinitionRelations, so both sets hold the same
	// object.
	private Set<DefinitionRelation> _toDefinitionRelations = new HashSet<DefinitionRelation>();
	// Relations in which this version is the child; the parent's addChildDefinitionVersion adds
	// entries here.
	private Set<DefinitionRelation> _fromDefinitionRelations = new HashSet<DefinitionRelation>();
	// XML-facing set of child versions. getToDefinitionVersionRelations adds to it from
	// _toDefinitionRelations, and the setter replaces it when XML is read.
	private Set<DefinitionVersion> _toDefinitionVersionRelations = new HashSet<DefinitionVersion>();
	// Links to other versions held as ids; unlike relations, they are recorded only on this side.
	private Set<Association> _associations = new HashSet<Association>();

	@Override
	public Long getId() {
		return _id;
	}

	public void setId(Long id) {
		_id = id;
	}

	// With XmlAccessType.NONE, only members that carry a JAXB annotation like this one are mapped
	// to XML.
	@XmlElement	public String getVersionName() {
		return _versionName;
	}

	public void setVersionName(String versionName) {
		_versionName = versionName;
	}

	public DefinitionVersionStatus getDefinitionVersionStatus() {
		return _definitionVersionStatus;
	}

	public void setDefinitionVersionStatus(
			DefinitionVersionStatus definitionVersionStatus) {
		_definitionVersionStatus = definitionVersionStatus;
	}

	// The whole Definition is marshalled as a nested element, not just a reference to it.
	@XmlElement public Definition getDefinition() {
		return _definition;
	}

	public void setDefinition(Definition definition) {
		this._definition = definition;
	}

    // Written as an XML attribute rather than as an element.
    @XmlAttribute
    public String getGuid() {
        return _guid;
    }

    public void setGuid(String versionGuid) {
        _guid = versionGuid;
    }

	// The definition guid belongs to the Definition, not to this version; the result is null when
	// no definition is set.
	public String getDefinitionGuid() {
		Definition definition = getDefinition();
		if (definition != null) {
            return definition.getGuid();
        }
        return null;
	}

	// Writes through to the Definition, so any version holding the same Definition object, such as
	// one made by copy(), sees the new guid. Nothing happens when no definition is set.
	public void setDefinitionGuid(String guid) {
		Definition definition = getDefinition();
		if (definition != null) {
            definition.setGuid(guid);
        }
	}

	// Returns the live set. Adding to it directly skips the matching entry in the child's from-set
	// that addChildDefinitionVersion would create.
	public Set<DefinitionRelation> getToDefinitionRelations() {
		return _toDefinitionRelations;
	}

	public void setToDefinitionRelations(
			Set<DefinitionRelation> toDefinitionRelations) {
	    _toDefinitionRelations = toDefinitionRelations;
	}

	/**
	 * @return The set of DefinitionVersions created based on the DefinitionRelations
	 */
	@XmlElement(name = "definitionVersion")
	public Set<DefinitionVersion> getToDefinitionVersionRelations() {
        // The returned set is the field itself. Each call adds the non-transient child of every
        // current relation and never clears the set, so it also keeps entries put there by the
        // setter or by earlier calls. A child whose runtime class carries @XmlTransient is left
        // out, so it is not marshalled under this version.
        for (DefinitionRelation relation : _toDefinitionRelations) {
            // Children whose class is marked @XmlTransient are not exported
            DefinitionVersion toDefinitionVersion = relation.getToDefinitionVersion();
            // getClass() gives the runtime subclass, so the annotation is looked up on that
            // concrete class, not on DefinitionVersion.
            final XmlTransient annotation 
                = toDefinitionVersion.getClass().getAnnotation(XmlTransient.class);
            if (annotation != null) {
                continue;
            }
            _toDefinitionVersionRelations.add(toDefinitionVersion);
		}
		return _toDefinitionVersionRelations;
	}

	// JAXB pairs this setter with the annotated getter and fills the set from the nested
	// definitionVersion elements when XML is read. No relations are created here;
	// prepareRelationsRecursive builds them from this set.
	public void setToDefinitionVersionRelations(Set<DefinitionVersion> toDefinitionVersionRelations) {
        _toDefinitionVersionRelations = toDefinitionVersionRelations;
	}

	/**
	 * Prepare all relations for current definition versions, walking the whole object graph.
	 *
	 * The child of each level is treated as the parent of the next one.
	 */
	public void prepareRelationsRecursive(final Set<DefinitionVersion> toDefinitionVersionRelations) {
		// Each element gets a HIERARCHY relation from this version, then the method recurses into
		// that element with the set its own getter returns. Example: after reading XML in which A
		// lists {B} and B lists {C},
		// A.prepareRelationsRecursive(A.getToDefinitionVersionRelations()) creates A to B, then B
		// to C. addChildDefinitionVersion adds only to _toDefinitionRelations and the child's
		// from-set, so the set being iterated is not modified.
		for (DefinitionVersion definitionVersion : toDefinitionVersionRelations) {
			this.addChildDefinitionVersion(definitionVersion);
			// If it has relations, call the method with its relation as parameter to create its relations recursively
			if(!definitionVersion.getToDefinitionVersionRelations().isEmpty()) {
				definitionVersion.prepareRelationsRecursive(definitionVersion.getToDefinitionVersionRelations());
			}
		}
	}

	public Set<DefinitionRelation> getFromDefinitionRelations() {
		return this._fromDefinitionRelations;
	}

	public void setFromDefinitionRelations(Set<DefinitionRelation> fromDefinitionRelations) {
        this._fromDefinitionRelations = fromDefinitionRelations;
	}

	// Clears only this side. Each former child keeps the relation in its own from-set, so
	// findFromDefinitionVersions on that child still reaches this version.
	public void removeToDefinitionRelations() {
		_toDefinitionRelations.clear();
	}

	// Likewise clears only this side; the parents' to-sets keep their entries.
	public void removeFromDefinitionRelations() {
		_fromDefinitionRelations.clear();
	}

	// The internal name lives on the Definition; the result is null when no definition is set.
	public String getInternalName() {
		Definition definition = getDefinition();
		if (definition == null) return null;
			
		return definition.getName();
	}

	// Writes through to the shared Definition and is ignored when none is set.
	public void setInternalName(String internalName) {
		Definition definition = getDefinition();
		if (definition != null) {
			definition.setName(internalName);
		}
	}

	// The external name is a configuration value under the key externalName, read as a String
	// through ConfigurableEntity.getValue. getPathToSearch uses it for each path segment.
	public String getExternalName() {
		return getValue("externalName", String.class);
	}

	public void setExternalName(String externalName) {
		updateValue("externalName", externalName);
	}

	// The description is stored the same way, under the key description.
	public String getDescription() {
		return getValue("description", String.class);
	}

	public void setDescription(String description) {
		updateValue("description", description);
	}

	/**
	 * Add a child to this definition version.
	 *
	 * @param definitionVersions the child definition versions to add
	 */
	public <T extends DefinitionVersion> void addChildDefinitionVersion(T ... definitionVersions) {
        // Each argument gets its own HIERARCHY relation; a call with no arguments adds nothing.
        for (T definitionVersion : definitionVersions) {
		    addChildDefinitionVersion(definitionVersion, DefinitionRelationType.HIERARCHY);
		}
	}

	/**
	 * Add an association this definition version.
	 *
	 * @param definitionVersion the definition version to associate
	 * @param associationType The AssociationType of this Association
	 */
	public <T extends DefinitionVersion> void associateWithDefinitionVersion(T definitionVersion, AssociationType associationType) {
	    // The from id is read from getId() now, so a version whose id is still null records null
	    // as the source of the association.
	    final Association association = new Association();
	    // Associations refer to definition versions by id
        association.setFromDefinitionVersionId(getId());
        association.setToDefinitionVersionId(definitionVersion.getId());
        association.setAssociationType(associationType);
        // Only this version's set changes; the target version is not touched.
        _associations.add(association);
	}

	/**
	 * Copy the data of the given association into a new association object and
	 * bind it to this definition version.
	 *
	 * @param originalAssociation the association whose target and type are copied
	 */
	public void addAssociation(final Association originalAssociation) {
        // Only the target id and the type are taken. The source becomes this version's id, so an
        // association copied from another version is rebound here.
        final Association association = new Association();
        association.setFromDefinitionVersionId(getId());
        association.setToDefinitionVersionId(originalAssociation.getToDefinitionVersionId());
        association.setAssociationType(originalAssociation.getAssociationType());
        _associations.add(association);
    }

    /**
     * Add an association this definition version.
     *
     * @param toDefinitionVersionId the definition version to associate
     * @param associationType The AssociationType of this Association
     */
    public void addAssociation(Long toDefinitionVersionId, AssociationType associationType) {
        // Same as above, but the target is given directly as an id and is not checked against any
        // loaded version.
        final Association association = new Association();
        association.setFromDefinitionVersionId(getId());
        association.setToDefinitionVersionId(toDefinitionVersionId);
        association.setAssociationType(associationType);
        _associations.add(association);
    }

	public Set<Association> getAssociations() {
		return _associations;
	}

	public void setAssociations(Set<Association> associations) {
		_associations = associations;
	}

	/**
	 * Remove association with defined linked DefinitionVersion from current
	 * set of associations.
	 *
	 * @param association the association to remove
	 */
	public void removeAssociation(Association association) {
		// Removal is done by the target definition version id, not by object identity
		removeAssociation(association.getToDefinitionVersionId());
	}

	// Both removeAssociation overloads end here. Every association whose target id equals the
	// argument is removed, whatever its type, and Iterator.remove lets the set shrink during the
	// loop. Example: targets 5 (type X), 5 (type Y) and 7 with argument 5 leave only the
	// association to 7. Each stored target id has equals called on it, so a stored null target id
	// throws NullPointerException.
	public void removeAssociation(Long definitionVersionId) {
		// Remove every association pointing to the given definition version
		for (Iterator<Association> i = _associations.iterator(); i.hasNext(); ) {
			final Association association = i.next();
			if (association.getToDefinitionVersionId().equals(definitionVersionId)) {
				i.remove();
			}
		}
	}

	// Replaces this side's children with a single HIERARCHY relation to the given version. The
	// former children's from-sets are not cleared.
	protected <T extends DefinitionVersion> void setRelatedDefinitionVersion(T definitionVersion) {
		removeToDefinitionRelations();
		addChildDefinitionVersion(definitionVersion);
	}

	// Matching uses exact runtime class equality, so instances of a subclass of memberClass are
	// not found. Results collapse by DefinitionVersion.equals, so two children with the same guid
	// and Definition count once.
	public <T extends DefinitionVersion> Set<T> findToDefinitionVersions(Class<T> memberClass) {
        Validate.notNull(memberClass);
        final Set<T> foundMembers = new HashSet<T>();
        for (DefinitionRelation relation : _toDefinitionRelations) {
            if (relation.getToDefinitionVersion().getClass().equals(memberClass)) {
				@SuppressWarnings("unchecked")
				T childDefinitionVersion = (T) relation.getToDefinitionVersion();
                foundMembers.add(childDefinitionVersion);
			}
		}

		return foundMembers;
	}

	/**
	 * Find child definition for the assigned definition version with specified class
	 * This method will return only singular component. Use <code>findToDefinitionVersions(Class<T>)</code>
	 * to include definition collections
	 */
	protected <T extends DefinitionVersion> T findToDefinitionVersion(Class<T> memberClass) {
		// No match gives null. Two or more matches fail Validate.isTrue with
		// IllegalArgumentException, so a caller that gets a result knows it is the only child of
		// that class.
		Set<T> found = findToDefinitionVersions(memberClass);
		if (CollectionUtils.isEmpty(found)) return null;
		Validate.isTrue(found.size() == 1, "There must be only one " + memberClass.getSimpleName() + " in the Hierarchical relation with a " + getClass().getSimpleName());
		return found.iterator().next();
	}

	// Mirror of findToDefinitionVersions over the from-set, again matching the exact class.
	public <T extends DefinitionVersion> Set<T> findFromDefinitionVersions(Class<T> memberClass) {
        Validate.notNull(memberClass);

		Set<T> foundMembers = new HashSet<T>();
		for (DefinitionRelation relation : _fromDefinitionRelations) {
			if (relation.getFromDefinitionVersion().getClass().equals(memberClass)) {
				@SuppressWarnings("unchecked")
				T childDefinitionVersion = (T) relation.getFromDefinitionVersion();
                foundMembers.add(childDefinitionVersion);
			}
		}

		return foundMembers;
	}

	/**
	 * Find a parent for the assigned definition version with specified class
	 * This method will return only a singular parent. Use <code>findFromDefinitionVersions(Class<T>)</code>
	 * to include definition collections
	 */
	public <T extends DefinitionVersion> T findFromDefinitionVersion(Class<T> memberClass) {
		// Same contract as findToDefinitionVersion: null when there is none,
		// IllegalArgumentException when there is more than one parent of that class.
		Set<T> found = findFromDefinitionVersions(memberClass);
		if (CollectionUtils.isEmpty(found)) return null;
		Validate.isTrue(found.size() == 1, "There must be only one " + memberClass.getSimpleName() + " in the Hierarchical relation with a " + getClass().getSimpleName());
		return found.iterator().next();
	}


    /**
	 * Find parents whose own parent's definition has the given subtype
	 * @param subtype definition subtype to search for
	 * @return - collections of definition version (parent nodes)
	 * */
	public Set<DefinitionVersion> findFromDefinitionVersions(DefinitionSubtype subtype) {
        // Looks two levels up. A direct parent P is included when any of P's own parents has a
        // Definition whose subtype name equals the name of subtype. Example: this version sits
        // under P, and P under G, whose subtype is named X; a call with a subtype named X returns
        // {P}. Subtypes are compared by name, and grandparents whose definition has no subtype are
        // skipped.
        Validate.notNull(subtype);
        Set<DefinitionVersion> result = Sets.newHashSet();

        for (DefinitionRelation fromRelation : _fromDefinitionRelations) {
            DefinitionVersion fromDefinitionVersion = fromRelation.getFromDefinitionVersion();
            Set<DefinitionRelation> hierarchyDefinitionRelations =
                    fromDefinitionVersion.getFromDefinitionRelations();
            for (DefinitionRelation fromHierarchyRelation : hierarchyDefinitionRelations) {
                DefinitionVersion fromHierarchyDefinitionVersion = fromHierarchyRelation.getFromDefinitionVersion();
                Definition fromHierarchyDefinition = fromHierarchyDefinitionVersion.getDefinition();
                if (fromHierarchyDefinition.getDefinitionSubtype() != null &&
                        fromHierarchyDefinition.getDefinitionSubtype().getName().equals(subtype.getName())) {
                    result.add(fromDefinitionVersion);
                }
            }
        }
        return result;
    }
	// Parents are taken from the from-set and copied into a new set, so changes to the result do
	// not touch the relations.
	public Set<DefinitionVersion> findAllParents() {
        return Sets.newHashSet(Collections2.transform(_fromDefinitionRelations, DEFINITIONRELATION_TO_DEFINITIONVERSION_FROM));
    }

    // Sets.filter returns a live view of the current _associations set, not a copy, so later
    // changes show through. Adding an association of another type through the view throws
    // IllegalArgumentException. Replacing the field with setAssociations does not change a view
    // that already exists.
    public Set<Association> findAllAssociatedByType(final AssociationType associationType) {
        return Sets.filter(_associations, new Predicate<Association>() {

            @Override
            public boolean apply(final Association association) {
                if (association != null) {
                    return association.getAssociationType().equals(associationType);
                }
                    
                return false;
            }
        });
    }

    // Returns this version if it is a container, otherwise the first container found by climbing
    // parents.
    public ContainerDefinitionVersion getContainerDefinitionVersion() {
       return getParentContainerDefinitionVersion(this);
    }

	// Zero or one parent is allowed: none gives null, and two or more fail Validate.isTrue with
	// IllegalArgumentException. The cast to T is unchecked, so a wrong T shows up as a
	// ClassCastException at the caller's assignment.
	public <T extends DefinitionVersion> T getParentDefinitionVersion() {
		int size = this._fromDefinitionRelations.size();
		Validate.isTrue(size <= 1);
		T parentDefinitionVersion = null;
		for (DefinitionRelation definitionRelation : _fromDefinitionRelations) {
			parentDefinitionVersion = (T) definitionRelation.getFromDefinitionVersion();
		}
		return parentDefinitionVersion;
	}

	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.core.systemconfiguration.ConfigurableEntity#getOwnerType()
	 */
	@Override
	public ConfigurationOwnerType getOwnerType() {
		// Configuration values of every version are filed under the DEFINITION owner type, the
		// BUSINESS_DEFINITION category and the BUSINESS area, with this version's id as the owner
		// id.
		return ConfigurationOwnerType.DEFINITION;
	}

	public void remove() {
		// Remove myself from all relations I'm involved in.
		List<DefinitionRelation> toRelations = Lists.newArrayList(_toDefinitionRelations);
		// Both loops iterate over snapshot copies, so relation.remove() can change the live sets
		// without breaking them. To-relations are handled before from-relations.
		for (DefinitionRelation relation : toRelations) {
			relation.remove();
		}
		List<DefinitionRelation> fromRelations = Lists.newArrayList(_fromDefinitionRelations);
		for (DefinitionRelation relation : fromRelations) {
			relation.remove();
		}
	}

	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.core.systemconfiguration.ConfigurableEntity#getCategory()
	 */
	@Override
	public ConfigurationCategoryType getCategory() {
		return ConfigurationCategoryType.BUSINESS_DEFINITION;
	}

	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.core.systemconfiguration.ConfigurableEntity#getArea()
	 */
	@Override
	public ConfigurationAreaType getArea() {
		return ConfigurationAreaType.BUSINESS;
	}

	/* (non-Javadoc)
	 * @see com.lorlarix.footprints.core.systemconfiguration.ConfigurableEntity#getOwnerId()
	 */
	@Override
	public Long getOwnerId() {
		return this.getId();
	}

	/**
	 * Duplicate this definition version without hierarchy.
	 */
	public DefinitionVersion copy() {
		// The new instance comes from the definition type's instantiate() and gets the same id,
		// guid, version name, status and Definition object, so it equals this version whenever
		// instantiate() returns the same class. Settings are handed over through
		// setConfigurationSettingValues. Relations, associations and the XML child set start empty
		// from their field initializers.
		DefinitionVersion newToDefinitionVersion = getDefinition()
				.getDefinitionType().instantiate();
		newToDefinitionVersion.setId(this.getId());
		newToDefinitionVersion.setGuid(this.getGuid());
		newToDefinitionVersion.setVersionName(this.getVersionName());
		newToDefinitionVersion
				.setDefinitionVersionStatus(this.getDefinitionVersionStatus());
		newToDefinitionVersion.setDefinition(this.getDefinition());
		newToDefinitionVersion
				.setConfigurationSettingValues(this
						.getConfigurationSettingValues());
		return newToDefinitionVersion;
	}

    // Rebuilds this version's two relation sets and the opposite set on each neighbour. Clearing a
    // hash set and adding its elements back files each element under its current hash code; if a
    // relation's hash changed after it was inserted, contains and remove could otherwise miss it.
    public void reinitializeRelations() {
        reinitializeToRelations(_toDefinitionRelations);
        reinitializeFromRelations(_fromDefinitionRelations);
    }

    private void reinitializeToRelations(Set<DefinitionRelation> originalToRelations) {
        // Refill the same set instances instead of reassigning them
        Set<DefinitionRelation> oldToRelations = Sets.newHashSet(originalToRelations);
        // Clear followed by addAll keeps the same set instance, so anyone holding a reference to
        // it sees the rebuilt set.
        originalToRelations.clear();
        originalToRelations.addAll(oldToRelations);

        for (DefinitionRelation toDefinitionRelation : oldToRelations) {
            //The to definition has from relations, replace the identical one
            Set<DefinitionRelation> fromDefinitionRelations =
                    Sets.newHashSet(toDefinitionRelation.getToDefinitionVersion().getFromDefinitionRelations());
            // Each child's from-set is rebuilt the same way, from a snapshot taken before it is
            // cleared.
            toDefinitionRelation.getToDefinitionVersion().getFromDefinitionRelations().clear();
            for (Iterator<DefinitionRelation> i = fromDefinitionRelations.iterator(); i.hasNext(); ) {
                // Identity (==), not equals, picks out this exact relation object, which is
                // removed and added back to the snapshot. The break is required because adding to
                // the set invalidates the iterator.
                if (i.next() == toDefinitionRelation) {
                    i.remove();
                    fromDefinitionRelations.add(toDefinitionRelation);
                    break;
                }
            }
            toDefinitionRelation.getToDefinitionVersion().getFromDefinitionRelations().addAll(fromDefinitionRelations);
        }
    }

    private void reinitializeFromRelations(Set<DefinitionRelation> originalFromRelations) {
        // Refill the same set instances instead of reassigning them
        Set<DefinitionRelation> oldFromRelations = Sets.newHashSet(originalFromRelations);
        originalFromRelations.clear();
        originalFromRelations.addAll(oldFromRelations);

        for (DefinitionRelation fromDefinitionRelation : oldFromRelations) {
            //The from definition has to relations, replace the identical one
            Set<DefinitionRelation> toDefinitionRelations =
                    Sets.newHashSet(fromDefinitionRelation.getFromDefinitionVersion().getToDefinitionRelations());
            fromDefinitionRelation.getFromDefinitionVersion().getToDefinitionRelations().clear();
            for (Iterator<DefinitionRelation> i = toDefinitionRelations.iterator(); i.hasNext(); ) {
                // Same identity search and break as in reinitializeToRelations, here over each
                // parent's to-set.
                if (i.next() == fromDefinitionRelation) {
                    i.remove();
                    toDefinitionRelations.add(fromDefinitionRelation);
                    break;
                }
            }
            fromDefinitionRelation.getFromDefinitionVersion().getToDefinitionRelations().addAll(toDefinitionRelations);
        }
    }

    //NOTE: getter for XML marshalling. Please, use {@link ConfigurableEntity#getConfigurationSettingValues}
    @XmlElement(name = "configurationSettings")
    private ConfigurationValueCollection getConfigurationValues() {
        // JAXB reads this private getter because of its annotation. Each setting becomes a
        // key/value entry: keys in KEYS_TO_SKIP are dropped, the flags
        // itemDefinitionConnectedToExternalSource and isLookupField are always written as false,
        // and the value map key is set only when it is not blank. Example: a stored isLookupField
        // of true is exported as false.
        ConfigurationValueCollection configurationValueCollection = new ConfigurationValueCollection();
        final Set<ConfigurationSettingValue> configurationSettingValues = getConfigurationSettingValues();
        for (ConfigurationSettingValue configurationSettingValue : configurationSettingValues) {
            final ConfigurationSetting configurationSetting = configurationSettingValue.getConfigurationSetting();
            final String key = configurationSetting.getKey();
            if (KEYS_TO_SKIP.contains(key)) {
                continue;
            }
            Object value = configurationSettingValue.getValue();
            if (key.equals("itemDefinitionConnectedToExternalSource")
                    || key.equals("isLookupField")) {
                value = false;
            }
            final ConfigurationValue configurationValue = new ConfigurationValue();
            configurationValue.setKey(key);
            configurationValue.setValue(value);
            final String valueMapKey = configurationSettingValue.getValueMapKey();
            if (StringUtils.isNotBlank(valueMapKey)) {
                configurationValue.setValueMapKey(valueMapKey);
            }
            configurationValueCollection.getConfigurationValues().add(configurationValue);
        }
        return configurationValueCollection;
    }

    //NOTE: setter for XML unmarshalling.
    private void setConfigurationValues(ConfigurationValueCollection configurationValueCollection) {
        // JAXB calls this private setter when reading XML, and values are applied in collection
        // order through ConfigurableEntity. A non-blank value map key on a translatable setting
        // goes to updateTranslatedValue; anything else goes to updateValue. The same two flags are
        // forced to false on import as on export.
        Collection<ConfigurationValue> configurationValues = configurationValueCollection.getConfigurationValues();
        for (ConfigurationValue configurationValue : configurationValues) {
            final String key = configurationValue.getKey();
            Object value = configurationValue.getValue();
            final String valueMapKey = configurationValue.getValueMapKey();
            if (key.equals("itemDefinitionConnectedToExternalSource")
                    || key.equals("isLookupField")) {
                value = false;
            }
            // A failure for a key in KEYS_TO_SKIP is swallowed and processing goes on. For any
            // other key, the key and value are logged and the original throwable is rethrown, so
            // the remaining values are not applied.
            try {
                if (StringUtils.isNotBlank(valueMapKey) && isTranslatable(key)) {
                    updateTranslatedValue(key, value, valueMapKey);
                } else {
                    updateValue(key, value);
                }
            } catch (Throwable t) {
                // Failures on skipped keys are ignored
                if (!KEYS_TO_SKIP.contains(key)) {
                    LOG.error("Can't set ConfigurationValue (key = " + Objects.toString(key) + ", value = "
                            + Objects.toString(value) + ").");
                    throw t;
                }
            }
        }
    }

    // Subclasses may override the two label getters and isValidationRequired; the base versions
    // return the defaults.
    public String getExternalNameLabel() {
        return DEFAULT_EXTERNAL_NAME_LABEL;
    }

    public String getDescriptionLabel() {
        return DEFAULT_DESCRIPTION_LABEL;
    }

    public boolean isValidationRequired() {
        return false;
    }
    
    // Children are taken from the to-set into a new set.
    public Set<DefinitionVersion> findAllChildren() {
        return Sets.newHashSet(Collections2.transform(_toDefinitionRelations, DEFINITIONRELATION_TO_DEFINITIONVERSION_TO));
    }

    // The recursion climbs one parent at a time. With several parents, the one taken is whichever
    // the HashSet iterator yields first, so the result is not fixed. A top node that is not a
    // container yields null.
    private ContainerDefinitionVersion getParentContainerDefinitionVersion(DefinitionVersion definitionVersion) {
        if (definitionVersion instanceof ContainerDefinitionVersion) {
            return (ContainerDefinitionVersion) definitionVersion;
        }
        // Walk up through the first parent until a container is found
        final Set<DefinitionVersion> parentDefinitionVersions = definitionVersion.findAllParents();
        final Iterator iterator = parentDefinitionVersions.iterator();
        if (iterator.hasNext()) {
            DefinitionVersion parentDefinitionVersion = (DefinitionVersion)iterator.next();
            return getParentContainerDefinitionVersion(parentDefinitionVersion);
        }
        return null;
    }

    /**
     * Adds a child relationship of the given type between
     * <code>this</code> and <code>definitionVersion</code>.
     *
     * @param definitionVersion the definition version to relate to
     * @param relationType the relation type of the new relation to add
     */
    private <T extends DefinitionVersion> void addChildDefinitionVersion(T definitionVersion, final DefinitionRelationType relationType) {
		// Only HIERARCHY is accepted; any other type throws IllegalArgumentException before
		// anything is added.
		DefinitionRelation definitionRelation =null;
    	if(relationType.equals(DefinitionRelationType.HIERARCHY)){
			definitionRelation =  new DefinitionRelationHierarchy();
			definitionRelation.setRelationType(relationType);
			definitionRelation.setFromDefinitionVersion(this);
			definitionRelation.setToDefinitionVersion(definitionVersion);
			// Register the relation on both sides so it can be removed from either end
			this._toDefinitionRelations.add(definitionRelation);
			definitionVersion.getFromDefinitionRelations().add(definitionRelation);
		}
    	else{
			throw new IllegalArgumentException("Relationship Type not supported: " + relationType.toString());
		}
	}

    // With no types given, including an empty array, the whole set is cleared. Otherwise only
    // relations of the listed types are removed, iterating over a copy so the set can shrink. Only
    // the passed set changes; the other end of each removed relation keeps it.
    private void removeDefinitionRelations(Set<DefinitionRelation> relations, DefinitionRelationType ... typesToRemove) {
        if (ArrayUtils.isEmpty(typesToRemove)) {
            relations.clear();
        } else {
            for (DefinitionRelation relation : Lists.newArrayList(relations)) {
		        if (ArrayUtils.contains(typesToRemove, relation.getRelationType())) {
		            relations.remove(relation);
		        }
            }
		}
	}

	/**
	 * Constructs String object with path from top most definitionVersion to the parent of current (inclusive)
	 *
	 * @param node the node whose path is built
	 * @param initialNode the node the path ends with; no separator is appended after it
	 * @param parentClass if set, only parents of this class are followed
	 * @return String format of path. Should be ready for search by container path context
	 */
	private String getPathToSearch(final DefinitionVersion node, final DefinitionVersion initialNode, final Class parentClass) {
		// Parents are visited before the node is appended, so the string runs from the top down
		// and includes the start node itself. Example: active Root above active Child above active
		// Node, called from Node. Root gives " Root >", Child adds " Child >", and Node adds "
		// Node" without a separator because it equals initialNode, giving " Root > Child > Node"
		// with a leading space.
		final StringBuilder pathToSearch = new StringBuilder();
		// getParentDefinitionVersion throws IllegalArgumentException if any node on the way up has
		// more than one parent.
		DefinitionVersion parent = node.getParentDefinitionVersion();
		// When parentClass is given, the climb stops at the first parent of a different exact
		// class, and the path begins at the current node.
		if (parentClass != null && parent != null && !parent.getClass().equals(parentClass)) {
			parent = null;
		}
		if (parent != null) { // Avoid stack overflow for top root node
			pathToSearch.append(getPathToSearch(parent, initialNode, parentClass));
		}
		// A node that is not active adds nothing, not even a separator, but its ancestors are
		// still walked. A null status throws NullPointerException here.
		if (node.getDefinitionVersionStatus().equals(DefinitionVersionStatus.ACTIVE)) {
			pathToSearch.append(" ").append(node.getExternalName());
			// The check uses equals, that is guid and Definition, rather than identity.
			if (!node.equals(initialNode)) {
				pathToSearch.append(" ").append(PATH_SEPARATOR);
			}
		}

		return pathToSearch.toString();
	}

	// Built from the same two fields as equals, so equal versions hash alike; id, status and name
	// affect neither. The method is final, so every subclass shares this contract. Changing the
	// guid or Definition of a version already held in a hash set leaves it under its old hash.
	@Override
    public final int hashCode() {
        final HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(this.getGuid()).append(this.getDefinition());
        return builder.toHashCode();
    }

    // Requires the exact same runtime class, so versions of different subclasses never compare
    // equal even with the same guid and Definition. Guid and Definition are then compared
    // null-safely through EqualsBuilder.
    @Override
    public final boolean equals(final Object other) {
		return (other != null)
				&& ((this == other) || (other.getClass().equals(getClass()) && this.isEquals((DefinitionVersion) other)));
    }

	private boolean isEquals(final DefinitionVersion other) {
        final EqualsBuilder builder = new EqualsBuilder();
		builder.append(this.getGuid(), other.getGuid()).append(this.getDefinition(), other.getDefinition());
        return builder.isEquals();
    }

	/**
	 * Constructs String object with path from top most definitionVersion to the parent of current (inclusive)
	 *
	 * @return String format of path. Should be ready for search by container path context
	 * @param parentClass if set, only parents of this class are followed
	 */
	public String getPathToSearch(Class parentClass) {
		// Starts the walk at this version, which is also the end node, so the result ends with
		// this version's external name when it is active.
		return getPathToSearch(this, this, parentClass);
	}

	/**
	 * Constructs String object with path from top most definitionVersion to the parent of current (inclusive)
	 *
	 * @return String format of path. Should be ready for search by container path context
	 */
	public String getPathToSearch() {
		// Same walk with no class restriction, so parents of any class are followed up to the top.
		return getPathToSearch(this, this, null);
	}
}
