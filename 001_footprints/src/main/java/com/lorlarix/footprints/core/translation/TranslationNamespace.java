package com.lorlarix.footprints.core.translation;

/**
 * This enum reflects the possible namespaces used by the String Resources.
 * 
 * In order to use a new namespace, a new entry has to be created in this enumeration.
 */
public enum TranslationNamespace {
    
    /**
     * Constant names become stored namespace strings through toString(). Renaming a constant
     * changes the namespace written for it.
     */
    RULES, 
    EMAIL_KEYWORDS,
    NOTIFICATION_CONSTANTS,
    ENUMS,
    CALENDAR,
    AUDIT_TRAIL,
    PORTAL_BUILDER,
    EMAIL_INCOMING_CONSTANTS,
    SEARCHING_CONSTANTS,
    CONTAINER_MAINTENANCE,
    TEXT_VALIDATION,
    ANALYTICS,
    PUBLISHING,
    ROLES,
    LICENSE,
    USER_MANAGEMENT,
    FORM_BUILDER,
    IMPORTS

}
