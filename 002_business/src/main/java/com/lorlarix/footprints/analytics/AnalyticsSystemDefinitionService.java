package com.lorlarix.footprints.analytics;

import com.lorlarix.footprints.analytics.pojo.WorkspaceItem;

import java.util.List;

/**
 * The workspace items reports can be about.
 */
public interface AnalyticsSystemDefinitionService {

    List<WorkspaceItem> getAllWorkspaceItems();

    List<WorkspaceItem> getAllTicketWorkspaceItems();
}
