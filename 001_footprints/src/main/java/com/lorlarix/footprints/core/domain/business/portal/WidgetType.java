/*
 * Names sixteen widget kinds, from ROOT to CATEGORY_TREE_BROWSER; the constants carry no data
 * beyond name and ordinal.
 */
package com.lorlarix.footprints.core.domain.business.portal;

public enum WidgetType {
    ROOT,
    ADMINISTRATION,
    CALENDAR,
    TAB_PANE,
    WIDGET_PANE,
    RSS_FEED,
    CUSTOM_HTML,
    SURVEY,
    ALL_ITEMS,
    SAVED_SEARCH,
    PASSWORD_RESET_REQUEST_EXTERNAL,
    PASSWORD_RESET_SUBMIT_EXTERNAL,
    PASSWORD_RESET_REQUEST_INTERNAL,
    PASSWORD_RESET_SUBMIT_INTERNAL,
    CUSTOMER_SIGN_UP,
    CATEGORY_TREE_BROWSER
}
