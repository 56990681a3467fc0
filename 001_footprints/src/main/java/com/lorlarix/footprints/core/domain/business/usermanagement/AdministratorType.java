/*
 * Three administrator scopes: system, container and agent; AgentRole sets AGENT.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

public enum AdministratorType {
    SYSTEM, CONTAINER, AGENT
}
