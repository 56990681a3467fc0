/*
 * Full console: the light view's fields plus the root widget, whose children make up the console's
 * widget tree.
 */
package com.lorlarix.footprints.core.domain.business.portal;

/**
 * A console with its tree of widgets.
 */
public class Console extends ConsoleLwo {

    private static final long serialVersionUID = 2410734826046180437L;

    private Widget _widget;

    public Widget getWidget() {
        return _widget;
    }

    public void setWidget(Widget widget) {
        _widget = widget;
    }
}
