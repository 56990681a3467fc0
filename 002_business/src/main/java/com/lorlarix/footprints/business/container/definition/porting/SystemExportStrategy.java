/*
 * Base for per-class export. Callers queue domain objects with addExport or addAllExports. Then
 * createExportDocument turns each queued object into an ExportDocument, which is collected in
 * getExportDocuments. Both lists belong to the instance, so queued objects and produced documents
 * build up across calls until they are cleared.
 */
package com.lorlarix.footprints.business.container.definition.porting;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.domain.DomainObject;
import com.lorlarix.footprints.infrastructure.utility.common.XmlUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public abstract class SystemExportStrategy<T extends DomainObject>
{
    private final Class<T> _exportClass;
    private final List<T> _exportResults = new ArrayList<T>();
    private final List<ExportDocument> _exportDocuments = Lists.newArrayList();

    public Class<T> getExportClass()
    {
        return _exportClass;
    }

    public void addExport(T result)
    {
        _exportResults.add(result);
    }

    public void addAllExports(List<T> results)
    {
        _exportResults.addAll(results);
    }

    /**
     * Clears only the queued objects. Documents already produced stay in the document list, so a
     * later createExportDocument call appends to them.
     */
    public void clearExports()
    {
        _exportResults.clear();
    }

    public List<T> getExportResults()
    {
        return _exportResults;
    }

    /**
     * Creates a fresh document whose root element is the name that SystemPortingMapper maps to the
     * export class.
     */
    protected Document getDocument()
    {
        return XmlUtils.createDocumentWithRoot(SystemPortingMapper.getRootElement(getExportClass()));
    }

    /**
     * Default: one document per queued object, in queue order. Each is named by the class's simple
     * name, and its original is the document itself.
     */
    protected void createExportDocument()
    {
        for (T value : getExportResults())
        {
            Document objectDoc = SystemPortingHelper.marshall(value);
            ExportDocument exportDocument = new ExportDocument(getExportClass(), objectDoc);
            _exportDocuments.add(exportDocument);
        }
    }

    protected List<ExportDocument> getExportDocuments()
    {
        return _exportDocuments;
    }

    SystemExportStrategy(Class<T> exportClass)
    {
        _exportClass = exportClass;
    }
}
