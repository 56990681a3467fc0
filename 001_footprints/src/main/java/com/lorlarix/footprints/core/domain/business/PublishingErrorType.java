/*
 * Severity of a PublishingError record: an error or a warning.
 */
package com.lorlarix.footprints.core.domain.business;

public enum PublishingErrorType {
    ERROR, WARNING
}
