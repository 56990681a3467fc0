/*
 * Builds Portal and Console object graphs for the system portals: a default portal, anonymous
 * portals for customer sign-up, surveys and password reset, and the widget trees of each system
 * console. Each console comes from a BaseConsoleBuilder subclass whose build() first creates the
 * widget tree through buildSubrootWidgets and then fills name, system name and description through
 * buildConsole, translating labels in the PORTAL_BUILDER namespace. The single-console portals
 * wrap that console in a PortalConsoleAssociation and a ConsoleInfo inside a PortalFullInfo.
 * Builders for container-type consoles sit in a name-keyed map and are filtered against the active
 * container type definitions from ContainerDefinitionService. Widget and portal settings travel as
 * JSON strings written with Jackson.
 */
package com.lorlarix.footprints.business.portal;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.core.domain.business.ContainerType;
import com.lorlarix.footprints.core.domain.business.ContainerTypeDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionType;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.portal.Console;
import com.lorlarix.footprints.core.domain.business.portal.Portal;
import com.lorlarix.footprints.core.domain.business.portal.PortalConsoleAssociation;
import com.lorlarix.footprints.core.domain.business.portal.Widget;
import com.lorlarix.footprints.core.domain.business.portal.WidgetType;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.Translatable;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationHelper;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.infrastructure.deployment.common.DeploymentUtils;
import com.lorlarix.footprints.infrastructure.utility.common.UuidUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Builds the "default system portal", the special-purpose system portals
 * and the builders of the system consoles.
 */
@Component
public class DefaultPortalBuilder implements Translatable, Serializable {
    private static final long serialVersionUID = 8140463810478403274L;
    
    /**
     * Resource path stored, unchanged, as the logo of each portal built here.
     */
    static final String DEFAULT_LOGO_PATH = "/default/resources/themes/images/default/fp_logo.png";
    /**
     * Theme name given to every portal that createPortal builds in this class.
     */
    static final String DEFAULT_PORTAL_THEME_NAME = "triton";
    
    /**
     * Every annotated constant here keeps its element text equal to its value. The code passes
     * these values as keys to TranslationHelper.getTranslatedLabel, so keep the two equal when
     * editing.
     */
    @TranslatableSpecification(
            namespace = TranslationNamespace.PORTAL_BUILDER, 
            element = "Default System Portal", 
            usageType = StringUsageType.LABEL)
    static final String DEFAULT_NAME = "Default System Portal";
    
    @TranslatableSpecification(
            namespace = TranslationNamespace.PORTAL_BUILDER, 
            element = "The default system portal that cannot be edited or deleted. Custom portals can be created by copying and modifying it.", 
            usageType = StringUsageType.LABEL)
    static final String DEFAULT_DESCRIPTION = "The default system portal that cannot be edited or deleted. Custom portals "
            + "can be created by copying and modifying it.";
    
    @TranslatableSpecification(
            namespace = TranslationNamespace.PORTAL_BUILDER, 
            element = "Survey Portal", 
            usageType = StringUsageType.LABEL)
    static final String SURVEY_PORTAL_NAME = "Survey Portal";
    
    /**
     * Used both as the password reset portal's name and as the title key of
     * PasswordResetConsoleBuilder, so portal and console get the same translated name.
     */
    @TranslatableSpecification(
            namespace = TranslationNamespace.PORTAL_BUILDER, 
            element = "Password Reset", 
            usageType = StringUsageType.LABEL)
    static final String PASSWORD_RESET_PORTAL_NAME = "Password Reset";
    
    /**
     * Console titles are returned from each builder's getTitle and translated in buildConsole.
     * Several also feed untranslated widget titles such as "My CMDBs".
     */
    @TranslatableSpecification(
            namespace = TranslationNamespace.PORTAL_BUILDER, 
            element = "Address Book", 
            usageType = StringUsageType.LABEL)
    static final String ADDRESS_BOOK_CONSOLE_NAME = "Address Book";
    
    @TranslatableSpecification(
            namespace = TranslationNamespace.PORTAL_BUILDER, 
            element = "Administration", 
            usageType = StringUsageType.LABEL)
    static final String ADMINISTRATION_CONSOLE_NAME = "Administration";
    
    @TranslatableSpecification(
            namespace = TranslationNamespace.PORTAL_BUILDER, 
            element = "CMDB", 
            usageType = StringUsageType.LABEL)
    static final String CMDB_CONSOLE_NAME = "CMDB";
    
    @TranslatableSpecification(
            namespace = TranslationNamespace.PORTAL_BUILDER, 
            element = "Calendar", 
            usageType = StringUsageType.LABEL)
    static final String CALENDAR_CONSOLE_NAME = "Calendar";
    
    @TranslatableSpecification(
            namespace = TranslationNamespace.PORTAL_BUILDER, 
            element = "Home", 
            usageType = StringUsageType.LABEL)
    static final String HOME_CONSOLE_NAME = "Home";
    
    @TranslatableSpecification(
            namespace = TranslationNamespace.PORTAL_BUILDER, 
            element = "Knowledge Base", 
            usageType = StringUsageType.LABEL)
    static final String KNOWLEDGE_BASE_CONSOLE_NAME = "Knowledge Base";
    
    @TranslatableSpecification(
            namespace = TranslationNamespace.PORTAL_BUILDER, 
            element = "Service Portfolio", 
            usageType = StringUsageType.LABEL)
    static final String SERVICE_PORTFOLIO_CONSOLE_NAME = "Service Portfolio";
    
    @TranslatableSpecification(
            namespace = TranslationNamespace.PORTAL_BUILDER, 
            element = "Survey", 
            usageType = StringUsageType.LABEL)
    static final String SURVEY_CONSOLE_NAME = "Survey";
    
    /**
     * Descriptions that the container-type builders set in their buildConsole overrides, replacing
     * the description set by the base class.
     */
    @TranslatableSpecification(
            namespace = TranslationNamespace.PORTAL_BUILDER, 
            element = "Default Console for the Address Book container type", 
            usageType = StringUsageType.LABEL)
    static final String ADDRESS_BOOK_CONSOLE_DESCRIPTION = "Default Console for the Address Book container type";
    
    @TranslatableSpecification(
            namespace = TranslationNamespace.PORTAL_BUILDER, 
            element = "Default Console for the CMDB container type", 
            usageType = StringUsageType.LABEL)
    static final String CMDB_CONSOLE_DESCRIPTION = "Default Console for the CMDB container type";
    
    @TranslatableSpecification(
            namespace = TranslationNamespace.PORTAL_BUILDER, 
            element = "Default Console for the Workspace container type", 
            usageType = StringUsageType.LABEL)
    static final String HOME_CONSOLE_DESCRIPTION = "Default Console for the Workspace container type";
    
    @TranslatableSpecification(
            namespace = TranslationNamespace.PORTAL_BUILDER, 
            element = "Default Console for the Knowledge Base container type", 
            usageType = StringUsageType.LABEL)
    static final String KNOWLEDGE_BASE_CONSOLE_DESCRIPTION = "Default Console for the Knowledge Base container type";
    
    @TranslatableSpecification(
            namespace = TranslationNamespace.PORTAL_BUILDER, 
            element = "Default Console for the Service Portfolio container type", 
            usageType = StringUsageType.LABEL)
    static final String SERVICE_PORTFOLIO_CONSOLE_DESCRIPTION = "Default Console for the Service Portfolio container type";
    
    /**
     * These lowercase system names serve as keys in _consoleBuilderBySystemName and as label keys.
     * The base buildConsole passes getSystemName() to translation for the default description, and
     * these constants carry specifications in that same namespace.
     */
    @TranslatableSpecification(
            namespace = TranslationNamespace.PORTAL_BUILDER, 
            element = "administration", 
            usageType = StringUsageType.LABEL)
    static final String ADMINISTRATION_CONSOLE_SYSTEM_NAME = "administration";
    
    @TranslatableSpecification(
            namespace = TranslationNamespace.PORTAL_BUILDER, 
            element = "calendar", 
            usageType = StringUsageType.LABEL)
    static final String CALENDAR_CONSOLE_SYSTEM_NAME = "calendar";
    
    @TranslatableSpecification(
            namespace = TranslationNamespace.PORTAL_BUILDER, 
            element = "survey", 
            usageType = StringUsageType.LABEL)
    static final String SURVEY_CONSOLE_SYSTEM_NAME = "survey";
    
    /**
     * Serves as the customer sign-up portal's name, its console's system name and its console
     * title. Unlike the names above it has no translation specification.
     */
    static final String CUSTOMER_SIGN_UP_PORTAL_SYSTEM_NAME = "customer_sign_up";
    /**
     * These two, together with the two internal names below, are the console system names that
     * _passwordResetConsoleName picks for the four password reset widget types.
     */
    static final String PASSWORD_RESET_REQUEST_EXTERNAL_CONSOLE_SYSTEM_NAME = "password_reset_request_external";
    static final String PASSWORD_RESET_SUBMIT_EXTERNAL_CONSOLE_SYSTEM_NAME = "password_reset_submit_external";
    
    static final String PASSWORD_RESET_REQUEST_INTERNAL_CONSOLE_SYSTEM_NAME = "password_reset_request_internal";
    static final String PASSWORD_RESET_SUBMIT_INTERNAL_CONSOLE_SYSTEM_NAME = "password_reset_submit_internal";
    
    @TranslatableSpecification(
            namespace = TranslationNamespace.PORTAL_BUILDER, 
            element = "workspace", 
            usageType = StringUsageType.LABEL)
    static final String WORKSPACE_CONSOLE_SYSTEM_NAME = "workspace";
    
    @TranslatableSpecification(
            namespace = TranslationNamespace.PORTAL_BUILDER, 
            element = "address_book", 
            usageType = StringUsageType.LABEL)
    static final String ADDRESS_BOOK_CONSOLE_SYSTEM_NAME = "address_book";
    
    @TranslatableSpecification(
            namespace = TranslationNamespace.PORTAL_BUILDER, 
            element = "cmdb", 
            usageType = StringUsageType.LABEL)
    static final String CMDB_CONSOLE_SYSTEM_NAME = "cmdb";
    
    @TranslatableSpecification(
            namespace = TranslationNamespace.PORTAL_BUILDER, 
            element = "service_portfolio", 
            usageType = StringUsageType.LABEL)
    static final String SERVICE_PORTFOLIO_CONSOLE_SYSTEM_NAME = "service_portfolio";
    
    @TranslatableSpecification(
            namespace = TranslationNamespace.PORTAL_BUILDER, 
            element = "knowledge_base", 
            usageType = StringUsageType.LABEL)
    static final String KNOWLEDGE_BASE_CONSOLE_SYSTEM_NAME = "knowledge_base";

    
    /**
     * Read only by SurveyConsoleBuilder, to load the survey's item definition;
     * getDynamicConsoleBuilders goes through _containerDefinitionService instead.
     */
    @Autowired
    private ContainerDefinitionService _definitionService;
    /**
     * Shared builders for the fixed-name consoles, created once when this component is
     * constructed. Each one is an inner instance that calls this component's convertMapToJson.
     * Lookups hand out these same instances, which hold nothing but their system name. The survey,
     * password reset and customer sign-up builders are not stored here; they are created per call.
     */
    private transient Map<String, ConsoleBuilder> _consoleBuilderBySystemName = 
            Collections.unmodifiableMap(new HashMap<String, ConsoleBuilder>() {
        private static final long serialVersionUID = -8740969278126484132L;
        {
            // Each entry uses the same constant as its key and as its builder's constructor
            // argument.
            put(ADMINISTRATION_CONSOLE_SYSTEM_NAME, new AdministrationConsoleBuilder(ADMINISTRATION_CONSOLE_SYSTEM_NAME));
            put(CALENDAR_CONSOLE_SYSTEM_NAME, new CalendarConsoleBuilder(CALENDAR_CONSOLE_SYSTEM_NAME));            
            put(WORKSPACE_CONSOLE_SYSTEM_NAME, new WorkspaceConsoleBuilder(WORKSPACE_CONSOLE_SYSTEM_NAME));
            put(ADDRESS_BOOK_CONSOLE_SYSTEM_NAME, new AddressBookConsoleBuilder(ADDRESS_BOOK_CONSOLE_SYSTEM_NAME));
            put(CMDB_CONSOLE_SYSTEM_NAME, new CmdbConsoleBuilder(CMDB_CONSOLE_SYSTEM_NAME));
            // The name passed here does not reach this builder's output, because
            // ServicePortfolioConsoleBuilder overrides getSystemName.
            put(SERVICE_PORTFOLIO_CONSOLE_SYSTEM_NAME, 
                    new ServicePortfolioConsoleBuilder(SERVICE_PORTFOLIO_CONSOLE_SYSTEM_NAME));
            put(KNOWLEDGE_BASE_CONSOLE_SYSTEM_NAME, new KnowledgeBaseConsoleBuilder(KNOWLEDGE_BASE_CONSOLE_SYSTEM_NAME));
        }
            });
    
    /**
     * Header view type for each password reset widget type. Both request types share one header
     * and both submit types share the other. A type missing from this map yields a null header.
     */
    private final Map<WidgetType, String> _passwordResetHeaderName = Collections.unmodifiableMap(new HashMap<WidgetType, String>() {
        private static final long serialVersionUID = 1363444577643934918L;
    {
        put(WidgetType.PASSWORD_RESET_REQUEST_EXTERNAL, "password-reset-portal-header");
        put(WidgetType.PASSWORD_RESET_SUBMIT_EXTERNAL, "password-reset-submit-portal-header");
        put(WidgetType.PASSWORD_RESET_REQUEST_INTERNAL, "password-reset-portal-header");
        put(WidgetType.PASSWORD_RESET_SUBMIT_INTERNAL, "password-reset-submit-portal-header");
    }
        });
    
    /**
     * Console system name for each password reset widget type; it is handed to
     * PasswordResetConsoleBuilder as that builder's system name.
     */
    private final Map<WidgetType, String> _passwordResetConsoleName = Collections.unmodifiableMap(new HashMap<WidgetType, String>() {
        private static final long serialVersionUID = -3371063300373269531L;
    {
        put(WidgetType.PASSWORD_RESET_REQUEST_EXTERNAL, PASSWORD_RESET_REQUEST_EXTERNAL_CONSOLE_SYSTEM_NAME);
        put(WidgetType.PASSWORD_RESET_SUBMIT_EXTERNAL, PASSWORD_RESET_SUBMIT_EXTERNAL_CONSOLE_SYSTEM_NAME);
        put(WidgetType.PASSWORD_RESET_REQUEST_INTERNAL, PASSWORD_RESET_REQUEST_INTERNAL_CONSOLE_SYSTEM_NAME);
        put(WidgetType.PASSWORD_RESET_SUBMIT_INTERNAL, PASSWORD_RESET_SUBMIT_INTERNAL_CONSOLE_SYSTEM_NAME);
    }
        });
    
    /**
     * Queried in getDynamicConsoleBuilders for the active container type definitions.
     */
    @Autowired
    private ContainerDefinitionService _containerDefinitionService;
    
    /**
     * Builds only the Portal. It adds no console association, and both its name and its
     * description are translated labels.
     */
    public Portal buildDefaultPortal(){
        String defaultDescription = TranslationHelper.getTranslatedLabel(TranslationNamespace.PORTAL_BUILDER, DEFAULT_DESCRIPTION);
        String defaultName = TranslationHelper.getTranslatedLabel(TranslationNamespace.PORTAL_BUILDER, DEFAULT_NAME);
        // The final true marks the portal as a system portal, as in every createPortal call in
        // this class.
        return createPortal(DEFAULT_PORTAL_THEME_NAME, DEFAULT_LOGO_PATH, defaultName, defaultDescription, true);
    }
    
    
    
    /**
     * One-console anonymous portal for customer sign-up. Its name is the untranslated system-name
     * constant and its description is empty. The association is fixed as visible and not closable
     * rather than read from the builder.
     */
    public PortalFullInfo buildCustomerSignUpPortal(){
        Portal portal = createPortal(DEFAULT_PORTAL_THEME_NAME, DEFAULT_LOGO_PATH, CUSTOMER_SIGN_UP_PORTAL_SYSTEM_NAME, "", true);
        portal.setAllowAnonymousAccess(true);
        // View settings for the client: a header view type plus four display switches set to
        // false. buildSurveyPortal and createPasswordResetPortal repeat this set, changing only
        // the header.
        Map<String, Object> portalViewConfig = Maps.newHashMap();
        portalViewConfig.put("headerXType", "customer-sign-up-registration-portal-header");
        portalViewConfig.put("showConsoleToolbar", false);
        portalViewConfig.put("showConsoleTab", false);
        portalViewConfig.put("showCommunityLink", false);
        portalViewConfig.put("showContextTabPanelMenu", false);
        // convertMapToJson returns null only for an empty map or a write failure, so with five
        // entries this is normally the JSON object text.
        portal.setViewConfig(convertMapToJson(portalViewConfig));
        PortalFullInfo portalFullInfo = new PortalFullInfo();
        // Created per call, because _consoleBuilderBySystemName has no customer sign-up entry.
        ConsoleBuilder customerSignUpConsoleBuilder = new CustomerSignUpConsoleBuilder(CUSTOMER_SIGN_UP_PORTAL_SYSTEM_NAME);
        Console console = customerSignUpConsoleBuilder.build();
        console.setId(Long.MAX_VALUE); // placeholder id, referenced as the portal's active console
        // The portal's active console id is read back from the console, so this line must come
        // after setId.
        portal.setActiveConsoleId(console.getId());
        PortalConsoleAssociation association = new PortalConsoleAssociation();
        association.setPortalLwo(portal);
        association.setConsoleLwo(console);
        association.setVisible(true);
        association.setClosable(false);
        // The association refers to both the portal and the console, and the ConsoleInfo below
        // wraps that same Console instance.
        portal.getConsoleAssociations().add(association);
        ConsoleInfo consoleInfo = new ConsoleInfo();
        consoleInfo.setConsole(console);
        portalFullInfo.setPortal(portal);
        portalFullInfo.getConsoleInfos().add(consoleInfo);
        return portalFullInfo;
    }
  
    /**
     * Builds a portal with default survey configuration.
     */
    public PortalFullInfo buildSurveyPortal(Long surveyId, Map<String, Object> widgetParams){
        // Unlike the customer sign-up portal, this portal's name is translated.
        String surveyPortalName = TranslationHelper.getTranslatedLabel(TranslationNamespace.PORTAL_BUILDER, SURVEY_PORTAL_NAME);
        Portal portal = createPortal(DEFAULT_PORTAL_THEME_NAME, DEFAULT_LOGO_PATH, surveyPortalName, "", true);
        portal.setAllowAnonymousAccess(true);
        Map<String, Object> portalViewConfig = Maps.newHashMap();
        portalViewConfig.put("headerXType", "survey-portal-header");
        portalViewConfig.put("showConsoleToolbar", false);
        portalViewConfig.put("showConsoleTab", false);
        portalViewConfig.put("showCommunityLink", false);
        portalViewConfig.put("showContextTabPanelMenu", false);
        portal.setViewConfig(convertMapToJson(portalViewConfig));
        PortalFullInfo portalFullInfo = new PortalFullInfo();
        // The builder is used twice: build() produces the console, and isVisible and isClosable
        // set the association (true and false for SurveyConsoleBuilder). Creating it also puts
        // "id" into widgetParams.
        ConsoleBuilder surveyConsoleBuilder = getSurveyConsoleBuilder(surveyId, widgetParams);
        Console console = surveyConsoleBuilder.build();
        console.setId(Long.MAX_VALUE); // placeholder id, referenced as the portal's active console
        portal.setActiveConsoleId(console.getId());
        PortalConsoleAssociation association = new PortalConsoleAssociation();
        association.setPortalLwo(portal);
        association.setConsoleLwo(console);
        association.setVisible(surveyConsoleBuilder.isVisible());
        association.setClosable(surveyConsoleBuilder.isClosable());
        portal.getConsoleAssociations().add(association);
        ConsoleInfo consoleInfo = new ConsoleInfo();
        consoleInfo.setConsole(console);
        portalFullInfo.setPortal(portal);
        portalFullInfo.getConsoleInfos().add(consoleInfo);
        return portalFullInfo;
    }

    /**
     * Builds portal with password reset console
     * 
     * @param consoleItemViewType widget type which determines what widget to be constructed and displayed on the portal
     * e.g. WidgetType.PASSWORD_RESET_REQUEST_EXTERNAL
     * @param widgetParams parameters passed to the console's view
     * @return portal along with its password reset console
     */
    public PortalFullInfo buildPasswordResetPortal(WidgetType consoleItemViewType, Map<String, Object> widgetParams){
        // Both maps are keyed by widget type. For any type other than the four password reset
        // types, both lookups return null, giving a null header and a null console system name. A
        // null type then throws NullPointerException when the console widget is built from
        // _viewType.name().
        return createPasswordResetPortalFullInfo(createPasswordResetPortal(_passwordResetHeaderName.get(consoleItemViewType)),
                _passwordResetConsoleName.get(consoleItemViewType), consoleItemViewType, widgetParams);
    }
    
    /**
     * Creates new portal object for given parameters and view configuration
     * 
     * @param headerXType a view to be used as a header for password reset portal e.g.: "password-reset-portal-header"
     * @return the password reset portal
     */
    private Portal createPasswordResetPortal(String headerXType){
        String passwordResetPortalName = TranslationHelper.getTranslatedLabel(TranslationNamespace.PORTAL_BUILDER, PASSWORD_RESET_PORTAL_NAME);
        // The name is translated from PASSWORD_RESET_PORTAL_NAME; the description is empty and
        // anonymous access is on, as in the survey portal.
        Portal portal = createPortal(DEFAULT_PORTAL_THEME_NAME, DEFAULT_LOGO_PATH, passwordResetPortalName, "", true);
        portal.setAllowAnonymousAccess(true);
        Map<String, Object> portalViewConfig = Maps.newHashMap();
        // The header is the only view setting that varies, and it may be null when the widget type
        // was not found in _passwordResetHeaderName.
        portalViewConfig.put("headerXType", headerXType);
        portalViewConfig.put("showConsoleToolbar", false);
        portalViewConfig.put("showConsoleTab", false);
        portalViewConfig.put("showCommunityLink", false);
        portalViewConfig.put("showContextTabPanelMenu", false);
        portal.setViewConfig(convertMapToJson(portalViewConfig));
        
        return portal;
    }
    
    /**
     * Creates Portal along with password reset console
     */
    private PortalFullInfo createPasswordResetPortalFullInfo(Portal portal, String consoleName, WidgetType viewType, 
            Map<String, Object> widgetParams){
        // Same assembly as the customer sign-up and survey portals, but with a new
        // PasswordResetConsoleBuilder per call that carries the widget type and parameters.
        PortalFullInfo portalFullInfo = new PortalFullInfo();
        
        // The builder's title map chooses the widget title, and the widget params become the
        // widget's config JSON.
        Console console = new PasswordResetConsoleBuilder(consoleName, viewType, widgetParams).build();
        console.setId(Long.MAX_VALUE); // placeholder id, referenced as the portal's active console
        portal.setActiveConsoleId(console.getId());
        PortalConsoleAssociation association = new PortalConsoleAssociation();
        association.setPortalLwo(portal);
        association.setConsoleLwo(console);
        // These fixed values match the builder's isVisible and isClosable results, which are true
        // and false.
        association.setVisible(true);
        association.setClosable(false);
        portal.getConsoleAssociations().add(association);
        ConsoleInfo consoleInfo = new ConsoleInfo();
        consoleInfo.setConsole(console);
        portalFullInfo.setPortal(portal);
        portalFullInfo.getConsoleInfos().add(consoleInfo);
        
        return portalFullInfo;
    }

    /**
     * Gives each portal a fresh GUID from UuidUtils. Every caller in this class passes the default
     * theme, the default logo path and isSystem true.
     */
    private Portal createPortal(
            String theme, String logo, String name, String description,
            boolean isSystem) {
        Portal portal = new Portal();
        portal.setGuid(UuidUtils.generateUuid());
        portal.setTheme(theme);
        portal.setLogoGuid(logo);
        portal.setName(name);
        portal.setDescription(description);
        portal.setSystem(isSystem);
        return portal;
    }
    
    /**
     * @return administration console's builder
     */
    public ConsoleBuilder getAdminConsoleBuilder(){
        // Returns the same shared instance on each call, taken from _consoleBuilderBySystemName.
        return getConsoleBuilder(ADMINISTRATION_CONSOLE_SYSTEM_NAME);
    }
    
    public ConsoleBuilder getCalendarConsoleBuilder(){
        return getConsoleBuilder(CALENDAR_CONSOLE_SYSTEM_NAME);
    }
    
    /**
     * Nothing is cached: each call makes a new SurveyConsoleBuilder. Its constructor writes "id"
     * into widgetParams and creates a new map when null is passed.
     */
    public ConsoleBuilder getSurveyConsoleBuilder(Long surveyId, Map<String, Object> widgetParams){
        return new SurveyConsoleBuilder(SURVEY_CONSOLE_SYSTEM_NAME, surveyId, widgetParams);
    }
    
    /**
     * Plain map lookup that returns null for any name outside the seven keys, for example "survey"
     * or "customer_sign_up".
     */
    public ConsoleBuilder getConsoleBuilder(String systemName){
        return _consoleBuilderBySystemName.get(systemName);
    }
    
    /**
     * @return list of console builders for active container types
     * in the system. For instance, if "CMDB" container type is
     * active in the system "CMDB Console" builder will be returned.
     */
    public List<ConsoleBuilder> getDynamicConsoleBuilders() {
        // Example: an active container type whose subtype name is "CMDB" lowercases to "cmdb" and
        // adds the CMDB builder. A name such as "Ticketing" lowercases to no key and is skipped.
        List<ConsoleBuilder> result = Lists.newArrayList();
        // Reads the active container type definition versions through _containerDefinitionService,
        // passing 0 and Integer.MAX_VALUE as the two int arguments.
        List<ContainerTypeDefinitionVersion> allContainerTypes = _containerDefinitionService.findByTypeAndStatus(
                DefinitionType.CONTAINER_TYPE, DefinitionVersionStatus.ACTIVE, 0,
                Integer.MAX_VALUE);
        for(ContainerTypeDefinitionVersion containerType: allContainerTypes){
            // The map keys are already lowercase, so lowercasing the subtype name makes the match
            // ignore case on the definition side. The call chain needs a non-null definition,
            // subtype and name.
            String containerTypeName = containerType.getDefinition().getDefinitionSubtype().getName().toLowerCase();
            // Any of the seven keys can match, including "administration" and "calendar". Two
            // active versions with the same subtype name add the same builder twice, and the
            // result keeps the service's order.
            if(_consoleBuilderBySystemName.containsKey(containerTypeName)){
                result.add(getConsoleBuilder(containerTypeName));
            }
        }
        return result;
    }
    
    /**
     * Serializes a settings map with a new Jackson ObjectMapper per call. It returns null for a
     * null or empty map, since MapUtils.isEmpty covers both. It also turns a write failure into
     * null, so callers get null instead of an exception. Example: a map holding region=center
     * becomes {"region":"center"}.
     */
    private String convertMapToJson(Map<String, Object> config) {
        if (MapUtils.isEmpty(config)) {
            return null;
        }
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            return objectMapper.writeValueAsString(config);
        } catch (IOException e) {
            return null;
        }
    }
    
    
    //######## Inner classes ##########
    
    protected abstract class BaseConsoleBuilder implements ConsoleBuilder{
        /**
         * Template for the console builders. As a non-static inner class, each instance reaches
         * the enclosing component's convertMapToJson and services. Subclasses supply getTitle,
         * buildSubrootWidgets, isVisible, isClosable and isActive, and may extend buildConsole to
         * replace the description and set a container type.
         */
        private static final long serialVersionUID = 8024610192358709868L;
        
        /**
         * Read only through getSystemName. An override of that getter therefore replaces this
         * value everywhere it is used: console system name, default description key, container
         * type and the all-items widget.
         */
        private final String _systemName;
        
        protected BaseConsoleBuilder(String systemName){
            this._systemName = systemName;
        }
        
        /**
         * The widget tree is built first, then buildConsole fills the text fields. The console
         * gets a fresh GUID but no id; the portal methods above set the id afterwards.
         */
        @Override
        public Console build(){
            Console console = new Console();
            console.setGuid(UuidUtils.generateUuid());
            // Subroot widgets are created inside buildRootWidget. Each build() therefore makes a
            // whole new tree with new GUIDs, and for surveys a new definition lookup.
            Widget rootWidget = buildRootWidget();
            console.setWidget(rootWidget);
            buildConsole(console);
            return console;
        }
        
        /**
         * Reapplies name, system name and description, plus the container type in the overriding
         * subclasses, to an existing console. It keeps the stored root widget with its GUID and
         * view config and rebuilds only the children. console.getWidget() must not be null.
         */
        @Override
        public void restore(Console console){
            buildConsole(console);
            Widget rootWidget = console.getWidget();
            // Clearing first drops every pane and widget under the root, so anything changed below
            // the root is replaced by the freshly built defaults.
            rootWidget.getChildren().clear();
            rootWidget.getChildren().addAll(buildSubrootWidgets());
        }
        
        /**
         * @return console title, translated in buildConsole
         */
        protected abstract String getTitle();
        
        /**
         * Default text fields: the translated title as name, the system name unchanged, and the
         * translated system name as description. Overriding subclasses call super first and then
         * replace the description; calling super afterwards would restore this default.
         */
        protected void buildConsole(Console console){
            String consoleTitle = TranslationHelper.getTranslatedLabel(TranslationNamespace.PORTAL_BUILDER, getTitle());
            console.setName(consoleTitle);
            console.setSystemName(getSystemName());
            String consoleDescription = TranslationHelper.getTranslatedLabel(TranslationNamespace.PORTAL_BUILDER, getSystemName());
            console.setDescription(consoleDescription);
        }
        
        /**
         * Root of every console: a ROOT widget with a border layout whose children state their own
         * region, such as "center" or "west", in their view config. Only its view config is set,
         * as JSON.
         */
        protected Widget buildRootWidget(){
            Map<String, Object> viewConfigMap = Maps.newHashMap();
            viewConfigMap.put("layout", "border");
            
            Widget rootWidget = new Widget();
            rootWidget.setGuid(UuidUtils.generateUuid());
            rootWidget.setViewConfig(convertMapToJson(viewConfigMap));
            // ImmutableSet keeps insertion order, so children are added in the order each subclass
            // lists them.
            Set<Widget> subrootWidgets = buildSubrootWidgets();
            rootWidget.getChildren().addAll(subrootWidgets);
            rootWidget.setType(WidgetType.ROOT.name());
            
            return rootWidget;
        }
        
        /**
         * Called by both build and restore; each shown implementation creates new Widget objects
         * with new GUIDs on every call.
         */
        protected abstract Set<Widget> buildSubrootWidgets();
        
        protected String getSystemName() {
            return _systemName;
        }
        
        /**
         * A pane's name and type are both the pane type. Children are added in argument order, and
         * passing no children gives an empty pane.
         */
        protected Widget createPane(String paneType, String viewConfig, Widget ... children) {
            Widget pane = new Widget();
            pane.setGuid(UuidUtils.generateUuid());
            pane.setName(paneType);
            pane.setType(paneType);
            pane.setViewConfig(viewConfig);
            pane.getChildren().addAll(Arrays.asList(children));
            return pane;
        }
        
        /**
         * A leaf widget whose name is its type string. Config, layout and view config are each a
         * JSON string or null, and every call in this class passes a null layout.
         */
        protected Widget createWidget(String type, String config, String layout, String viewConfig) {
            Widget widget = new Widget();
            widget.setGuid(UuidUtils.generateUuid());
            widget.setName(type);
            widget.setType(type);
            widget.setConfig(config);
            widget.setLayout(layout);
            widget.setViewConfig(viewConfig);
            return widget;
        }
        
        /**
         * All-items widget for one container type: a global search grouped by
         * containerExternalName, with the given text as view title. The JSON key order follows
         * HashMap iteration, not the put order.
         */
        protected Widget createAllItemsWidget(String containerType, String title) {
            Map<String, Object> configMap = Maps.newHashMap();
            configMap.put("searchType", "global");
            configMap.put("containerType", containerType);
            configMap.put("groupField", "containerExternalName");
            
            Map<String, Object> viewConfigMap = Maps.newHashMap();
            viewConfigMap.put("title", title);
            
            return createWidget(WidgetType.ALL_ITEMS.name(), convertMapToJson(configMap), null, convertMapToJson(viewConfigMap));
        }
    }
    
    /**
     * Administration console: one center tab pane holding a single ADMINISTRATION widget. It is
     * visible, closable and not active, and keeps the base description.
     */
    private class AdministrationConsoleBuilder extends BaseConsoleBuilder{
        private static final long serialVersionUID = -2449129684468431258L;

        AdministrationConsoleBuilder(String systemName){
            super(systemName);
        }
        
        @Override
        protected Set<Widget> buildSubrootWidgets() {
            Map<String, Object> adminWidgetViewConfigMap = Maps.newHashMap();
            // The "Main" title is a literal and is not passed to translation.
            adminWidgetViewConfigMap.put("title", "Main");
            Widget adminWidget = createWidget(WidgetType.ADMINISTRATION.name(), null, null, convertMapToJson(adminWidgetViewConfigMap));
            
            Map<String, Object> paneConfigMap = Maps.newHashMap();
            paneConfigMap.put("region", "center");
            
            Widget tabPane = createPane(WidgetType.TAB_PANE.name(), convertMapToJson(paneConfigMap), adminWidget);
            return ImmutableSet.of(tabPane);
        }
        
        @Override
        public String getTitle() {
            return ADMINISTRATION_CONSOLE_NAME;
        }

        @Override
        public boolean isVisible() {
            return true;
        }

        @Override
        public boolean isClosable() {
            return true;
        }

        @Override
        public boolean isActive() {
            return false;
        }
    }
    
    /**
     * Calendar console: a center tab pane with one CALENDAR widget whose title is the untranslated
     * console name. It is visible, not closable and not active, and keeps the base description.
     */
    private class CalendarConsoleBuilder extends BaseConsoleBuilder{
        private static final long serialVersionUID = -8985904791697534904L;

        CalendarConsoleBuilder(String systemName){
            super(systemName);
        }
        
        @Override
        protected Set<Widget> buildSubrootWidgets() {
            Map<String, Object> viewConfigMap = Maps.newHashMap();
            viewConfigMap.put("title", CALENDAR_CONSOLE_NAME);
            Widget calendarWidget = createWidget(WidgetType.CALENDAR.name(), null, null, convertMapToJson(viewConfigMap));
            
            Map<String, Object> tabPaneConfigMap = Maps.newHashMap();
            tabPaneConfigMap.put("region", "center");
            Widget tabPane = createPane(WidgetType.TAB_PANE.name(), convertMapToJson(tabPaneConfigMap), calendarWidget);
            
            return ImmutableSet.of(tabPane);
        }

        @Override
        public String getTitle() {
            return CALENDAR_CONSOLE_NAME;
        }

        @Override
        public boolean isVisible() {
            return true;
        }

        @Override
        public boolean isClosable() {
            return false;
        }

        @Override
        public boolean isActive() {
            return false;
        }
        
    }
    
    /**
     * Home console: a west widget pane with welcome, community and news widgets next to a center
     * tab pane that lists all items of the workspace container type. It is visible and not
     * closable, and it is the only map-held builder whose isActive returns true.
     */
    private class WorkspaceConsoleBuilder extends BaseConsoleBuilder{
        private static final long serialVersionUID = 7705223060901136378L;

        WorkspaceConsoleBuilder(String systemName){
            super(systemName);
        }
        
        @Override
        protected void buildConsole(Console console){
            super.buildConsole(console);
            // Replaces the base description with the translated home description, then sets the
            // container type to the system name.
            String consoleDescription = TranslationHelper.getTranslatedLabel(
                    TranslationNamespace.PORTAL_BUILDER, HOME_CONSOLE_DESCRIPTION);
            console.setDescription(consoleDescription);
            console.setContainerType(getSystemName());
        }
        
        @Override
        protected Set<Widget> buildSubrootWidgets() {
            Map<String, Object> widgetPaneConfigMap = Maps.newHashMap();
            // The west pane's children keep the order welcome, community, news, as passed to
            // createPane.
            widgetPaneConfigMap.put("region", "west");
            Widget widgetPane = createPane(WidgetType.WIDGET_PANE.name(), convertMapToJson(widgetPaneConfigMap), 
                    createWelcomeWidget(), createCommunityWidget(), createNewsWidget());
            
            Map<String, Object> tabPaneConfigMap = Maps.newHashMap();
            tabPaneConfigMap.put("region", "center");
            // The title "My Workspaces" is a literal and is not translated.
            Widget tabPane = createPane(WidgetType.TAB_PANE.name(), convertMapToJson(tabPaneConfigMap), createAllItemsWidget(getSystemName(), "My Workspaces"));
            return ImmutableSet.of(widgetPane, tabPane);
        }
        
        @Override
        public String getTitle() {
            return HOME_CONSOLE_NAME;
        }

        @Override
        public boolean isVisible() {
            return true;
        }

        @Override
        public boolean isClosable() {
            return false;
        }

        @Override
        public boolean isActive() {
            return true;
        }
	    
        /**
         * Builds a short version key from the product version: "FP" followed by the first two
         * dot-separated parts. Example: "12.3.4" gives "FP" + "12" + "3" = "FP123", and a null
         * version gives "FP". A non-null version with no dot throws ArrayIndexOutOfBoundsException
         * at index 1.
         */
        public String getServerVersion() {
            String version = "FP";
            String testversion = DeploymentUtils.getProductVersion();
            if (testversion != null) {
            	// split takes a regular expression, hence the escaped dot; the string is split
            	// twice, once for each part.
            	return version.concat(testversion.split("\\.")[0])
                    			.concat(testversion.split("\\.")[1]);
            }
            return version;
        }

        /**
         * Custom HTML widget whose two documentation links put getServerVersion() into their path,
         * so the links follow the deployed version. The HTML is stored under the "html" config
         * key, where Jackson escapes its quotes.
         */
        private Widget createWelcomeWidget() {
            String version = getServerVersion();
            String htmlContent = "<span style=\"color:#00436e;\"><span style=\"font-size:14px;\"><span style=\"font-family:arial,helvetica,sans-serif;\">"
                    + "Use FootPrints for all your IT and other business process automation needs.\u00a0To get started learning to configure the system, please review <a "
                    + "href=\"https://docs.vendor.example/docs/display/"+ version +"/Getting+started+quickly+for+administrators\" target=\"_blank\">this wiki topic</a> "
                    + "and watch <a href=\"https://community.vendor.example/docs/DOC-31445\" target=\"_blank\">this video series</a>."
                    + " Join the <a href=\"https://community.vendor.example/community/footprints_service_desk\" target=\"_blank\">FootPrints community</a> to get in on the "
                    + "discussion with other FootPrints users.\u00a0For those moving from version 11, please refer to the Planning for "
                    + "<a href=\"https://docs.vendor.example/docs/display/"+ version +"/Migrating+from+FootPrints+version+11.x\" target=\"_blank\">Migration</a> wiki topic. "
                    + "<a href=\"https://support.vendor.example/casemgmt/sc_KnowledgeArticle?sfdcid=000011037\" target=\"_blank\">This KB article</a> also contains some valuable "
                    + "information.</span></span></span>";
            Map<String, Object> configMap = Maps.newHashMap();
            configMap.put("html", htmlContent);	                
            Map<String, Object> viewConfigMap = Maps.newHashMap();
            viewConfigMap.put("title", "Welcome to FootPrints");
            return createWidget(WidgetType.CUSTOM_HTML.name(), convertMapToJson(configMap), null, convertMapToJson(viewConfigMap));
        }

        private Widget createCommunityWidget() {
            // The feed widget is capped at five records and reads a fixed feed address from its
            // config.
            int maxRecordCount = 5;	                
            Map<String, Object> configMap = Maps.newHashMap();
            configMap.put("type", "RSS");
            configMap.put("url", "https://community.vendor.example/community/feeds/allcontent?community=3613");
            configMap.put("maxRecordCount", maxRecordCount);	                
            Map<String, Object> viewConfigMap = Maps.newHashMap();
            viewConfigMap.put("title", "FootPrints Community");	                
            return createWidget(WidgetType.RSS_FEED.name(), convertMapToJson(configMap), null, convertMapToJson(viewConfigMap));
        }

        /**
         * Same shape as the community widget, with a different feed address and title.
         */
        private Widget createNewsWidget() {
            int maxRecordCount = 5;	                
            Map<String, Object> configMap = Maps.newHashMap();
            configMap.put("type", "RSS");
            configMap.put("url", "http://feeds2.feedburner.com/vendor/press-releases");
            configMap.put("maxRecordCount", maxRecordCount);	
            Map<String, Object> viewConfigMap = Maps.newHashMap();
            viewConfigMap.put("title", "Vendor News");	                
            return createWidget(WidgetType.RSS_FEED.name(), convertMapToJson(configMap), null, convertMapToJson(viewConfigMap));
        }
    }
    
    /**
     * Address book console: a center tab pane with an all-items widget. It is not visible, is
     * closable and is not active. Like the CMDB, service portfolio and knowledge base builders, it
     * replaces the description and sets the container type to its system name.
     */
    private class AddressBookConsoleBuilder extends BaseConsoleBuilder{
        private static final long serialVersionUID = -7479467196105604408L;

        AddressBookConsoleBuilder(String systemName){
            super(systemName);
        }
        
        @Override
        protected void buildConsole(Console console) {
            super.buildConsole(console);
            String consoleDescription = TranslationHelper.getTranslatedLabel(
                    TranslationNamespace.PORTAL_BUILDER, ADDRESS_BOOK_CONSOLE_DESCRIPTION);
            console.setDescription(consoleDescription);
            console.setContainerType(getSystemName());
        }
        
        @Override
        protected Set<Widget> buildSubrootWidgets() {
            Map<String, Object> tabPaneConfigMap = Maps.newHashMap();
            tabPaneConfigMap.put("region", "center");
            // The title appends "s" to the untranslated console name, so "Address Book" gives "My
            // Address Books".
            Widget tabPane = createPane(WidgetType.TAB_PANE.name(), 
                    convertMapToJson(tabPaneConfigMap), createAllItemsWidget(getSystemName(), "My " + ADDRESS_BOOK_CONSOLE_NAME + "s"));
            
            return ImmutableSet.of(tabPane);
        }
        
        @Override
        public String getTitle() {
            return ADDRESS_BOOK_CONSOLE_NAME;
        }

        @Override
        public boolean isVisible() {
            return false;
        }

        @Override
        public boolean isClosable() {
            return true;
        }

        @Override
        public boolean isActive() {
            return false;
        }
    }
    
    /**
     * Same structure as the address book builder; its all-items title is "My " + "CMDB" + "s" =
     * "My CMDBs".
     */
    private class CmdbConsoleBuilder extends BaseConsoleBuilder{
        private static final long serialVersionUID = -487808170697580565L;

        CmdbConsoleBuilder(String systemName){
            super(systemName);
        }
        
        @Override
        protected void buildConsole(Console console) {
            super.buildConsole(console);
            String consoleDescription = TranslationHelper.getTranslatedLabel(
                    TranslationNamespace.PORTAL_BUILDER, CMDB_CONSOLE_DESCRIPTION);
            console.setDescription(consoleDescription);
            console.setContainerType(getSystemName());
        }
        
        @Override
        protected Set<Widget> buildSubrootWidgets() {            
            Map<String, Object> tabPaneConfigMap = Maps.newHashMap();
            tabPaneConfigMap.put("region", "center");
            Widget tabPane = createPane(WidgetType.TAB_PANE.name(), 
                    convertMapToJson(tabPaneConfigMap), createAllItemsWidget(getSystemName(), "My " + CMDB_CONSOLE_NAME + "s"));
            
            return ImmutableSet.of(tabPane);
        }
        
        @Override
        public String getTitle() {
            return CMDB_CONSOLE_NAME;
        }

        @Override
        public boolean isVisible() {
            return false;
        }

        @Override
        public boolean isClosable() {
            return true;
        }

        @Override
        public boolean isActive() {
            return false;
        }
    }   
    
    /**
     * Same structure as the address book builder, except that getSystemName is overridden.
     */
    private class ServicePortfolioConsoleBuilder extends BaseConsoleBuilder{
        private static final long serialVersionUID = 2969433089450157823L;

        ServicePortfolioConsoleBuilder(String systemName){
            super(systemName);
        }
        
        @Override
        protected void buildConsole(Console console){
            super.buildConsole(console);
            String consoleDescription = TranslationHelper.getTranslatedLabel(
                    TranslationNamespace.PORTAL_BUILDER, SERVICE_PORTFOLIO_CONSOLE_DESCRIPTION);
            console.setDescription(consoleDescription);
            console.setContainerType(getSystemName());
        }
        
        @Override
        protected Set<Widget> buildSubrootWidgets() {
            Map<String, Object> tabPaneConfigMap = Maps.newHashMap();
            tabPaneConfigMap.put("region", "center");
            Widget tabPane = createPane(WidgetType.TAB_PANE.name(), 
                    convertMapToJson(tabPaneConfigMap), createAllItemsWidget(getSystemName(), "My " + SERVICE_PORTFOLIO_CONSOLE_NAME + "s"));
            
            return ImmutableSet.of(tabPane);
        }
        
        @Override
        public String getTitle() {
            return SERVICE_PORTFOLIO_CONSOLE_NAME;
        }
        
        @Override
        public String getSystemName() {
            // Replaces the constructor's name. The console system name, the default description
            // key, the container type set in buildConsole and the all-items container type all
            // come from ContainerType.SERVICE_PORTFOLIO lowercased, whatever map key this builder
            // is stored under.
            return ContainerType.SERVICE_PORTFOLIO.toString().toLowerCase();
        }

        @Override
        public boolean isVisible() {
            return false;
        }

        @Override
        public boolean isClosable() {
            return true;
        }

        @Override
        public boolean isActive() {
            return false;
        }
    }
    
    /**
     * Same structure as the address book builder; its all-items title is "My Knowledge Bases".
     */
    private class KnowledgeBaseConsoleBuilder extends BaseConsoleBuilder{
        private static final long serialVersionUID = -6295990113343453923L;

        KnowledgeBaseConsoleBuilder(String systemName){
            super(systemName);
        }
        
        @Override
        protected void buildConsole(Console console){
            super.buildConsole(console);
            String consoleDescription = TranslationHelper.getTranslatedLabel(
                    TranslationNamespace.PORTAL_BUILDER, KNOWLEDGE_BASE_CONSOLE_DESCRIPTION);
            console.setDescription(consoleDescription);
            console.setContainerType(getSystemName());
        }
        
        @Override
        protected Set<Widget> buildSubrootWidgets() {
            Map<String, Object> tabPaneConfigMap = Maps.newHashMap();
            tabPaneConfigMap.put("region", "center");
            Widget tabPane = createPane(WidgetType.TAB_PANE.name(), 
                    convertMapToJson(tabPaneConfigMap), createAllItemsWidget(getSystemName(), "My " + KNOWLEDGE_BASE_CONSOLE_NAME + "s"));
            
            return ImmutableSet.of(tabPane);
        }
        
        @Override
        public String getTitle() {
            return KNOWLEDGE_BASE_CONSOLE_NAME;
        }

        @Override
        public boolean isVisible() {
            return false;
        }

        @Override
        public boolean isClosable() {
            return true;
        }

        @Override
        public boolean isActive() {
            return false;
        }
    }
    
    /**
     * Built per request for one survey id. It is visible, not closable and active, and keeps the
     * base description.
     */
    private class SurveyConsoleBuilder extends BaseConsoleBuilder{
        private static final long serialVersionUID = 3415207408736618579L;

        private final Long _surveyId;
        /**
         * Refers to the caller's map itself, so the "id" entry put below is visible to the caller
         * too.
         */
        private Map<String, Object> _widgetParams;
        
        protected SurveyConsoleBuilder(String systemName, Long surveyId, Map<String, Object> widgetParams) {
            super(systemName);
            _surveyId = surveyId;
            _widgetParams = widgetParams;
            // A null map is replaced so the "id" entry can always be stored. The map is therefore
            // never empty, and its config JSON is not null for emptiness.
            if(_widgetParams == null){
                _widgetParams = Maps.newHashMap();
            }
            // Overwrites any "id" the caller had put in the params with the survey id.
            _widgetParams.put("id", _surveyId);
        }
        
        @Override
        protected String getTitle() {
            return SURVEY_CONSOLE_NAME;
        }
        
        @Override
        protected Set<Widget> buildSubrootWidgets() {
            // Looks up the survey's item definition on each call, so build and restore each query
            // _definitionService; the widget title is that definition's external name.
            ItemDefinitionVersion itemDefinitionVersion = 
                    _definitionService.getById(_surveyId, ItemDefinitionVersion.class);
            Map<String, Object> viewConfigMap = Maps.newHashMap();
            viewConfigMap.put("title", itemDefinitionVersion.getExternalName());
            Widget surveyWidget = createWidget(WidgetType.SURVEY.name(), convertMapToJson(_widgetParams), null, convertMapToJson(viewConfigMap));
            // The survey widget gets the fixed id 1; no other widget built in this class is given
            // an id.
            surveyWidget.setId(1L);
            
            Map<String, Object> tabPaneConfigMap = Maps.newHashMap();
            tabPaneConfigMap.put("region", "center");
            Widget tabPane = createPane(WidgetType.TAB_PANE.name(), convertMapToJson(tabPaneConfigMap), surveyWidget);
            
            return ImmutableSet.of(tabPane);
        }

        @Override
        public boolean isVisible() {
            return true;
        }

        @Override
        public boolean isClosable() {
            return false;
        }

        @Override
        public boolean isActive() {
            return true;
        }
        
    }
    
    /**
     * Built per request. The widget type is the requested WidgetType, and the widget config is the
     * caller's params as JSON, null when the params are null or empty. It is visible, not closable
     * and active.
     */
    private class PasswordResetConsoleBuilder extends BaseConsoleBuilder{
        
        private static final long serialVersionUID = 5759368639088130594L;
        
        /**
         * Widget title per type: both request types use "Password Reset Request" and both submit
         * types use "Password Reset". Any other type yields a null title.
         */
        private final Map<WidgetType, String> _passwordResetViewTitleName = 
                Collections.unmodifiableMap(new HashMap<WidgetType, String>() {
            private static final long serialVersionUID = 1004844631361975278L;
        {
            put(WidgetType.PASSWORD_RESET_REQUEST_EXTERNAL, "Password Reset Request");
            put(WidgetType.PASSWORD_RESET_SUBMIT_EXTERNAL, "Password Reset");
            put(WidgetType.PASSWORD_RESET_REQUEST_INTERNAL, "Password Reset Request");
            put(WidgetType.PASSWORD_RESET_SUBMIT_INTERNAL, "Password Reset");
        }
            });

        private final WidgetType _viewType;
        private final Map<String, Object> _widgetParams;
        
        /**
         * Stores the caller's map as given; unlike SurveyConsoleBuilder, it adds no entries and
         * accepts null.
         */
        protected PasswordResetConsoleBuilder(String systemName, WidgetType viewType, Map<String, Object> widgetParams) {
            super(systemName);
            _viewType = viewType;
            _widgetParams = widgetParams;
        }
        
        @Override
        protected String getTitle() {
            return PASSWORD_RESET_PORTAL_NAME;
        }
        
        @Override
        protected Set<Widget> buildSubrootWidgets() {
            Map<String, Object> viewConfigMap = Maps.newHashMap();
            // The view config marks the tab as not closable, alongside isClosable returning false.
            viewConfigMap.put("closable", false);
            viewConfigMap.put("title", _passwordResetViewTitleName.get(_viewType));

            // _viewType.name() becomes the widget type string, for example
            // "PASSWORD_RESET_SUBMIT_INTERNAL"; a null view type throws NullPointerException here.
            Widget passwordResetView = this.createWidget(_viewType.name(), convertMapToJson(_widgetParams), null, convertMapToJson(viewConfigMap));
            
            Map<String, Object> tabPaneConfigMap = Maps.newHashMap();
            tabPaneConfigMap.put("region", "center");
            Widget tabPane = createPane(WidgetType.TAB_PANE.name(), convertMapToJson(tabPaneConfigMap), passwordResetView);
            
            return ImmutableSet.of(tabPane);
        }

        @Override
        public boolean isVisible() {
            return true;
        }

        @Override
        public boolean isClosable() {
            return false;
        }

        @Override
        public boolean isActive() {
            return true;
        }
    }
    
    /**
     * Customer sign-up console: a center tab with one CUSTOMER_SIGN_UP widget titled "Customer
     * Sign-Up" and no config. It is visible, not closable and active.
     */
    private class CustomerSignUpConsoleBuilder extends BaseConsoleBuilder{
        private static final long serialVersionUID = -2375736987732955837L;

        protected CustomerSignUpConsoleBuilder(String systemName) {
            super(systemName);
        }
        
        /**
         * The title is the system-name constant. buildConsole passes it to translation even though
         * it has no translation specification.
         */
        @Override
        protected String getTitle() {
            return CUSTOMER_SIGN_UP_PORTAL_SYSTEM_NAME;
        }
        
        @Override
        protected Set<Widget> buildSubrootWidgets() {
            Map<String, Object> viewConfigMap = Maps.newHashMap();
            viewConfigMap.put("closable", false);
            viewConfigMap.put("title", "Customer Sign-Up");

            Widget customerSignUpWidget = this.createWidget(WidgetType.CUSTOMER_SIGN_UP.name(), 
            		null, null, convertMapToJson(viewConfigMap));
            
            Map<String, Object> tabPaneConfigMap = Maps.newHashMap();
            tabPaneConfigMap.put("region", "center");
            Widget tabPane = createPane(WidgetType.TAB_PANE.name(), convertMapToJson(tabPaneConfigMap), customerSignUpWidget);
            
            return ImmutableSet.of(tabPane);
        }

        @Override
        public boolean isVisible() {
            return true;
        }

        @Override
        public boolean isClosable() {
            return false;
        }

        @Override
        public boolean isActive() {
            return true;
        }
    }
    

}
