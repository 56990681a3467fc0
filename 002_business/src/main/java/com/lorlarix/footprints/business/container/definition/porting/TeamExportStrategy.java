/*
 * Spring component that exports Team entities through the generic system export strategy, typed by
 * Team.class.
 */
package com.lorlarix.footprints.business.container.definition.porting;

import com.lorlarix.footprints.core.domain.business.usermanagement.Team;

import org.springframework.stereotype.Component;

@Component
class TeamExportStrategy extends SystemExportStrategy<Team> {

	TeamExportStrategy() {
		super(Team.class);
	}
}
