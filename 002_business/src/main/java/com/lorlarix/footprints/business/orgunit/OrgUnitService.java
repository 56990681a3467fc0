/*
 * Declares one lookup that turns a list of workspace profiles into their org-unit contact item
 * associations.
 */
package com.lorlarix.footprints.business.orgunit;

import com.lorlarix.footprints.business.container.definition.OrgUnitContactItemAssociation;
import com.lorlarix.footprints.core.domain.business.usermanagement.WorkspaceProfile;
import java.util.List;

public interface OrgUnitService {

	List<OrgUnitContactItemAssociation> findOrgUnitContactItemAssociations(List<WorkspaceProfile> workspaceProfiles);

}
