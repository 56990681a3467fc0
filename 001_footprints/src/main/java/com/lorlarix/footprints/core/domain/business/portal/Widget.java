/*
 * Node of a console's widget tree: identity, name, type, configuration and layout text, and an
 * ordered list of child widgets. Fields are stored exactly as given. Nothing here parses the
 * config or layout or checks the type name.
 */
package com.lorlarix.footprints.core.domain.business.portal;

import com.lorlarix.footprints.core.domain.DomainObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A widget of a console; panes hold their child widgets. The type is a {@link WidgetType} name.
 */
public class Widget implements DomainObject {

    private static final long serialVersionUID = 5203519185384377011L;

    private Long _id;
    private String _guid;
    private String _name;
    /**
     * A plain string, not checked against WidgetType here.
     */
    private String _type;
    private String _config;
    private String _viewConfig;
    private String _layout;
    /**
     * Starts empty, so a new widget is a leaf. The list order is the order of the children.
     */
    private List<Widget> _children = new ArrayList<Widget>();

    @Override
    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        _id = id;
    }

    public String getGuid() {
        return _guid;
    }

    public void setGuid(String guid) {
        _guid = guid;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    public String getConfig() {
        return _config;
    }

    public void setConfig(String config) {
        _config = config;
    }

    public String getViewConfig() {
        return _viewConfig;
    }

    public void setViewConfig(String viewConfig) {
        _viewConfig = viewConfig;
    }

    public String getLayout() {
        return _layout;
    }

    public void setLayout(String layout) {
        _layout = layout;
    }

    public List<Widget> getChildren() {
        return _children;
    }

    public void setChildren(List<Widget> children) {
        // Stores the given list itself, not a copy, so later changes to that list show up in this
        // widget.
        _children = children;
    }
}
