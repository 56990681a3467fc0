/*
 * Static helpers in a class that cannot be instantiated: two pull ids from users or teams, one
 * drops assignments with no user, and one rebuilds per-field assignment lists from map-shaped
 * values keyed by field name.
 */
package com.lorlarix.footprints.business.container.assignment;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.usermanagement.Assignment;
import com.lorlarix.footprints.core.domain.business.usermanagement.Team;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;

/**
 * Conversions of assignment lists.
 */
public final class AssignmentUtils {

	/**
	 * Team id that marks no team in incoming maps; it becomes a null team on the Assignment.
	 */
	private static final long NO_TEAM_ID = -1L;

	private AssignmentUtils() {
	}

	/**
	 * Keeps input order and duplicates; an empty collection gives an empty list.
	 */
	public static Collection<Long> getUserIds(Collection<ApplicationUser> users) {
		List<Long> ids = Lists.newArrayList();
		for (ApplicationUser user : users) {
			ids.add(user.getId());
		}
		return ids;
	}

	public static Collection<Long> getTeamIds(Collection<Team> teams) {
		List<Long> ids = Lists.newArrayList();
		for (Team team : teams) {
			ids.add(team.getId());
		}
		return ids;
	}

	/**
	 * Keeps the assignments of users; team-only assignments are dropped.
	 */
	public static Collection<Assignment> filterTeamAssignments(Collection<Assignment> assignments) {
		List<Assignment> result = Lists.newArrayList();
		for (Assignment assignment : assignments) {
			// Only a null user id removes an entry, so an assignment with both a user and a team
			// is kept.
			if (assignment.getApplicationUserId() != null) {
				result.add(assignment);
			}
		}
		return result;
	}

	/**
	 * Reads the assignment fields' values in the form the assignment helper gives them (a list of
	 * maps with "userId" and "teamId", team -1 meaning none), keyed by field definition id. Fields
	 * without such a value are left out.
	 */
	public static Map<Long, List<Assignment>> parseAssignmentsFromDto(ItemDefinitionVersion itemDefinitionVersion, Map<String, Object> values) {
		Map<Long, List<Assignment>> result = Maps.newHashMap();
		for (FieldDefinitionVersion field : itemDefinitionVersion.findFieldsByFieldType(FieldType.ASSIGNMENTFIELD)) {
			Object value = values.get(field.getName());
			if (!(value instanceof Collection)) {
				continue;
			}
			List<Assignment> assignments = Lists.newArrayList();
			for (Object entry : (Collection<?>) value) {
				// Each element must be a Map or the cast throws ClassCastException; a missing key
				// yields a null id.
				Map<?, ?> dto = (Map<?, ?>) entry;
				Long userId = toLong(dto.get("userId"));
				Long teamId = toLong(dto.get("teamId"));
				// Example: userId 7 with teamId -1 becomes new Assignment(7L, null), while userId
				// 7 with teamId 3 keeps team 3.
				assignments.add(new Assignment(userId, teamId == null || teamId == NO_TEAM_ID ? null : teamId));
			}
			result.put(field.getDefinition().getId(), assignments);
		}
		return result;
	}

	private static Long toLong(Object value) {
		// Goes through toString, so Integer 7 and String "7" both give 7L; a non-numeric string
		// throws NumberFormatException.
		return value == null ? null : Long.valueOf(value.toString());
	}

}
