/*
 * Holds one marshalled XML document ready for export. With it go the domain class it came from, a
 * file name, an optional separate original document, and child documents grouped by class. The
 * public constructors validate their arguments. The original document is the same as the main
 * document unless a distinct one is supplied.
 */
package com.lorlarix.footprints.business.container.definition.porting;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.w3c.dom.Document;

public class ExportDocument
{
    /**
     * Set to true only by the constructor that takes a separate original document; the other
     * constructors leave it false.
     */
    private boolean _exportOriginal;
    private Document _document;
    private Document _originalDocument;
    private Class _class;
    private String _filename;

    public boolean isExportOriginalDocument()
    {
        return _exportOriginal;
    }

    public Document getDocument()
    {
        return _document;
    }

    public Document getOriginalDocument()
    {
        return _originalDocument;
    }

    public Class getDocumentClass()
    {
        return _class;
    }

    /**
     * Spaces become underscores on each call, so "Task List_ItemTypeDefinitionVersion" is returned
     * as "Task_List_ItemTypeDefinitionVersion"; the stored name keeps its spaces.
     */
    public String getFilename()
    {
        return _filename.replace(" ", "_");
    }

    private Map<Class, List<ExportDocument>> _childDocumentsByClass = Maps.newHashMap();

    public Map<Class, List<ExportDocument>> getChildDocuments()
    {
        return _childDocumentsByClass;
    }

    /**
     * Returns null, not an empty list, when no child of that class has been added.
     */
    public List<ExportDocument> getDocumentsByClass(Class clazz)
    {
        return _childDocumentsByClass.get(clazz);
    }

    /**
     * The first child for a class creates that class's list and later ones append to it. Children
     * therefore keep their insertion order per class, and the same document added twice appears
     * twice.
     */
    public void addChildDocument(Class clazz, ExportDocument document)
    {
        if (_childDocumentsByClass.containsKey(clazz))
        {
            List<ExportDocument> docs = _childDocumentsByClass.get(clazz);
            docs.add(document);
        }
        else
        {
            List<ExportDocument> docs = Lists.newArrayList();
            docs.add(document);
            _childDocumentsByClass.put(clazz, docs);
        }
    }

    private ExportDocument()
    {
    }

    /**
     * The filename defaults to the class's simple name, and the original is the same document.
     * Validate.notNull throws NullPointerException on a null argument.
     */
    public ExportDocument(Class clazz, Document document)
    {
        Validate.notNull(document);
        Validate.notNull(clazz);
        _document = document;
        _originalDocument = document;
        _class = clazz;
        _filename = clazz.getSimpleName();
    }

    /**
     * The only constructor that marks the original for export. The filename must be non-null and
     * non-empty, or Validate throws.
     */
    public ExportDocument(Class clazz, Document document, Document originalDocument, String filename)
    {
        Validate.notNull(document);
        Validate.notNull(originalDocument);
        Validate.notNull(clazz);
        Validate.notEmpty(filename);
        _document = document;
        _originalDocument = originalDocument;
        _class = clazz;
        _filename = filename;
        _exportOriginal = true;
    }

    /**
     * Like the two-argument constructor, but with an explicit non-empty filename instead of the
     * class name.
     */
    public ExportDocument(Class clazz, Document document, String filename)
    {
        Validate.notNull(document);
        Validate.notNull(clazz);
        Validate.notEmpty(filename);
        _document = document;
        _originalDocument = document;
        _class = clazz;
        _filename = filename;
    }
}
