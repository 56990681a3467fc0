/*
 * Carries state through the steps that build a business process: a GUID replace map that callers
 * fill and read in place, plus the reports, search queries, files, associations, templates and
 * containers supplied for the process. The reports, queries, files and associations getters return
 * read-only views, or an empty list when unset; the map, containers and templates come back as
 * stored.
 */
package com.lorlarix.footprints.business.businessprocess;

import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ContainerTemplate;
import com.lorlarix.footprints.core.domain.business.analytics.ReportDO;
import com.lorlarix.footprints.core.search.query.SearchQuery;
import com.lorlarix.footprints.infrastructure.utility.common.Pair;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessProcessInfo
{

	/**
	 * Final and returned by reference, so every holder of this info writes into the same map of
	 * template GUIDs to the GUIDs used in their place.
	 */
	private final Map<String, String> _guidsReplaceMap = new HashMap<String, String>();
	private List<ContainerDefinitionVersion> _containers;
	private String _businessProcessName;
	private Collection<SearchQuery> _searchQueries;
	private Collection<ReportDO> _reports;
	private Collection<Pair<String, String>> _files;
	private Collection<Pair<String, String>> _associations; 
	
	
	private Collection<ContainerTemplate> _templates; 

	public Collection<ContainerTemplate> getTemplates() {
		return _templates;
	}

	public void setTemplates(Collection<ContainerTemplate> templates) {
		this._templates = templates;
	}

	public Collection<Pair<String, String>> getAssociations() {
		if (_associations == null){
			return Collections.emptyList();
		}
		// Returns an unmodifiable view, not a copy, so changes made through the collection passed
		// to the setter still show through.
		return Collections.unmodifiableCollection(_associations);
	}

	public void setAssociations(Collection<Pair<String, String>> associations) {
		this._associations = associations;
	}

	public Collection<Pair<String, String>> getFiles() {
		if (_files == null){
			return Collections.emptyList();
		}
		return Collections.unmodifiableCollection(_files);
	}

	public void setFiles(Collection<Pair<String, String>> files) {
		this._files = files;
	}

	public Collection<ReportDO> getReports() {
		if (_reports == null)
			return Collections.emptyList();
		return Collections.unmodifiableCollection(_reports);
	}

	public void setReports(Collection<ReportDO> reports) {
		this._reports = reports;
	}

	public Collection<SearchQuery> getSearchQueries() {
		if (_searchQueries == null)
			return Collections.emptyList();
		return Collections.unmodifiableCollection(_searchQueries);
	}

	public void setSearchQueries(Collection<SearchQuery> searchQueries) {
		this._searchQueries = searchQueries;
	}

	public String getBusinessProcessName()
	{
		return _businessProcessName;
	}

	public void setBusinessProcessName(final String businessProcessName)
	{
		_businessProcessName = businessProcessName;
	}

	public Map<String, String> getGuidsReplaceMap()
	{
		return _guidsReplaceMap;
	}

	public List<ContainerDefinitionVersion> getContainers()
	{
		return _containers;
	}

	public void setContainers(List<ContainerDefinitionVersion> containers)
	{
		this._containers = containers;
	}

	/**
	 * Drops only search queries, reports and files; associations, templates, containers and the
	 * GUID map are kept, and the cleared getters then return empty lists.
	 */
	public void clearAdditionalInfo()
	{
		_searchQueries = null;
		_reports = null;
		_files = null;
	}

}
