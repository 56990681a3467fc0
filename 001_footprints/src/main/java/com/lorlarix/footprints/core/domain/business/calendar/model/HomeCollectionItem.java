package com.lorlarix.footprints.core.domain.business.calendar.model;

import org.joda.time.DateTime;

/**
 * The root collection of an owner (a user, or a workspace for WorkspaceCollectionItem).
 */
public interface HomeCollectionItem extends CollectionItem {

    boolean isPersonal();

    void delete(DateTime deletingDate);

    boolean isDeleted();
}
