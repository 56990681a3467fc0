package com.lorlarix.footprints.core.domain.business.calendar.model.hibernate;

import com.lorlarix.footprints.core.domain.business.calendar.model.HomeCollectionItem;

import org.joda.time.DateTime;

/**
 * The root collection of a user. It is deleted softly, by a delete date.
 */
public class HibHomeCollectionItem extends HibCollectionItem implements HomeCollectionItem {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean isPersonal() {
        return true;
    }

    @Override
    public void delete(DateTime deletingDate) {
        setDeleteDate(deletingDate.toDate());
    }

    @Override
    public boolean isDeleted() {
        return getDeleteDate() != null;
    }
}
