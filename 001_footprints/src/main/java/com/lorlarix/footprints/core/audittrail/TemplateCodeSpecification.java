package com.lorlarix.footprints.core.audittrail;

/**
 * Marker interface for specifications of the template codes used within audit messages.
 */
public interface TemplateCodeSpecification {
}
