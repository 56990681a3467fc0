/*
 * Declares how the application's URLs are built: the root, an entry point for a user, a record's
 * URL from an item version, a dynamic item id and an operation (with or without a user), and the
 * reporting URL.
 */
package com.lorlarix.footprints.business.url;

import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.rule.operation.action.UrlRecordOperationType;

/**
 * Builds the URLs of the application, its records and reports.
 */
public interface UrlService {

    String getRootUrl();

    String getUrlWithEntryPoint(String entryPoint, ApplicationUser user);

    String getRecordUrl(ItemDefinitionVersion itemDefinitionVersion, Long dynamicItemId, UrlRecordOperationType operation);

    String getRecordUrl(ItemDefinitionVersion itemDefinitionVersion, Long dynamicItemId, UrlRecordOperationType operation, ApplicationUser user);

    String getReportingUrl();
}
