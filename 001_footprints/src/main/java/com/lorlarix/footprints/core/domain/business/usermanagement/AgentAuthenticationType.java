/*
 * Three agent authentication kinds: system, workspace and agent.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

public enum AgentAuthenticationType {
	SYSTEM, WORKSPACE, AGENT
}
