/*
 * Contract for reading and saving incoming e-mail settings at system, workspace and item level,
 * and for listing, reading, adding, updating and deleting incoming mail server definitions.
 */
package com.lorlarix.footprints.business.emailrequest;

import com.lorlarix.footprints.core.domain.EmailIncomingServer;
import com.lorlarix.footprints.core.domain.business.settings.EmailIncomingSystemConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.EmailIncomingWorkspaceConfigurationInfo;
import com.lorlarix.footprints.core.domain.business.settings.ItemEmailIncomingConfigurationInfo;

import java.util.List;
import java.util.Map;

/**
 * Incoming e-mail settings of the system, workspaces and items, and the incoming mail servers.
 */
public interface IncomingEmailAdministration {

    EmailIncomingWorkspaceConfigurationInfo getWorkSpaceConfigurationInfo(Long ownerId);

    /**
     * Saves a workspace's settings together with the settings of its items in one call. The
     * overload that takes only system settings is chosen when the argument's static type is the
     * system info class.
     */
    void saveConfigurationInfo(EmailIncomingWorkspaceConfigurationInfo emailIncomingConfigurationInfo, List<ItemEmailIncomingConfigurationInfo> itemEmailIncomingConfigurationInfos);

    EmailIncomingSystemConfigurationInfo getSystemConfigurationInfo();

    void saveConfigurationInfo(EmailIncomingSystemConfigurationInfo emailIncomingConfigurationInfo);

    List<EmailIncomingServer> getIncomingEmailServers(int start, int limit);

    EmailIncomingServer getEmailServerDefinition(Long id);

    EmailIncomingServer addEmailServer(EmailIncomingServer emailIncomingServer);

    EmailIncomingServer updateEmailServer(EmailIncomingServer emailIncomingServer);

    void deleteEmailServer(Long emailIncomingServerId);

    Map<Long, String> getSystemAdministrators();

    /**
     * Takes a primitive long, so unlike the workspace lookup it cannot be passed null.
     */
    ItemEmailIncomingConfigurationInfo getItemEmailIncomingConfigurationInfo(long ownerId);

    boolean hasIncomingEmailServers();
}
