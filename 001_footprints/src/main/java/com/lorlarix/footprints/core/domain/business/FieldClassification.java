/*
 * Lists the three kinds a field can be classified as.
 */
package com.lorlarix.footprints.core.domain.business;

public enum FieldClassification {
    BUILTIN, CUSTOM, ATTRIBUTE;
}
