/*
 * Abstract role that adds a template id to Role and carries it over in copy().
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

public abstract class AppRole extends Role {
    private static final long serialVersionUID = -4174788290443793543L;

    private Long _templateId;

    public Long getTemplateId() {
        return _templateId;
    }

    public void setTemplateId(Long templateId) {
        _templateId = templateId;
    }

    @Override
    public Role copy() {
        // The parent copy is cast to AppRole, so it must return an instance of this class; the
        // template id is then set on that copy explicitly.
        AppRole copy = (AppRole) super.copy();
        copy.setTemplateId(_templateId);
        return copy;
    }
}
