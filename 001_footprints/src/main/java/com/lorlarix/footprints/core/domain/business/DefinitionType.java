/*
 * Maps each kind of configuration definition to the DefinitionVersion subclass that implements it,
 * and back. instantiate builds a new, empty version of the bound class and wraps it in a fresh
 * Definition stamped with this type, so callers get a version already linked to its definition. A
 * static class-to-type map, filled once when the enum is loaded, answers the reverse lookup from a
 * version class to its type.
 */
package com.lorlarix.footprints.core.domain.business;

import com.lorlarix.footprints.core.domain.business.analytics.CannedReportDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.ItemStatusLifecycleDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.ReportGroupDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.ReportParameterDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.ReportPropertyDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.ReportSqlChunkDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.analytics.ReportTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleActionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleArgumentDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleArgumentValueDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleConditionDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.RuleDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.rule.VotingMetadataDefinitionVersion;
import com.lorlarix.footprints.infrastructure.framework.error.GenericRuntimeException;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Enum-ified mapping of DefinitionVersion subclass to instantiate() method.
 *
 */
@XmlRootElement
public enum DefinitionType {

    /**
     * Each constant binds one DefinitionVersion subclass; the reverse map keys on these classes,
     * so a class bound to two constants would map to whichever comes last in declaration order.
     */
    TENANT_PARTITION(TenantPartitionDefinitionVersion.class),
    CONTAINER(ContainerDefinitionVersion.class),   
    ITEM(ItemDefinitionVersion.class),   
    FIELD(FieldDefinitionVersion.class),
    VIEW(ViewDefinitionVersion.class),    
    VALUE(ValueDefinitionVersion.class),
    LABEL(LabelDefinitionVersion.class),    
    WORKFLOW(WorkflowDefinitionVersion.class),
    RULE(RuleDefinitionVersion.class),
    RULE_CONDITION(RuleConditionDefinitionVersion.class),
    RULE_ACTION(RuleActionDefinitionVersion.class),
    RULE_ARGUMENT(RuleArgumentDefinitionVersion.class),
    RULE_ARGUMENT_VALUE(RuleArgumentValueDefinitionVersion.class),
    VOTING_METADATA(VotingMetadataDefinitionVersion.class),
    RELATIONSHIP(RelationshipDefinitionVersion.class),
    LINK_CONTROL(LinkControlDefinitionVersion.class),
    LINK_TYPE_HOLDER(LinkTypeHolderDefinitionVersion.class),
    LINK_TYPE(LinkTypeDefinitionVersion.class),
    SYSTEM_MANUFACTURER(SystemManufacturerDefinitionVersion.class),
    NOTIFICATION_TEMPLATE(NotificationTemplateDefinitionVersion.class),
    EXTERNAL_MAPPING(ExternalMappingDefinitionVersion.class),
    EXTERNAL_MAPPING_FIELD(ExternalMappingFieldDefinitionVersion.class),
    EXTERNAL_WEB_SOURCE(ExternalWebSourceDefinitionVersion.class),
    SALESFORCE_CONNECTION(SalesforceConnectionDefinitionVersion.class),
    EXTERNAL_DB_CONNECTION(ExternalDBConnectionDefinitionVersion.class),
    LDAP_CONNECTION(LdapConnectionDefinitionVersion.class),
    QUICK_TEMPLATE(QuickTemplateDefinitionVersion.class),
    QUICK_TEMPLATE_VALUE(QuickTemplateValueDefinitionVersion.class),
    QUICK_TEMPLATE_LINK(QuickTemplateLinkDefinitionVersion.class),
    REPORT_GROUP(ReportGroupDefinitionVersion.class),
    REPORT_TYPE(ReportTypeDefinitionVersion.class),
    REPORT_PROPERTY(ReportPropertyDefinitionVersion.class),
    REPORT_PARAMETER(ReportParameterDefinitionVersion.class),
    REPORT_SQL_CHUNK(ReportSqlChunkDefinitionVersion.class),
    ITEM_STATUS_LIFECYCLE(ItemStatusLifecycleDefinitionVersion.class),
    CONTAINER_TYPE(ContainerTypeDefinitionVersion.class),
    ITEM_TYPE(ItemTypeDefinitionVersion.class),
    TIME_TRACKING(TimeTrackingDefinitionVersion.class),
    SHARE_GROUP(ShareGroupDefinitionVersion.class),
    CATEGORY_TREE(CategoryTreeNodeDefinitionVersion.class),
    CANNED_REPORT(CannedReportDefinitionVersion.class),                      
    ;

    private Class<? extends DefinitionVersion> _memberClass;

    DefinitionType(Class<? extends DefinitionVersion> memberClass) {
        _memberClass = memberClass;
    }

    /**
     * Creates the version reflectively through its no-argument constructor; any failure, including
     * errors thrown by that constructor, is wrapped in a GenericRuntimeException. Each call
     * creates a new Definition, so two calls never share one.
     */
    public DefinitionVersion instantiate() {
        DefinitionVersion version;
        try {
            version = _memberClass.newInstance();
        }
        catch (Throwable ex) {
            throw new GenericRuntimeException("Definition instantiation error", ex);
        }
        Definition definition = new Definition();
        definition.setDefinitionType(this);
        version.setDefinition(definition);
        return version;
    }
    
    /**
     * Declared after the constants, so it is initialized once they all exist; enum constructors
     * may not refer to this static field, which is why the static block below fills it instead.
     */
    private static Map<Class<? extends DefinitionVersion>, DefinitionType> _ClassToDefinitionType = new HashMap<Class<? extends DefinitionVersion>, DefinitionType>();

    static {
        // EnumSet.allOf iterates in declaration order, visiting every constant once.
        EnumSet<DefinitionType> s = EnumSet.allOf(DefinitionType.class);
        Iterator<DefinitionType> it = s.iterator();

        while (it.hasNext()) {
            DefinitionType definitionType = it.next();
            _ClassToDefinitionType.put(definitionType._memberClass, definitionType);
        }
    }

    /**
     * Exact class lookup: an unbound class, including a subclass of a bound one, returns null
     * rather than throwing; e.g. RuleDefinitionVersion.class returns RULE.
     */
    public static DefinitionType getDefinitionTypeByClass(Class<? extends DefinitionVersion> memberClass) {        
        return _ClassToDefinitionType.get(memberClass);
    }
}
