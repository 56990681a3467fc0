package com.lorlarix.footprints.business.calendar.model.filter;

/**
 * Selects notes (appointments): also by linked records, modification date and PIM sync flag.
 */
public class NoteItemFilter extends ItemFilter {

    private Long _itemLink;
    private boolean _hasLinkedItems;
    private FilterCriteria _modificationDate;
    private FilterCriteria _syncWithOutlook;

    /**
     * Only notes linked to records of this item definition.
     */
    public Long getItemLink() {
        return _itemLink;
    }

    public void setItemLink(Long itemLink) {
        _itemLink = itemLink;
    }

    public boolean isHasLinkedItems() {
        return _hasLinkedItems;
    }

    public void setHasLinkedItems(boolean hasLinkedItems) {
        _hasLinkedItems = hasLinkedItems;
    }

    public FilterCriteria getModificationDate() {
        return _modificationDate;
    }

    public void setModificationDate(FilterCriteria modificationDate) {
        _modificationDate = modificationDate;
    }

    public FilterCriteria getSyncWithOutlook() {
        return _syncWithOutlook;
    }

    public void setSyncWithOutlook(FilterCriteria syncWithOutlook) {
        _syncWithOutlook = syncWithOutlook;
    }
}
