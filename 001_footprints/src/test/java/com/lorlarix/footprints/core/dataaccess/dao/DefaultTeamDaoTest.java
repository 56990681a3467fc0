/*
 * Stores two users and a team that names one of them as lead and adds both as members. It then
 * reads the team back by member and by name and workspace, and counts and lists its members
 * through the user DAO. The users are added before the team so they already carry the ids that the
 * team and the member lookups rely on.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import static org.junit.Assert.assertEquals;

import com.lorlarix.footprints.core.domain.business.usermanagement.Team;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * A team with two members, found back by member and by team.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:core-beans.xml")
@TestPropertySource("classpath:footprints-environment.properties")
public class DefaultTeamDaoTest {

    @Autowired
    private TeamDao _teamDao;

    @Autowired
    private UserDao _userDao;

    @Test
    public void storesTeamWithTwoMembersAndFindsThemBack() {
        // The nanoTime suffix keeps team and login names apart across runs.
        String name = "team" + System.nanoTime();
        ApplicationUser lead = _userDao.add(new ApplicationUser(name + "-lead", "x"));
        ApplicationUser member = _userDao.add(new ApplicationUser(name + "-member", "x"));
        Team team = new Team();
        team.setName(name);
        team.setWorkspaceId(20999L);
        team.setTeamLead(lead);
        // The lead is also added as a member, so the team has 2 members, not 1.
        team.addMember(lead);
        team.addMember(member);
        Long teamId = _teamDao.add(team).getId();

        // The plain member is used for the lookup, not the lead, to show that membership alone
        // links a user to the team.
        List<Team> teamsOfMember = _teamDao.findLightTeamsByUserId(member.getId());
        assertEquals(1, teamsOfMember.size());
        assertEquals(name, teamsOfMember.get(0).getName());
        assertEquals(lead.getId(), _teamDao.getLightTeamByNameAndWorkspaceId(name, 20999L).getTeamLead().getId());
        // Both members are counted: the lead and the plain member.
        assertEquals(Long.valueOf(2), _userDao.countTeamMembers(teamId));
        // The arguments 0 and 10 leave room for both members to be returned.
        assertEquals(2, _userDao.findByTeamId(teamId, 0, 10).size());
    }
}
