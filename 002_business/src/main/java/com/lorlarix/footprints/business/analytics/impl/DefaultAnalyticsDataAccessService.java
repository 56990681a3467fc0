/*
 * Routes analytics report calls to a report manager chosen by each report's type. The constructor
 * registers the instance with the ServiceProvider singleton. After Spring injects the fields,
 * initialize passes the helper to BaseReportManager's static setter and publishes the supported
 * locale codes to LogiSettingsManager. Each of the four public methods looks up the report's type
 * definition by id, converts it with the transformer, gets the matching manager from
 * BaseReportManager and delegates to it.
 */
package com.lorlarix.footprints.business.analytics.impl;

import com.lorlarix.footprints.analytics.AnalyticsDataAccessService;
import com.lorlarix.footprints.analytics.plugin.util.LogiSettingsManager;
import com.lorlarix.footprints.analytics.pojo.Report;
import com.lorlarix.footprints.analytics.provider.ServiceProvider;
import com.lorlarix.footprints.business.analytics.impl.helper.AnalyticsServicesHelper;
import com.lorlarix.footprints.business.analytics.reports.BaseReportManager;
import com.lorlarix.footprints.business.analytics.reports.ReportManager;
import com.lorlarix.footprints.business.analytics.transformer.AnalyticsDefinitionTransformer;
import com.lorlarix.footprints.core.domain.business.analytics.ReportTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ResourceLocale;
import com.lorlarix.footprints.core.translation.TranslationService;
import com.lorlarix.footprints.infrastructure.utility.common.LocaleConstants;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.w3c.dom.Document;

/**
 * Implements the analytics service used to retrieve data from analytics omniservers for presenting in reports.
 * 
 */
@Service
public class DefaultAnalyticsDataAccessService implements AnalyticsDataAccessService {

  private static final Log LOG = LogFactory.getLog();
  public final static String REPORT_TYPE_CONFIGURATION_OPTION_JAVA_CLASS = "JavaClass";

  /**
   * Created directly with the service rather than injected, and reused by every call.
   */
  private final AnalyticsDefinitionTransformer _definitionTransformer = new AnalyticsDefinitionTransformer();

  @Autowired
  private AnalyticsServicesHelper _servicesHelper;

  @Autowired
  private TranslationService _translationService;

  /**
   * Creates a new default analytics data access service.
   */
  public DefaultAnalyticsDataAccessService() {
    // Spring sets the autowired fields only after the constructor returns. Until then, anything
    // that reaches this registered instance sees those fields as null.
    ServiceProvider.getInstance().setDataAccess(this);
  }

  /**
   * Initializes the report managers.
   */
  @PostConstruct
  private void initialize() {
    // The setter is static, so this one helper is shared by every report manager that
    // BaseReportManager hands out.
    BaseReportManager.setAnalyticsServicesHelper(_servicesHelper);

    // Populate the list of localized locale codes supported in system
    // Product locale codes are always supported at a minimum
    try {
      // Catching Throwable means any failure, including an Error, while loading or reading locales
      // takes the fallback branch below.
      final List<ResourceLocale> loadedResourceLocales = _translationService.getAllLocales();
      final List<String> loadedLocales = new ArrayList<>();
      for (ResourceLocale resourceLocale: loadedResourceLocales) {
        loadedLocales.add(resourceLocale.getCode());
      }
      // Codes keep the order the translation service returns them in, and duplicates are kept. An
      // empty locale list is published as an empty list, because only a thrown failure triggers
      // the fallback.
      LogiSettingsManager.setSupportedLocaleCodes(loadedLocales);
    } catch (final Throwable th) {
      LOG.error(
        th,
        "Could not obtain list of language locales loaded in the system. Using only product-defined language locales for Service Analytics.");
      // The fallback publishes only the product-defined locales.
      LogiSettingsManager.setSupportedLocaleCodes(LocaleConstants.getSupportedLocales());

    }
  }

  @Override
  public String getData(Report report, Map<String, String> pluginParameters) throws Exception {
    // Each call looks up the type again by id, so a change to a report's type takes effect on its
    // next call. Exceptions from the lookup, the transform or the manager reach the caller
    // unchanged, as the throws clause allows.
    final ReportTypeDefinitionVersion type = _servicesHelper.getReportsManagementService().getReportTypeById(report.getReportTypeId());
    // The manager is chosen from the transformed report type, not from the report itself.
    final ReportManager manager = BaseReportManager.getReportManager(_definitionTransformer.toReportType(type));
    return manager.getData(report, pluginParameters);
  }

  @Override
  public Boolean modifyDefinition(Report report, Map<String, String> pluginParameters, Document originalDefinition) throws Exception {
    // Same lookup as getData. Only the manager method called differs.
    final ReportTypeDefinitionVersion type = _servicesHelper.getReportsManagementService().getReportTypeById(report.getReportTypeId());
    final ReportManager manager = BaseReportManager.getReportManager(_definitionTransformer.toReportType(type));
    return manager.modifyDefinition(report, pluginParameters, originalDefinition);
  }

  @Override
  public Document getWidgetDefinition(Report report, Map<String, String> pluginParameters, Document originalDefinition) throws Exception {
    // Same lookup as getData. The manager builds the widget definition from originalDefinition.
    final ReportTypeDefinitionVersion type = _servicesHelper.getReportsManagementService().getReportTypeById(report.getReportTypeId());
    final ReportManager manager = BaseReportManager.getReportManager(_definitionTransformer.toReportType(type));
    return manager.getWidgetDefinition(report, pluginParameters, originalDefinition);
  }

  @Override
  public String modifyHtml(Report report, Map<String, String> pluginParameters, String html) throws Exception {
    // Same lookup as getData. The manager returns the HTML to use in place of the html passed in.
    final ReportTypeDefinitionVersion type = _servicesHelper.getReportsManagementService().getReportTypeById(report.getReportTypeId());
    final ReportManager manager = BaseReportManager.getReportManager(_definitionTransformer.toReportType(type));
    return manager.modifyHtml(report, pluginParameters, html);
  }
}
