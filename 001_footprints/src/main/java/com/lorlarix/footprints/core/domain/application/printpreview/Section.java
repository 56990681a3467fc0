/*
 * Print-preview group holding a title and its list of fields, both kept as given.
 */
package com.lorlarix.footprints.core.domain.application.printpreview;

import java.util.List;

public class Section {
    
    private String _title;
    private List<Field> _fields;

    public Section(String title, List<Field> fields) {
        _title = title;
        _fields = fields;
    }

    public List<Field> getFields() {
        return _fields;
    }

    public String getTitle() {
        return _title;
    }
    
    
}
