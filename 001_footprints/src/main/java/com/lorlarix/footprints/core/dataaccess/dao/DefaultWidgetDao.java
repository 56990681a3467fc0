package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.business.portal.Widget;
import com.lorlarix.footprints.core.domain.business.portal.WidgetType;

import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Repository;

/**
 * Default implementation of {@link WidgetDao}.
 */
@Repository("widgetDao")
public class DefaultWidgetDao extends DefaultBaseDao<Widget> implements WidgetDao {

    public DefaultWidgetDao() {
        super(Widget.class);
    }

    /**
     * {@inheritDoc} A widget stores no vendor, so the vendor does not narrow the count.
     */
    @Override
    public long getCountOfWidgets(WidgetType widgetType, String name, String vendor) {
        Validate.notNull(widgetType);
        Long count = executeSingleResultNamedQuery("Widget.countByTypeAndName", new QueryParameter("type",
                widgetType.name()), new QueryParameter("name", name));
        return count.longValue();
    }
}
