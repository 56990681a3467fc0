/*
 * Finds or creates the audit trail's dimension records: audited entities, audited properties and
 * message templates. Each method runs a named query through `DataAccessService` and returns the
 * first row found. When nothing matches, it builds a new record, persists it and returns it. The
 * class-level `@Transactional` makes each lookup and its persist run in one Spring transaction,
 * joining the caller's if one is active.
 */
package com.lorlarix.footprints.core.audittrail;

import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.domain.audittrail.AuditMessageTemplate;
import com.lorlarix.footprints.core.domain.audittrail.AuditingProperty;
import com.lorlarix.footprints.core.domain.audittrail.AuditingPropertyDTO;

import java.util.List;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * The audit trail's dimensions: the audited entities and properties, and the message templates, made on first use.
 */
@Component
@Transactional
public class DefaultAuditTrailDimension implements AuditTrailDimension {

    @Autowired
    private DataAccessService _dataAccessService;

    @Override
    public AuditingProperty getOrCreateAudititingPropertyByDTO(final String entityName, final AuditingPropertyDTO dto) {
        Validate.notEmpty(entityName, "entityName is empty");
        Validate.notNull(dto, "dto is null");
        // A DTO without a property name stands for the entity itself, so the lookup falls through
        // to the entity record, keyed by the DTO's definition id.
        if (dto.getPropertyName() == null) {
            return getOrCreateAudititingProperty(entityName, dto.getDefinitionId());
        }
        final QueryExecutionCriteria criteria = QueryExecutionCriteria.createQueryExecutionCriteriaWithoutLimit();
        criteria.addQueryParameter("domainClass", entityName);
        criteria.addQueryParameter("propertyName", dto.getPropertyName());
        // The definition id may be null, which is passed to the query as a null parameter; it is
        // null for static domain classes.
        criteria.addQueryParameter("definitionId", dto.getDefinitionId());
        final List<AuditingProperty> properties = _dataAccessService.executeNamedQuery("AuditingProperty.findProperty", criteria);
        if (!properties.isEmpty()) {
            // If several rows match, only the first is used.
            return properties.get(0);
        }
        final AuditingProperty property = new AuditingProperty();
        property.setDomainClass(entityName);
        property.setPropertyName(dto.getPropertyName());
        property.setPropertyClassName(dto.getPropertyClass() == null ? null : dto.getPropertyClass().getName());
        property.setDefinitionId(dto.getDefinitionId());
        // The auditable flag is copied from the DTO as given, for example the value computed in
        // `getMappedClassesConfig`.
        property.setIsAuditable(dto.getIsAuditable());
        _dataAccessService.persist(property);
        return property;
    }

    @Override
    public AuditingProperty getOrCreateAudititingProperty(final String entityName, final Long objectId) {
        Validate.notEmpty(entityName, "entityName is empty");
        final QueryExecutionCriteria criteria = QueryExecutionCriteria.createQueryExecutionCriteriaWithoutLimit();
        criteria.addQueryParameter("domainClass", entityName);
        // The object id is bound to the "definitionId" parameter. The service passes an item's
        // definition id here, or the id a caller supplied for other objects.
        criteria.addQueryParameter("definitionId", objectId);
        final List<AuditingProperty> properties = _dataAccessService.executeNamedQuery("AuditingProperty.findEntity", criteria);
        if (!properties.isEmpty()) {
            return properties.get(0);
        }
        final AuditingProperty property = new AuditingProperty();
        property.setDomainClass(entityName);
        property.setDefinitionId(objectId);
        // Entity-level records are always created as auditable; only property records take their
        // flag from a DTO.
        property.setIsAuditable(Boolean.TRUE);
        _dataAccessService.persist(property);
        return property;
    }

    @Override
    public AuditMessageTemplate getOrCreateMessageTemplate(final String templateCode) {
        Validate.notEmpty(templateCode, "templateCode is empty");
        final QueryExecutionCriteria criteria = QueryExecutionCriteria.createQueryExecutionCriteriaWithoutLimit();
        criteria.addQueryParameter("templateCode", templateCode);
        final List<AuditMessageTemplate> templates = _dataAccessService.executeNamedQuery("AuditMessageTemplate.findByTemplateCode", criteria);
        if (!templates.isEmpty()) {
            return templates.get(0);
        }
        final AuditMessageTemplate template = new AuditMessageTemplate();
        // A new template carries only its code.
        template.setTemplateCode(templateCode);
        _dataAccessService.persist(template);
        return template;
    }
}
