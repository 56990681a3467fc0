/*
 * Gathers the names and fixed values the search code shares: request parameter names, database
 * table and column names, date patterns, lists that group data types, field roles and constraint
 * types, and default result-column labels paired with translation keys. isFromTextType is the only
 * method, and it combines TEXT_DATA_TYPES and EXCLUDED_FIELD_ROLES with field-type checks to
 * decide whether a field joins simple text search. Every list is an unmodifiable view built once
 * at class load, so any caller can read it but none can change it. The private constructor means
 * the class is used only through its static members.
 */
package com.lorlarix.footprints.core.search;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.dataaccess.LogicalDataType;
import com.lorlarix.footprints.core.domain.business.ContainerType;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.FieldType;
import com.lorlarix.footprints.core.domain.core.StringUsageType;
import com.lorlarix.footprints.core.translation.Translatable;
import com.lorlarix.footprints.core.translation.TranslatableSpecification;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import java.util.Collections;
import java.util.List;

public final class SearchingConstants implements Translatable {

    /* Search parameter names.
     */
    public static final String LIMIT = "limit";
    public static final String PAGE = "page";
    public static final String FILTER = "filter";
    public static final String SORT = "sort";
    public static final String GROUP = "group";
    public static final String PARAM_NAME_CONSTRAINT = "constraint";
    /**
     * ID and ID_FIELD both hold "id" but are separate constants, so changing one leaves the other
     * as it was.
     */
    public static final String ID = "id";
    public static final String PARAM_NAME_SEARCH_VALUE = "searchFor";
    public static final String PARAM_NAME_ITEMS_TO_SEARCH = "itemsIds";
    public static final String PARAM_NAME_CONTAINER_SUBTYPES_TO_SEARCH = "containerSubtypes";
    /**
     * The constant's name and its string differ: the request carries "recordsPerItem", so search
     * for that value when tracing where the parameter is read.
     */
    public static final String PARAM_NAME_TICKETS_PER_ITEM = "recordsPerItem";
    public static final String PARAM_NAME_WITH_COUNT = "withCount";
    public static final String PARAM_NAME_MOBILE_ONLY = "mobileOnly";
    public static final String PARAM_NAME_WITH_VIEWS = "withViews";
    public static final String PARAM_NAME_WITH_RECOMPILE = "withRecompile";
    public static final String PARAM_NAME_FOR_SUBTYPE = "forSubtype";
    public static final String PARAM_NAME_WITH_DISPLAY_FIELDS = "withDisplayFields";
    public static final String PARAM_NAME_LOOKUP = "lookup";

    /**
     * Each list wraps a new ArrayList and keeps no other reference to it, so its contents are
     * fixed after class load; add or remove throws UnsupportedOperationException. contains scans
     * in declaration order using equals.
     */
    public static final List<LogicalDataType> DATE_TIME_DATA_TYPES = Collections.unmodifiableList(Lists.newArrayList(
            LogicalDataType.DATE,
            LogicalDataType.TIME,
            LogicalDataType.TIMESTAMP));

    /**
     * The four LogicalDataType lists share no member, so a type is in at most one of them; a type
     * listed in none of them falls into no group.
     */
    public static final List<LogicalDataType> NUMERIC_DATA_TYPES = Collections.unmodifiableList(Lists.newArrayList(
            LogicalDataType.INTEGER,
            LogicalDataType.LONG,
            LogicalDataType.REAL_NUMBER));

    /**
     * MULTI_SELECT is a member here, but isFromTextType rejects it in a separate test, so being in
     * this list alone does not make a field eligible for simple text search.
     */
    public static final List<LogicalDataType> TEXT_DATA_TYPES = Collections
            .unmodifiableList(Lists.newArrayList(LogicalDataType.MULTI_SELECT, LogicalDataType.STRING, LogicalDataType.TEXT));

    public static final List<LogicalDataType> NOT_SUPPORTED_DATA_TYPES = Collections.unmodifiableList(Lists.newArrayList(
            LogicalDataType.BOOLEAN,
            LogicalDataType.BINARY));

    /**
     * isFromTextType uses this list: a text field whose role is listed here is left out of simple
     * text search, while a field with a null role is not excluded.
     */
    public static final List<FieldRole> EXCLUDED_FIELD_ROLES = Collections
            .unmodifiableList(Lists.newArrayList(FieldRole.ATTRIBUTE_CREATED_BY, FieldRole.ATTRIBUTE_UPDATED_BY, FieldRole.COLOR, FieldRole.ITEM_NUMBER));

    /**
     * Shares six comparison types with SIMPLE_CONSTRAINT_TYPES (EQUALS, NOT_EQUALS, LESS_THAN,
     * GREATER_THAN, GREATER_EQUALS_THAN, LESS_EQUALS_THAN); only this list adds IN.
     */
    public static final List<ConstraintType> NUMERIC_CONSTRAINT_TYPES = Collections.unmodifiableList(Lists.newArrayList(
            ConstraintType.GREATER_EQUALS_THAN,
            ConstraintType.LESS_EQUALS_THAN,
            ConstraintType.LESS_THAN,
            ConstraintType.GREATER_THAN,
            ConstraintType.EQUALS,
            ConstraintType.NOT_EQUALS,
            ConstraintType.IN
    ));

    /**
     * None of the AGE_IS_ constraint types appear in the numeric or simple lists, so a test
     * against those lists will not match them.
     */
    public static final List<ConstraintType> AGE_OF_ISSUE_CONSTRAINT_TYPES = Collections.unmodifiableList(Lists.newArrayList(
            ConstraintType.AGE_IS_EQUAL,
            ConstraintType.AGE_IS_NOT_EQUAL,
            ConstraintType.AGE_IS_GREATER,
            ConstraintType.AGE_IS_GREATER_THAN_EQUAL,
            ConstraintType.AGE_IS_LESS,
            ConstraintType.AGE_IS_LESS_THAN_EQUAL,
            ConstraintType.AGE_IS_NOT_EQUAL
    ));

    /**
     * Adds AFTER and BEFORE to the six comparison types it shares with NUMERIC_CONSTRAINT_TYPES,
     * and leaves out IN.
     */
    public static final List<ConstraintType> SIMPLE_CONSTRAINT_TYPES = Collections.unmodifiableList(Lists.newArrayList(
            ConstraintType.EQUALS,
            ConstraintType.NOT_EQUALS,
            ConstraintType.LESS_THAN,
            ConstraintType.GREATER_THAN,
            ConstraintType.AFTER,
            ConstraintType.BEFORE,
            ConstraintType.GREATER_EQUALS_THAN,
            ConstraintType.LESS_EQUALS_THAN
    ));

    /**
     * Assignment-based constraint types; none of them appear in any of the comparison lists above.
     */
    public static final List<ConstraintType> ASSINGMENT_CONSTRAINT_TYPES = Collections.unmodifiableList(Lists.newArrayList(
            ConstraintType.IS_ASSIGNED,
            ConstraintType.NOT_ASSIGNED,
            ConstraintType.NO_ASSIGNMENTS,
            ConstraintType.ANY_ASSIGNMENT
    ));

    public static final List<ConstraintType> USER_CONSTRAINT_TYPES = Collections.unmodifiableList(Lists.newArrayList(
            ConstraintType.USER_BASED_EQUALS,
            ConstraintType.USER_BASED_NOT_EQUALS
    ));

    /**
     * ITEM_ID and CN_ITEM_ID both hold "item_id", and each is a separate constant, so changing one
     * does not change the other.
     */
    public static final String ID_FIELD = "id";
    public static final String ITEM_ID = "item_id";
    public static final String ITEM_DEFN_VER_ID = "item_defn_ver_id";
    public static final String ITEM_DEFN_ID = "item_defn_id";

    public static final String CN_EVENT_DATETYPE = "event_datetime";
    public static final String CN_ITEM_ID = "item_id";
    public static final String CN_LC_EVENT_ID = "life_cycle_event_id";

    /**
     * The leading underscore lets this be appended straight after another name part; for example,
     * a part "abc" gives "abc_event_sum".
     */
    public static final String TN_TICKET_EVENT_SUM_END = "_event_sum";
    /**
     * In both patterns the digits and ".000" are literal text rather than pattern letters. A time
     * of 14:05:37 therefore formats as "...T14:05:00.000" under UI_FORMAT and as
     * "...T14:05:37.000" under UI2_FORMAT.
     */
    public static final String UI_FORMAT = "yyyy-MM-dd'T'HH:mm:00.000";
    public static final String UI2_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.000";

    /**
     * The leading space separates this time part from a date part placed directly before it; the
     * value names the last whole second of a day.
     */
    public static final String END_OF_DAY = " 23:59:59.0";

    /**
     * Returns true if specified text field should be used in simple text search. Otherwise returns false.
     */
    public static boolean isFromTextType(FieldDefinitionVersion field) {
        // Every test must pass, and evaluation stops at the first failure. A STRING field that is
        // not virtual, not an assignment or category-tree field, and has role COLOR returns false,
        // because COLOR is in EXCLUDED_FIELD_ROLES. The final MULTI_SELECT test means only STRING
        // and TEXT fields can return true. A null logical data type returns false at the first
        // test, since contains does not match it. A null field type throws NullPointerException
        // once the first two tests pass.
        return TEXT_DATA_TYPES.contains(field.getLogicalDataType())
                && !field.isVirtualColumn()
                && !field.getFieldType().equals(FieldType.ASSIGNMENTFIELD)
                && !field.getFieldType().equals(FieldType.CATEGORYTREEFIELD)
                && (field.getFieldRole() == null || !EXCLUDED_FIELD_ROLES.contains(field.getFieldRole()))
                && !field.getLogicalDataType().equals(LogicalDataType.MULTI_SELECT);
    }

    /**
     * Month comes first, and month and day are padded to two digits, so the ninth day of the third
     * month formats as "03/09/" followed by the four-digit year.
     */
    public static final String GRID_DATE_FORMAT = "MM/dd/yyyy";

    /**
     * These grid names are camelCase property names, unlike the snake_case table and column names
     * elsewhere in the class.
     */
    public static final String GRID_CONTAINER_FIELD_NAME = "containerExternalName";
    public static final String GRID_ITEM_FIELD_NAME = "itemExternalName";
    public static final String GRID_CONTAINER_SUBTYPE_FIELD_NAME = "containerSubType";
    public static final String GRID_CONTAINER_ID_FIELD_NAME = "containerId";
    public static final String GRID_ITEM_ID_FIELD_NAME = "itemId";
    public static final String GRID_IS_ITEM_EXTERNAL = "isItemExternal";

    public static final String FIELD_DEFINITION_COLUMN_NAME = "field_id";

    /**
     * This is a boxed Long, so compare it with equals or longValue(); == against another Long
     * compares references.
     */
    public static final Long MAX_ITEMS_IN_SEARCH_RESULT = 1000L;

    /**
     * The column string "app_user_id" is also held by COLUMN_APP_USER_PROF_LINK_USER_ID and
     * COLUMN_AGENT_TEAM_USER_ID, one constant per table, so renaming the column in one table means
     * editing only that table's constant.
     */
    public static final String TABLE_APP_USER = "app_user";
    public static final String COLUMN_APP_USER_ID = "app_user_id";
    public static final String COLUMN_APP_USER_LOGIN = "user_login";
    public static final String DELETE_DATE = "delete_date";

    public static final String VIEW_APP_USER_SUMMARY = "v_app_user_summary";

    public static final String TABLE_APP_USER_PROF_LINK = "app_user_prof_link";
    public static final String COLUMN_APP_USER_PROF_LINK_USER_ID = "app_user_id";
    public static final String COLUMN_APP_USER_PROF_LINK_USER_PROF_ID = "user_prof_id";

    public static final String TABLE_USER_PROF = "user_prof";
    public static final String COLUMN_USER_PROF_ID = "user_prof_id";
    public static final String COLUMN_USER_PROF_DEFN_ID = "defn_id";
    public static final String COLUMN_LAST_LOGIN = "last_login";

    /**
     * COLUMN_AGENT_TEAM_ID and COLUMN_TEAM_ID both hold "team_id", in the same way
     * COLUMN_USER_PROF_ID and COLUMN_APP_USER_PROF_LINK_USER_PROF_ID both hold "user_prof_id".
     */
    public static final String TABLE_AGENT_TEAM = "agent_team";
    public static final String COLUMN_AGENT_TEAM_ID = "team_id";
    public static final String COLUMN_AGENT_TEAM_USER_ID = "app_user_id";

    public static final String TABLE_TEAM = "team";
    public static final String COLUMN_TEAM_ID = "team_id";
    public static final String COLUMN_TEAM_NAME = "team_name";
    public static final String COLUMN_WKSP_ID = "wksp_defn_id";
    public static final String COLUMN_NOTIFICATION_TYPE_ID = "team_email_notifn_type_id";
    public static final String COLUMN_LEADER_ID = "team_lead_app_user_id";

    public static final String TABLE_TEAM_ITEM_ASSOCIATION = "team_item_association";

    public static final String STRING_VAL = "string_val";
    public static final String INT_VAL = "int_val";
    public static final String BOOLEAN_VAL = "boolean_val";

    public static final String CFG_SETTING_ID = "cfg_setting_id";
    public static final String CFG_SETTING_CONST = "cfg_setting_const";
    public static final String OWNER_ID = "owner_id";

    public static final String EXTERNAL_NAME_CONST = "externalName";

    public static final String NODE2_NAME_CONST = "node2Name";
    public static final String NODE1_NAME_CONST = "node1Name";

    public static final String USERNAME_CONST = "username";

    public static final String USER_ACCOUNT_STATUS_CONST = "userAccountStatus";
    public static final String LICENCE_TYPE_CONST = "licenceType";

    public static final String TABLE_CFG_SETTING_VAL = "cfg_setting_val";
    public static final String TABLE_CFG_SETTING = "cfg_setting";

    public static final String TABLE_APP_ROLE = "app_role";
    public static final String APP_ROLE_NAME = "app_role_name";
    public static final String APP_ROLE_ID = "app_role_id";

    public static final String TABLE_USER_TYPE = "user_type";
    public static final String USER_TYPE_NAME = "user_type_name";
    public static final String USER_TYPE_ID = "user_type_id";
    public static final String CONTAINER_USER_TYPE_ID = "container_user_type_id";

    /**
     * DEFN_ID holds the same "defn_id" as COLUMN_USER_PROF_DEFN_ID, but the two are kept apart,
     * one per table.
     */
    public static final String TABLE_DEFN = "defn";
    public static final String DEFN_TYPE_NAME = "defn_type_name";
    public static final String DEFN_ID = "defn_id";
    public static final String DEFN_SUBTYPE_ID = "defn_subtype_id";

    public static final String TABLE_DEFN_VER = "defn_ver";
    public static final String DEFN_VER_STATUS_ID = "defn_ver_status_id";
    public static final String DEFN_VER_ID = "defn_ver_id";

    public static final String TABLE_DEFN_VER_STATUS = "defn_ver_status";
    public static final String DEFN_VER_STATUS_NAME = "defn_ver_status_name";

    public static final String TABLE_SYS_SESSION = "sys_session";
    public static final String IS_ACTIVE = "is_active";

    public static final String TABLE_AUDIT_LOG_TABLE = "audit_log";
    public static final String COLUMN_AUDIT_LOG_ID = "audit_log_id";
    public static final String COLUMN_STRING_PARM_2 = "string_parm_2";
    public static final String COLUMN_STRING_PARM_7 = "string_parm_7";
    public static final String COLUMN_STRING_PARM_8 = "string_parm_8";

    public static final String COLUMN_SEARCH_QUERY_NAME = "search_query_name";
    public static final String COLUMN_SEARCH_QUERY_DESCRIPTION = "search_query_descr";

    /*Result item title names*/
    @TranslatableSpecification(namespace = TranslationNamespace.SEARCHING_CONSTANTS, element = "RESULT_COLUMN_TITLE_CONTAINER_ID", usageType = StringUsageType.LABEL)
    private static final String RESULT_COLUMN_TITLE_CONTAINER_ID = "Container ID";

    /**
     * Each label below is a pair. The private field holds the default text, and its annotation
     * registers that text under the SEARCHING_CONSTANTS namespace with an element name. The public
     * _KEY constant repeats that element name character for character. When renaming either part,
     * keep the key string and the annotation's element identical.
     */
    public static final String RESULT_COLUMN_TITLE_CONTAINER_ID_KEY = "RESULT_COLUMN_TITLE_CONTAINER_ID";

    @TranslatableSpecification(namespace = TranslationNamespace.SEARCHING_CONSTANTS, element = "RESULT_COLUMN_TITLE_CONTAINER_SUBTYPE", usageType = StringUsageType.LABEL)
    private static final String RESULT_COLUMN_TITLE_CONTAINER_SUBTYPE = "Container Subtype";

    /**
     * RESULT_COLUMN_TITLE_CONTAINER_SUB_TYPE further down has the same default text "Container
     * Subtype" under a different element and key, so the two can be translated separately.
     */
    public static final String RESULT_COLUMN_TITLE_CONTAINER_SUBTYPE_KEY = "RESULT_COLUMN_TITLE_CONTAINER_SUBTYPE";

    @TranslatableSpecification(namespace = TranslationNamespace.SEARCHING_CONSTANTS, element = "RESULT_COLUMN_TITLE_CONTAINER", usageType = StringUsageType.LABEL)
    private static final String RESULT_COLUMN_TITLE_CONTAINER = "Container";
    public static final String RESULT_COLUMN_TITLE_CONTAINER_KEY = "RESULT_COLUMN_TITLE_CONTAINER";

    @TranslatableSpecification(namespace = TranslationNamespace.SEARCHING_CONSTANTS, element = "RESULT_COLUMN_TITLE_ITEM_ID", usageType = StringUsageType.LABEL)
    private static final String RESULT_COLUMN_TITLE_ITEM_ID = "Item ID";
    public static final String RESULT_COLUMN_TITLE_ITEM_ID_KEY = "RESULT_COLUMN_TITLE_ITEM_ID";


    @TranslatableSpecification(namespace = TranslationNamespace.SEARCHING_CONSTANTS, element = "RESULT_COLUMN_TITLE_ITEM_NAME", usageType = StringUsageType.LABEL)
    private static final String RESULT_COLUMN_TITLE_ITEM_NAME = "Item Name";
    public static final String RESULT_COLUMN_TITLE_ITEM_NAME_KEY = "RESULT_COLUMN_TITLE_ITEM_NAME";


    @TranslatableSpecification(namespace = TranslationNamespace.SEARCHING_CONSTANTS, element = "RESULT_COLUMN_TITLE_COLOR", usageType = StringUsageType.LABEL)
    private static final String RESULT_COLUMN_TITLE_COLOR = "Color";
    public static final String RESULT_COLUMN_TITLE_COLOR_KEY = "RESULT_COLUMN_TITLE_COLOR";

    @TranslatableSpecification(namespace = TranslationNamespace.SEARCHING_CONSTANTS, element = "RESULT_COLUMN_TITLE_CONTAINER_NAME", usageType = StringUsageType.LABEL)
    private static final String RESULT_COLUMN_TITLE_CONTAINER_NAME = "Container Name";
    public static final String RESULT_COLUMN_TITLE_CONTAINER_NAME_KEY = "RESULT_COLUMN_TITLE_CONTAINER_NAME";

    @TranslatableSpecification(namespace = TranslationNamespace.SEARCHING_CONSTANTS, element = "RESULT_COLUMN_TITLE_CONTAINER_SUB_TYPE", usageType = StringUsageType.LABEL)
    private static final String RESULT_COLUMN_TITLE_CONTAINER_SUB_TYPE = "Container Subtype";
    public static final String RESULT_COLUMN_TITLE_CONTAINER_SUB_TYPE_KEY = "RESULT_COLUMN_TITLE_CONTAINER_SUB_TYPE";

    @TranslatableSpecification(namespace = TranslationNamespace.SEARCHING_CONSTANTS, element = "RESULT_COLUMN_TITLE_CONTAINER_TYPE", usageType = StringUsageType.LABEL)
    private static final String RESULT_COLUMN_TITLE_CONTAINER_TYPE = "Container Type";
    public static final String RESULT_COLUMN_TITLE_CONTAINER_TYPE_KEY = "RESULT_COLUMN_TITLE_CONTAINER_TYPE";

    @TranslatableSpecification(namespace = TranslationNamespace.SEARCHING_CONSTANTS, element = "RESULT_COLUMN_TITLE_DEPTH", usageType = StringUsageType.LABEL)
    private static final String RESULT_COLUMN_TITLE_DEPTH = "Depth";
    public static final String RESULT_COLUMN_TITLE_DEPTH_KEY = "RESULT_COLUMN_TITLE_DEPTH";

    /**
     * Here the key is declared before its label. Order makes no difference, because both are
     * compile-time string constants.
     */
    public static final String RESULT_COLUMN_TITLE_DIRECTION_NAME_KEY = "RESULT_COLUMN_TITLE_DIRECTION_NAME";
    @TranslatableSpecification(namespace = TranslationNamespace.SEARCHING_CONSTANTS, element = "RESULT_COLUMN_TITLE_DIRECTION_NAME", usageType = StringUsageType.LABEL)
    private static final String RESULT_COLUMN_TITLE_DIRECTION_NAME = "Direction Name";

    @TranslatableSpecification(namespace = TranslationNamespace.SEARCHING_CONSTANTS, element = "RESULT_COLUMN_TITLE_DIRECTION_TYPE", usageType = StringUsageType.LABEL)
    private static final String RESULT_COLUMN_TITLE_DIRECTION_TYPE = "Direction Type";
    public static final String RESULT_COLUMN_TITLE_DIRECTION_TYPE_KEY = "RESULT_COLUMN_TITLE_DIRECTION_TYPE";

    @TranslatableSpecification(namespace = TranslationNamespace.SEARCHING_CONSTANTS, element = "RESULT_COLUMN_TITLE_DIRECTION_CODE", usageType = StringUsageType.LABEL)
    private static final String RESULT_COLUMN_TITLE_DIRECTION_CODE = "Direction Code";
    public static final String RESULT_COLUMN_TITLE_DIRECTION_CODE_KEY = "RESULT_COLUMN_TITLE_DIRECTION_CODE";

    @TranslatableSpecification(namespace = TranslationNamespace.SEARCHING_CONSTANTS, element = "RESULT_COLUMN_TITLE_ICON_NAME", usageType = StringUsageType.LABEL)
    private static final String RESULT_COLUMN_TITLE_ICON_NAME = "Icon name ";
    public static final String RESULT_COLUMN_TITLE_ICON_NAME_KEY = "RESULT_COLUMN_TITLE_ICON_NAME";

    @TranslatableSpecification(namespace = TranslationNamespace.SEARCHING_CONSTANTS, element = "RESULT_COLUMN_TITLE_ITEM_NUMBER", usageType = StringUsageType.LABEL)
    private static final String RESULT_COLUMN_TITLE_ITEM_NUMBER = "Item Number";
    public static final String RESULT_COLUMN_TITLE_ITEM_NUMBER_KEY = "RESULT_COLUMN_TITLE_ITEM_NUMBER";

    @TranslatableSpecification(namespace = TranslationNamespace.SEARCHING_CONSTANTS, element = "RESULT_COLUMN_TITLE_ITEM_TYPE", usageType = StringUsageType.LABEL)
    private static final String RESULT_COLUMN_TITLE_ITEM_TYPE = "Item Type";
    public static final String RESULT_COLUMN_TITLE_ITEM_TYPE_KEY = "RESULT_COLUMN_TITLE_ITEM_TYPE";

    @TranslatableSpecification(namespace = TranslationNamespace.SEARCHING_CONSTANTS, element = "RESULT_COLUMN_TITLE_LINK_TYPE_ID", usageType = StringUsageType.LABEL)
    private static final String RESULT_COLUMN_TITLE_LINK_TYPE_ID = "Link Type ID";
    public static final String RESULT_COLUMN_TITLE_LINK_TYPE_ID_KEY = "RESULT_COLUMN_TITLE_LINK_TYPE_ID";

    @TranslatableSpecification(namespace = TranslationNamespace.SEARCHING_CONSTANTS, element = "RESULT_COLUMN_TITLE_NAME", usageType = StringUsageType.LABEL)
    private static final String RESULT_COLUMN_TITLE_NAME = "Name";
    public static final String RESULT_COLUMN_TITLE_NAME_KEY = "RESULT_COLUMN_TITLE_NAME";

    @TranslatableSpecification(namespace = TranslationNamespace.SEARCHING_CONSTANTS, element = "RESULT_COLUMN_TITLE_PARENT_DEFINITION_ID", usageType = StringUsageType.LABEL)
    private static final String RESULT_COLUMN_TITLE_PARENT_DEFINITION_ID = "Parent Definition ID";
    public static final String RESULT_COLUMN_TITLE_PARENT_DEFINITION_ID_KEY = "RESULT_COLUMN_TITLE_PARENT_DEFINITION_ID";

    @TranslatableSpecification(namespace = TranslationNamespace.SEARCHING_CONSTANTS, element = "RESULT_COLUMN_TITLE_PARENT_ID", usageType = StringUsageType.LABEL)
    private static final String RESULT_COLUMN_TITLE_PARENT_ID = "Parent ID";
    public static final String RESULT_COLUMN_TITLE_PARENT_ID_KEY = "RESULT_COLUMN_TITLE_PARENT_ID";


    @TranslatableSpecification(namespace = TranslationNamespace.SEARCHING_CONSTANTS, element = "RESULT_COLUMN_TITLE_RELATIONSHIP_TYPE", usageType = StringUsageType.LABEL)
    private static final String RESULT_COLUMN_TITLE_RELATIONSHIP_TYPE = "Relationship Type";
    public static final String RESULT_COLUMN_TITLE_RELATIONSHIP_TYPE_KEY = "RESULT_COLUMN_TITLE_RELATIONSHIP_TYPE";

    public static final String ASTERISK = "*";

    public static final String OR_FILTERING = "orFiltering";

    /**
     * The value is null, so compare against it with == null or Objects.equals; calling any method
     * on it throws NullPointerException.
     */
    public static final Long ANY_ASSIGNMENT_VALUE = null;

    /**
     * All members are static, and this private constructor stops the class from being
     * instantiated.
     */
    private SearchingConstants() {
    }

    public static final String PARAM_NAME_SEARCH_CONTEXT = "searchContext";

    /**
     * Built at class load from the enum constant's name in lower case, so it holds the single
     * entry "address_book"; renaming ADDRESS_BOOK changes this string.
     */
    public static final List<String> LIKE_SEARCH_CONTEXTS = Collections.unmodifiableList(
            Lists.newArrayList(ContainerType.ADDRESS_BOOK.name().toLowerCase()));

    public final static String COMMON = "Common";
}
