/*
 * Supports the scheduled report sender with two checks. One asks whether a report's saved search
 * returns any rows. The other builds the reporting server's export URL for PDF or Excel output.
 * isReportEmpty and buildReportLink look data up through injected services and reject null
 * arguments through Validate.notNull, which throws NullPointerException.
 */
package com.lorlarix.footprints.business.analytics.schedule;

import com.lorlarix.footprints.business.analytics.ReportsManagementService;
import com.lorlarix.footprints.business.container.search.ContainerSearchService;
import com.lorlarix.footprints.business.url.UrlService;
import com.lorlarix.footprints.core.domain.business.analytics.ReportDO;
import com.lorlarix.footprints.core.domain.business.analytics.ReportTypeDefinitionVersion;
import com.lorlarix.footprints.core.search.SearchResult;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Helper class for generating report files. 
 */
@Component
public class ReportSenderHelper
{

	/**
	 * Key in the report configuration map whose value is the saved search id, parsed as a Long.
	 */
	private static final String SAVED_SEARCH_PARAM_NAME = "inpSavedSearch";

	private static final String EXPORT_SHOW_MODE = "rdExportAll";

	private static final String PDF = "PDF";

	private static final String EXCEL = "EXCEL";

	private static final String EXTENSION_XLSX = ".xlsx";

	private static final String EXTENSION_PDF = ".pdf";

	private static final String UNSUPPORTED_REPORT_FORMAT = "Unsupported report format: %s";

	@Autowired
	private ContainerSearchService _searchService;

	@Autowired
	private UrlService _urlService;

	@Autowired
	private ReportsManagementService _reportsManagementService;

	/**
	 * Check if passed report contains data by analysing saved search.
	 * 
	 * @param report report DO
	 * @param checkUserId id of user to check.
	 * @return true if the saved search of the report returns no rows, false otherwise.
	 */
	public Boolean isReportEmpty(ReportDO report, Long checkUserId)
	{
		Validate.notNull(report);
		Validate.notNull(checkUserId);
		// A report with no or an empty saved search entry counts as not empty; a non-numeric value
		// makes Long.valueOf throw NumberFormatException.
		if (StringUtils.isNotEmpty(report.getReportConfigurationMap().get(SAVED_SEARCH_PARAM_NAME))) {
			Long searchId = Long.valueOf(report.getReportConfigurationMap().get(SAVED_SEARCH_PARAM_NAME));
			// Runs the whole saved search just to count rows; only zero rows gives true.
			SearchResult searchResult = _searchService.executeBySearchQueryIdRaw(searchId);
			if (searchResult.getRowsData().size() == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Create a link referring report.
	 * 
	 * @param report report DO
	 * @param format report format
	 * @param localeCode report locale.
	 * @return generated link.
	 */
	public String buildReportLink(ReportDO report, String format, String localeCode)
	{
		Validate.notNull(report);
		Validate.notNull(format);
		Validate.notNull(localeCode);
		ReportTypeDefinitionVersion reportType = _reportsManagementService.getReportTypeById(report.getReportType());
		String reportEditorDefinition = _reportsManagementService.getReportEditorDefinition(report.getReportType());

		StringBuilder logiUrl = new StringBuilder();
		logiUrl.append(_urlService.getReportingUrl());
		// Values are URL-encoded as UTF-8, so a space becomes '+'.
		logiUrl.append("?rdReport=" + URLEncoder.encode(reportEditorDefinition, StandardCharsets.UTF_8));
		logiUrl.append("&LocalCode=" + URLEncoder.encode(localeCode, StandardCharsets.UTF_8));
		logiUrl.append("&rdShowModes=" + EXPORT_SHOW_MODE);
		logiUrl.append("&Action=LOAD");
		logiUrl.append("&ReportId=" + report.getId());
		logiUrl.append("&ReportType=" + URLEncoder.encode(reportType.getAnalyticsName(), StandardCharsets.UTF_8));
		// A random UUID keeps export file names distinct, e.g. '<uuid>.pdf' for PDF; an
		// unsupported format already throws IllegalArgumentException here, before the format
		// branch below.
		logiUrl.append("&rdExportFilename=" + UUID.randomUUID().toString() + getReportFileNameExtension(format));

		// Format names are matched exactly and case-sensitively, so 'pdf' is rejected.
		if (PDF.equals(format)) {
			logiUrl.append("&rdReportFormat=PDF");
		}
		else if (EXCEL.equals(format)) {
			logiUrl.append("&rdExcelOutputFormat=Excel2007");
			logiUrl.append("&rdReportFormat=NativeExcel");
			logiUrl.append("&rdShowGridlines=True");
		}
		else {
			throw new IllegalArgumentException(String.format(UNSUPPORTED_REPORT_FORMAT, format));
		}
		return logiUrl.toString();

	}

	/**
	 * Return file extension value for supported report types.
	 * 
	 * @param format report format
	 * @return file extension
	 */
	public String getReportFileNameExtension(String format)
	{
		// Only 'PDF' and 'EXCEL' are accepted; a null format also reaches the exception because
		// equals is called on the constants.
		if (PDF.equals(format)) {
			return EXTENSION_PDF;
		}
		else if (EXCEL.equals(format)) {
			return EXTENSION_XLSX;
		}
		throw new IllegalArgumentException("Unsupported report format: " + format);
	}
}
