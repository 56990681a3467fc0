package com.lorlarix.footprints.core.domain.audittrail;

import com.lorlarix.footprints.core.audittrail.NotAuditable;
import com.lorlarix.footprints.core.domain.DomainObject;

/**
 * This class manages the audit message templates. When generating audit trail
 * messages, we just insert the activity-specific parameters in the message
 * template.
 *
 */
@NotAuditable
public class AuditMessageTemplate implements DomainObject {

    private static final long serialVersionUID = 7834883443484794313L;
    private Long _id; // Audit Message Template Identifier
    private String _templateCode;
    private String _templateText = "dummyTemplateText";

    /**
     * {@inheritDoc}
     */
    @Override
    public Long getId() {
        return _id;
    }

    public void setId(final Long id) {
        this._id = id;
    }

    public String getTemplateCode() {
        return _templateCode;
    }

    public void setTemplateCode(final String templateCode) {
        this._templateCode = templateCode;
    }

    public String getTemplateText() {
        return _templateText;
    }

    public void setTemplateText(final String messageTemplate) {
        this._templateText = messageTemplate;
    }

}
