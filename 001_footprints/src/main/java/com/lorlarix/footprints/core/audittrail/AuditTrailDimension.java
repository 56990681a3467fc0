/*
 * Declares three lookups, each named get-or-create: an auditing property for an entity name plus a
 * DTO or an object id, and a message template for a template code.
 */
package com.lorlarix.footprints.core.audittrail;

import com.lorlarix.footprints.core.domain.audittrail.AuditMessageTemplate;
import com.lorlarix.footprints.core.domain.audittrail.AuditingProperty;
import com.lorlarix.footprints.core.domain.audittrail.AuditingPropertyDTO;

public interface AuditTrailDimension {

    AuditingProperty getOrCreateAudititingPropertyByDTO(String entityName, AuditingPropertyDTO dto);

    AuditingProperty getOrCreateAudititingProperty(String entityName, Long objectId);

    AuditMessageTemplate getOrCreateMessageTemplate(String templateCode);
}
