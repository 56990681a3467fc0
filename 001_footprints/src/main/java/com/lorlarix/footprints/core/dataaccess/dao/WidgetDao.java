package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.portal.Widget;
import com.lorlarix.footprints.core.domain.business.portal.WidgetType;

/**
 * Returns a primitive long, never null. Zero means no system widget has that type, name and
 * vendor.
 */
public interface WidgetDao extends BaseDao<Widget> {

    /**
     * Get the number of system defined widgets that have the same type as the given type and same name.
     * System defined widgets basically mean the widgets that have a non-null type; hence the not null param
     * for WidgetType.
     *
     * @param widgetType The widget type of the system defined widget.
     * @param name       The system defined name given to the widget.
     * @param vendor     The vendor of the widget.
     * @return The number of system widgets that match the given type and name.
     */
    long getCountOfWidgets(WidgetType widgetType, String name, String vendor);
}
