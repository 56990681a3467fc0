/*
 * Lifecycle states of a definition version: draft, active or superseded.
 */
package com.lorlarix.footprints.core.domain.business;

public enum DefinitionVersionStatus {

    DRAFT,
    ACTIVE,
    SUPERSEDED;   
}
