/*
 * Spring component that imports Team entities through the generic system import strategy, passing
 * Team.class as its type.
 */
package com.lorlarix.footprints.business.container.definition.porting;

import com.lorlarix.footprints.core.domain.business.usermanagement.Team;

import org.springframework.stereotype.Component;

@Component
public class TeamImportStrategy extends SystemImportStrategy<Team> {

	TeamImportStrategy() {
		super(Team.class);
	}
}
