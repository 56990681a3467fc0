package com.lorlarix.footprints.core.domain.business.calendar.model;

/**
 * The root calendar of a workspace; its owner is the workspace definition id.
 */
public interface WorkspaceCollectionItem extends HomeCollectionItem {
}
