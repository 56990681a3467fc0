package com.lorlarix.footprints.business.calendar.content;

import com.lorlarix.footprints.core.dataaccess.dao.CalendarDao;
import com.lorlarix.footprints.core.domain.business.calendar.model.CollectionItem;
import com.lorlarix.footprints.core.domain.business.calendar.model.Item;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Resolves item paths {@code /<root>/<name>/...}: the first segment is the name of a root
 * collection (the owner id), each further one the name of a child.
 */
@Component
public class ItemPathTranslator {

    @Autowired
    private CalendarDao _calendarDao;

    public Item findItemByPath(String path) {
        String[] segments = segments(path);
        if (segments.length == 0 || !StringUtils.isNumeric(segments[0])) {
            return null;
        }
        Item item = _calendarDao.findRootItemByOwnerAndName(Long.valueOf(segments[0]), segments[0]);
        for (int i = 1; i < segments.length && item != null; i++) {
            item = _calendarDao.findItemByParentAndName(item, segments[i]);
        }
        return item;
    }

    /**
     * Resolves a path relative to the given collection.
     */
    public Item findItemByPath(String path, CollectionItem root) {
        Item item = root;
        for (String segment : segments(path)) {
            if (item == null) {
                break;
            }
            item = _calendarDao.findItemByParentAndName(item, segment);
        }
        return item;
    }

    /**
     * The item at the path without its last segment.
     */
    public Item findItemParent(String path) {
        String[] segments = segments(path);
        if (segments.length < 2) {
            return null;
        }
        return findItemByPath(StringUtils.join(segments, '/', 0, segments.length - 1));
    }

    /**
     * The last segment of the path.
     */
    public String getItemName(String path) {
        String[] segments = segments(path);
        return segments.length == 0 ? null : segments[segments.length - 1];
    }

    private static String[] segments(String path) {
        return StringUtils.split(StringUtils.defaultString(path), '/');
    }
}
