/*
 * Holds one private static final String constant per license label, each annotated with
 * TranslatableSpecification in the LICENSE namespace and an element matching its value.
 * LicenseUtils.getCurrentTranslatableContent reads these fields by reflection, checks each
 * annotation and gathers the accepted values into a set of known strings. License group names,
 * item names and item descriptions missing from that set are reported as new content, so adding a
 * label to a license needs a constant here with exactly the same value.
 */
package com.lorlarix.footprints.core.licensing;

import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.Translatable;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

/**
 * No code in this class reads these private constants, so static analysis flags them as unused;
 * they are reached through getDeclaredFields and setAccessible instead.
 */
@SuppressWarnings("squid:UnusedPrivateField")
/**
 * Translatable license labels; the fields are read by reflection from LicenseUtils.
 */
public class LicenseTranslatableContent implements Translatable {

    /**
     * Every entry follows the same pattern: the field must stay static, final and of type String
     * or it is skipped without a message, the namespace must be LICENSE, and the element must
     * equal the value ignoring case, otherwise an annotation error is reported and the value is
     * left out of the known set.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.LICENSE, element = "Starter Pack", usageType = StringUsageType.LABEL)
    private static final String LICENSE_ITEM_STARTER_PACK = "Starter Pack";

    @TranslatableSpecification(namespace = TranslationNamespace.LICENSE, element = "Basic Report Set", usageType = StringUsageType.LABEL)
    private static final String LICENSE_ITEM_BASIC_REPORT_SET = "Basic Report Set";

    @TranslatableSpecification(namespace = TranslationNamespace.LICENSE, element = "Basic Template Set", usageType = StringUsageType.LABEL)
    private static final String LICENSE_ITEM_BASIC_TEMPLATE_SET = "Basic Template Set";

    /**
     * Matching against license strings is exact, so this label and the shorter CMDB label below
     * are separate entries; one does not cover the other.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.LICENSE, element = "CMDB Technicians", usageType = StringUsageType.LABEL)
    private static final String LICENSE_ITEM_CMDB_TECHNICIANS = "CMDB Technicians";

    @TranslatableSpecification(namespace = TranslationNamespace.LICENSE, element = "CMDB", usageType = StringUsageType.LABEL)
    private static final String LICENSE_ITEM_CMDB = "CMDB";

    @TranslatableSpecification(namespace = TranslationNamespace.LICENSE, element = "Change Approvers", usageType = StringUsageType.LABEL)
    private static final String LICENSE_ITEM_CHANGE_APPROVERS = "Change Approvers";

    @TranslatableSpecification(namespace = TranslationNamespace.LICENSE, element = "Change Management", usageType = StringUsageType.LABEL)
    private static final String LICENSE_ITEM_CHANGE_MANAGEMENT = "Change Management";

    /**
     * The element differs from its value only in letter case, which the case-insensitive element
     * check accepts; the value, not the element, goes into the known set, and since it equals
     * LICENSE_ITEM_CHANGE_APPROVERS the set keeps a single copy.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.LICENSE, element = "Change approvers", usageType = StringUsageType.LABEL)
    private static final String LICENSE_ITEM_CHANGE_APPROVERS_2 = "Change Approvers";

    @TranslatableSpecification(namespace = TranslationNamespace.LICENSE, element = "Concurrent Technicians", usageType = StringUsageType.LABEL)
    private static final String LICENSE_ITEM_CONCURRENT_TECHNICIANS = "Concurrent Technicians";

    @TranslatableSpecification(namespace = TranslationNamespace.LICENSE, element = "Custom Dashboards", usageType = StringUsageType.LABEL)
    private static final String LICENSE_ITEM_CUSTOM_DASHBOARDS = "Custom Dashboards";

    @TranslatableSpecification(namespace = TranslationNamespace.LICENSE, element = "Customer Portal Users", usageType = StringUsageType.LABEL)
    private static final String LICENSE_ITEM_CUSTOMER_PORTAL_USERS = "Customer Portal Users";

    /**
     * Long labels are allowed; what matters is that the string in the license equals this value
     * character for character, including spaces and case.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.LICENSE, element = "Customer Self Service Administrator", usageType = StringUsageType.LABEL)
    private static final String LICENSE_ITEM_CUSTOMER_SELF_SERVICE_ADMINISTRATOR = "Customer Self Service Administrator";

    @TranslatableSpecification(namespace = TranslationNamespace.LICENSE, element = "Dynamic SQL", usageType = StringUsageType.LABEL)
    private static final String LICENSE_ITEM_DYNAMIC_SQL = "Dynamic SQL";

    @TranslatableSpecification(namespace = TranslationNamespace.LICENSE, element = "Exchange Sync", usageType = StringUsageType.LABEL)
    private static final String LICENSE_ITEM_EXCHANGE_SYNC = "Exchange Sync";

    @TranslatableSpecification(namespace = TranslationNamespace.LICENSE, element = "Export Templates", usageType = StringUsageType.LABEL)
    private static final String LICENSE_ITEM_EXPORT_TEMPLATES = "Export Templates";

    @TranslatableSpecification(namespace = TranslationNamespace.LICENSE, element = "External Address Book", usageType = StringUsageType.LABEL)
    private static final String LICENSE_ITEM_EXTERNAL_ADDRESS_BOOK = "External Address Book";

    @TranslatableSpecification(namespace = TranslationNamespace.LICENSE, element = "Import Templates", usageType = StringUsageType.LABEL)
    private static final String LICENSE_ITEM_IMPORT_TEMPLATES = "Import Templates";

    @TranslatableSpecification(namespace = TranslationNamespace.LICENSE, element = "LDAP", usageType = StringUsageType.LABEL)
    private static final String LICENSE_ITEM_LDAP = "LDAP";

    @TranslatableSpecification(namespace = TranslationNamespace.LICENSE, element = "Mobile Technicians", usageType = StringUsageType.LABEL)
    private static final String LICENSE_ITEM_MOBILE_TECHNICIANS = "Mobile Technicians";

    /**
     * Mobile and Mobile Technicians are looked up as whole strings, so each needs its own constant
     * even though one contains the other.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.LICENSE, element = "Mobile", usageType = StringUsageType.LABEL)
    private static final String LICENSE_ITEM_MOBILE = "Mobile";

    @TranslatableSpecification(namespace = TranslationNamespace.LICENSE, element = "Named Technicians", usageType = StringUsageType.LABEL)
    private static final String LICENSE_ITEM_NAMED_TECHNICIANS = "Named Technicians";

    @TranslatableSpecification(namespace = TranslationNamespace.LICENSE, element = "Password Reset", usageType = StringUsageType.LABEL)
    private static final String LICENSE_ITEM_PASSWORD_RESET = "Password Reset";

    @TranslatableSpecification(namespace = TranslationNamespace.LICENSE, element = "Report Scheduler", usageType = StringUsageType.LABEL)
    private static final String LICENSE_ITEM_REPORT_SCHEDULER = "Report Scheduler";

    @TranslatableSpecification(namespace = TranslationNamespace.LICENSE, element = "SaaS Tenant Admin", usageType = StringUsageType.LABEL)
    private static final String LICENSE_ITEM_SAAS_TENANT_ADMIN = "SaaS Tenant Admin";

    /**
     * The hyphen and the spaces around it are part of the matched text; a license label written
     * with a different dash or spacing is reported as new content.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.LICENSE, element = "Service Analytics - Custom Reporting", usageType = StringUsageType.LABEL)
    private static final String LICENSE_ITEM_SERVICE_ANALYTICS_CUSTOM_REPORTING = "Service Analytics - Custom Reporting";

    @TranslatableSpecification(namespace = TranslationNamespace.LICENSE, element = "Service Analytics - Standard Reporting", usageType = StringUsageType.LABEL)
    private static final String LICENSE_ITEM_SERVICE_ANALYTICS_STANDARD_REPORTING = "Service Analytics - Standard Reporting";

    @TranslatableSpecification(namespace = TranslationNamespace.LICENSE, element = "Service Catalog Technicians", usageType = StringUsageType.LABEL)
    private static final String LICENSE_ITEM_SERVICE_CATALOG_TECHNICIANS = "Service Catalog Technicians";

    @TranslatableSpecification(namespace = TranslationNamespace.LICENSE, element = "Service Catalog", usageType = StringUsageType.LABEL)
    private static final String LICENSE_ITEM_SERVICE_CATALOG = "Service Catalog";

    @TranslatableSpecification(namespace = TranslationNamespace.LICENSE, element = "Standard Dashboard", usageType = StringUsageType.LABEL)
    private static final String LICENSE_ITEM_STANDARD_DASHBOARD = "Standard Dashboard";

    @TranslatableSpecification(namespace = TranslationNamespace.LICENSE, element = "Surveys", usageType = StringUsageType.LABEL)
    private static final String LICENSE_ITEM_SURVEYS = "Surveys";

    /**
     * Item descriptions are checked against the same set as names, so a description equal to one
     * of these values needs no extra constant.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.LICENSE, element = "Ticket Types per Workspace", usageType = StringUsageType.LABEL)
    private static final String LICENSE_ITEM_TICKET_TYPES_PER_WORKSPACE = "Ticket Types per Workspace";

    /**
     * New constants can go anywhere in the class: getDeclaredFields gives no ordering guarantee
     * and the values end up in an unordered set, so position has no effect.
     */
    @TranslatableSpecification(namespace = TranslationNamespace.LICENSE, element = "Workspaces", usageType = StringUsageType.LABEL)
    private static final String LICENSE_ITEM_WORKSPACES = "Workspaces";

}
