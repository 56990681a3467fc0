/*
 * Fixed set of link types, each carrying a display name and an internal name. getValue maps a
 * display name back to its constant by exact, case-sensitive comparison. LinkTypeHelper uses it to
 * key cached definition versions by their external names. getInternalName exposes the second
 * string for other callers.
 */
package com.lorlarix.footprints.core.definition;

public enum LinkTypeNameEnum {
    /**
     * The first argument is the display name that stored external names must equal exactly; the
     * second is the internal name.
     */
    TICKET_TO_CONTACT("Ticket/Contact", "linkTypeTicketContact"),
    RELATED_TICKETS("Related Tickets", "linkTypeRelatedTicket"),
    MASTER_TO_SUBTASK("Master/Subtask", "linkTypeMasterSubtask"),
    GLOBAL_LINK("Global Link", "linkTypeGlobalLink"),
    TICKET_TO_CI("Ticket/CI", "linkTypeTicketCI"),
    RELATED_CIS("Related CIs", "linkTypeRelatedCIs"),
    CONTRACT_TO_SERVICE_LEVEL_TARGET("Contract/Service Level Target", "linkTypeContractSLT"),
    SERVICE_TO_SERVICE_LEVEL_TARGET("Service/Service Level Target", "linkTypeServiceSLT"),
    WORK_TARGET_TO_SERVICE_LEVEL_TARGET("Work Target/Service Level Target", "linkTypeWorkTargetSLT"),
    TICKET_TO_WORK_TARGET("Ticket/Work Target", "linkTypeTicketWorkTarget"),
    TICKET_TO_SERVICE("Ticket/Service", "linkTypeTicketService"),
    TICKET_TO_ASSET("Ticket/Asset", "linkTypeTicketAsset"),
    CONTACT_TO_CI("Contact/CI", "linkTypeContactCI"),
    /**
     * Differs from RELATED_TICKETS only by the suffix, so under exact matching the two never
     * resolve to each other.
     */
    RELATED_TICKETS_DYNAMIC("Related Tickets (Dynamic)", "linkTypeRelatedTicketDynamic"),
    CONNECTS("Connects", "linkTypeconnects"),
    CONTAINS("Contains", "linkTypecontains"),
    DEPENDS("Depends", "linkTypeDepends"),
    EXCHANGE_DATA_WITH("Exchanges data with", "linkTypeexchanges"),
    HOSTS("Hosts", "linkTypehosts"),
    IN_RACK("In Rack", "linkTyperack"),
    INSTANCE_OF("Instance Of", "linkTypeinstance"),
    LOCATION("Location", "linkTypelocation"),
    MEMBER("Member", "linkTypemember"),
    POWERS("Powers", "linkTypepowers"),
    RECIVED_DATA_FROM("Received data from", "linkTypereceived"),
    RUNS("Runs", "linkTyperuns"),
    VIRTUALISES("Virtualises", "linkTypevirtualises"),
    DOCUMENTS("Documents", "linkTypedocuments"),
    MANAGES("Manages", "linkTypemanages"),
    BACKS_UP("Backs Up", "linkTypebackups"),
    APPLICATION_INSTALLED("Application Installed", "linkTypeapplications"),
    SURVEY_TO_CONTACT("Survey/Contact", "linkTypeSurveyContact"),
    CI_TO_SOLUTION("CI/Solution", "linkTypeCISolution"),
    RELATED_SERVICES("Related Services", "linkTypeRelatedServices"),
    SERVICE_TO_CI("Service/CI", "linkTypeServiceCI"),
    CONTACT_TO_SERVICE("Contact/Service", "linkTypeContactService"),
    CAUSED_BY("Caused By", "linkTypeCausedBy"),
    RELATED_INCIDENTS("Related Incidents", "linkTypeRelatedIncidents"),
    INCIDENT_TO_PROBLEM("Incident/Problem", "linkTypeIncidentProblem"),
    INCIDENT_TO_RFC("Incident/RFC", "linkTypeIncedentRFC"),
    INCIDENT_TO_SERVICE_REQUEST("Incident/Service Request", "linkTypeIncidentServiceRequest"),
    INCIDENT_TO_SERVICE("Incident/Service", "linkTypeIncidentService"),
    INCIDENT_TO_CI("Incident/CI", "linkTypeIncidentCI"),
    PROBLEM_TO_RFC("Problem/RFC", "linkTypeProblemRFC"),
    PROBLEM_TO_CI("Problem/CI", "linkTypeProblemCI"),
    PROBLEM_TO_SERVICE("Problem/Service", "linkTypeProblemService"),
    RFC_TO_CI("RFC/CI", "linkTypeRfcCI"),
    RFC_TO_SERVICE("RFC/Service", "linkTypeRfcService"),
    CONTRACT_TO_CUSTOMER("Contract/Customer", "linkTypeContractCustomer"),
    CONTRACT_TO_PROVIDER("Contract/Provider", "linkTypeContractProvider"),
    CONTRACT_TO_SERVICE("Contract/Service", "linkTypeContractService"),
    SLR_TO_CONTRACT("Service Level Requirement/Contract", "linkTypeSlrContract"),
    RF_TO_CONTRACT("RFC/Contract", "linkTypeRfcContract"),
    CONTRACT_TO_CI("Contract/CI", "linkTypeContractCI"),
    SERVICE_REQUEST_TO_SERVICE("Service Request/Service", "linkTypeServiceRequestService"),
    RFC_TO_SERVICE_REQUEST("RFC/Service Request", "linkTypeRfcServiceRequest"),
    SERVICE_REQUEST_TO_CI("Service Request/CI", "linkTypeServiceRequestCI"),
    RELATED_SOLUTIONS("Related Solutions", "linkTypeRelatedSolutions"),
    INCIDENT_TO_CONTRACT("Incident/Contract", "linkTypeIncidentContract"),
    PROBLEM_TO_CONTRACT("Problem/Contract", "linkTypeProblemContract"),
    TICKET_TO_SURVEY("Ticket/Survey", "linkTypeTicketSurvey");

    /**
     * Display name, compared by getValue and returned by getName.
     */
    private String _name;

    public String getName() {
        return _name;
    }

    /**
     * Both strings are set only here and have no setters, so each constant's names stay fixed.
     */
    LinkTypeNameEnum(final String name, final String internalName) {
        _name = name;
        _internalName = internalName;
    }

    /**
     * Scans all constants in declaration order and returns the first whose display name equals the
     * argument, or null. Example: "Ticket/CI" yields TICKET_TO_CI, while "ticket/ci" or null
     * yields null. The constant's own name is the receiver of equals, so a null argument never
     * throws.
     */
    public static LinkTypeNameEnum getValue(final String name) {
        for (final LinkTypeNameEnum linkType : LinkTypeNameEnum.values()) {
            if (linkType.getName().equals(name)) {
                return linkType;
            }
        }

        return null;
    }

    /**
     * Declared after the constructor with no initializer, which has no effect: the constructor
     * body still sets it for every constant.
     */
    private String _internalName;

    public String getInternalName() {
        return _internalName;
    }

}
