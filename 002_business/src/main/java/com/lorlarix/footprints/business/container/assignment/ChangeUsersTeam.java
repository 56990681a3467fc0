/*
 * Guava Function that overwrites a map's teamId entry with -1 when that id is not among the valid
 * teams given at construction; it changes and returns the same map, and a null map passes through.
 */
package com.lorlarix.footprints.business.container.assignment;

import com.google.common.base.Function;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.Validate;

class ChangeUsersTeam implements Function<Map<String, Long>, Map<String, Long>> {
    
    private Collection<Long> _validTeams;
    
    ChangeUsersTeam(Collection<Long> validTeams) {
        Validate.notNull(validTeams);
        _validTeams = validTeams;
    }
    
    
    @Override
    public Map<String, Long> apply(Map<String, Long> map) {
        if(map==null) return null;
        
        Long teamId = map.get("teamId");
        if(teamId!=null && !_validTeams.contains(teamId)) {
            // With valid teams {5, 7}, teamId 9 becomes -1; a missing teamId is left alone.
            map.put("teamId", -1L);
        }
        return map;
    }
}
