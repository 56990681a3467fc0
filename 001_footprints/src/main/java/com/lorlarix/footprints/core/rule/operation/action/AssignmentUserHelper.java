/*
 * Turns the JSON text of an assignments rule parameter into a list of user/team pairs, then
 * normalizes each pair. A -1 id becomes null, and a pair left with neither user nor team is given
 * the current user. Parse failures become a RuleServiceException with INVALID_CONFIGURATION_VALUE.
 * The helper cannot be instantiated and keeps one ObjectMapper shared by all callers.
 */
package com.lorlarix.footprints.core.rule.operation.action;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.rule.RuleServiceErrorCode;
import com.lorlarix.footprints.core.rule.RuleServiceException;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class AssignmentUserHelper {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * The TypeReference is raw, so readValue's result is cast back to List before it is assigned
     * to the typed list.
     */
    private static final TypeReference JAVA_TYPE_CONTENT = new TypeReference<List<AssignmentDto>>() {
    };

    private AssignmentUserHelper() {
    }

    /**
     * A null argument gives a new empty list. So does JSON that parses to null or to an empty
     * array, such as "null" or "[]". Otherwise the parsed list is returned after each element is
     * changed in place.
     */
    public static List<AssignmentDto> transformAssignmentsJson(String assignmentsJson, Long currentUserId) {
        if (assignmentsJson == null) {
            return Lists.newArrayList();
        }
        List<AssignmentDto> assignments;
        try {
            assignments = (List) MAPPER.readValue(assignmentsJson, JAVA_TYPE_CONTENT);
        } catch (Throwable ex) {
            throw new RuleServiceException(RuleServiceErrorCode.INVALID_CONFIGURATION_VALUE);
        }
        if (CollectionUtils.isNotEmpty(assignments)) {
            for (AssignmentDto dto : assignments) {
                normalizeDto(dto, currentUserId);
            }
        } else {
            return Lists.newArrayList();
        }
        return assignments;
    }

    /**
     * A -1 id is turned into null before the both-null check, so -1 counts as "not set". For
     * example, {"userId":-1,"teamId":-1} with current user 42 becomes user 42 with no team, and
     * {"userId":-1,"teamId":5} becomes team 5 with no user. If currentUserId is null, a pair with
     * neither id stays that way.
     */
    private static void normalizeDto(AssignmentDto dto, Long currentUserId) {
        if (dto.getTeamId() != null && dto.getTeamId() == -1) {
            dto.setTeamId(null);
        }
        if (dto.getUserId() != null && dto.getUserId() == -1) {
            dto.setUserId(null);
        }
        if (dto.getTeamId() == null && dto.getUserId() == null) {
            if (currentUserId != null) {
                dto.setUserId(currentUserId);
            }
        }
    }

    /**
     * DTO for converting assignments JSON parameter
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AssignmentDto implements Serializable {
        private static final long serialVersionUID = -223009169529193323L;

        /**
         * Jackson binds the JSON keys userId and teamId through the getters and setters. The class
         * annotation makes any other key be ignored instead of failing the parse.
         */
        private Long _userId;
        private Long _teamId;

        public Long getUserId() {
            return _userId;
        }

        public void setUserId(Long userId) {
            this._userId = userId;
        }

        public Long getTeamId() {
            return _teamId;
        }

        public void setTeamId(Long teamId) {
            this._teamId = teamId;
        }

        public AssignmentDto() {
            //add default ctor for deserialization
        }

        public AssignmentDto(Long userId, Long teamId) {
            this._userId = userId;
            this._teamId = teamId;
        }

        /**
         * hashCode and equals both use team and user, so two pairs with the same ids count as
         * duplicates in sets and maps.
         */
        @Override
        public int hashCode() {
            HashCodeBuilder hashcodeBuilder = new HashCodeBuilder();
            hashcodeBuilder.append(_teamId).append(_userId);
            return hashcodeBuilder.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            // Classes are compared exactly, so an instance of a subclass never equals an
            // AssignmentDto.
            if (obj.getClass() != getClass()) {
                return false;
            }
            AssignmentDto rhs = (AssignmentDto) obj;
            return new EqualsBuilder()
                    .append(_teamId, rhs._teamId)
                    .append(_userId, rhs._userId)
                    .isEquals();
        }

        @Override
        public String toString() {
            return "AssignmentDto[user:" + _userId + ",team:" + _teamId + "]";
        }
    }


}
