package com.lorlarix.footprints.core.audittrail;

import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.core.domain.audittrail.AuditingPropertyDTO;
import com.lorlarix.footprints.core.domain.business.Definition;

import java.util.Map;
import java.util.Set;

/**
 * AuditTrailConfiguration handles information and configurations that are stored in relation to an auditable object.
 */
public interface AuditTrailConfiguration {
    /**
     * Indicates if the collection specified by entityProperty argument is auditable.
     */
    boolean isAuditableCollectionEntity(String entityProperty);

    /**
     * Indicates if the property belonging to the given class is auditable.
     * 
     * @param       auditablePropertyName can be used to audit changes for a property
     *              different than the propertyName.
     */
    boolean isAuditableProperty(Class<? extends DomainObject> parameterClass, String propertyName, String auditablePropertyName);

    /**
     * Indicates if any change to this property, or a change to any of its nested
     * properties should be audited.
     */
    boolean isAuditable(Class<? extends DomainObject> parentClass, String propertyName);

    /**
     * Updates the audit configuration of the given definitions.
     */
    void updateDynamicObjectConfig(Map<Definition, Boolean> definitionAuditConfig);

    /**
     * Indicates if any change to this dynamic object property should be audited.
     */
    boolean isAuditableDynamicObjectProperty(Class<? extends DomainObject> parametrizedClass, Long definitionId, String propertyName);


    /**
     * Enable or disable data changes audits.
     *
     * @param mustAudit audit enabled: true/false
     */
    void enableDataChangesAudit(boolean mustAudit);

    /**
     * Indicates if data changes audits are enabled: true/false
     */
    boolean isDataChangesAuditEnabled();

    /**
     * Returns the auditing configuration of the mapped classes.
     */
    Set<AuditingPropertyDTO> getMappedClassesConfig();

}
