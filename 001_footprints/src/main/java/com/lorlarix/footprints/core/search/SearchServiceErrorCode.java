/*
 * Declares the fixed set of search error codes. Each code is a singleton instance linked through
 * @ErrorCodeValue to a code string and a default message. The codes run from Core.Search.001 to
 * Core.Search.019 in declaration order, so a new entry takes the next free number and must not
 * reuse one. Messages contain numbered placeholders such as {0} and {1}. The
 * SearchServiceException constructors carry a parameters array alongside the code, and callers
 * supply values in the order of those numbers.
 */
package com.lorlarix.footprints.core.search;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

public final class SearchServiceErrorCode extends ErrorCode {

    private static final long serialVersionUID = -7271717843559201965L;

    /**
     * Expects one parameter for {0}, the database error detail.
     */
    @ErrorCodeValue(code = "Core.Search.001", defaultMessage = "Unexpected database error: {0}.")
    public static final SearchServiceErrorCode DATABASE_ERROR = new SearchServiceErrorCode();

    /**
     * Its message has no placeholders, so it needs no parameters.
     */
    @ErrorCodeValue(code = "Core.Search.002", defaultMessage = "No search source declared for SearchQuery.")
    public static final SearchServiceErrorCode NO_SEARCH_SOURCE_DECLARED = new SearchServiceErrorCode();

    /**
     * One parameter, the search source that was not recognised.
     */
    @ErrorCodeValue(code = "Core.Search.003", defaultMessage = "Unknown search source: {0}.")
    public static final SearchServiceErrorCode UNKNOWN_SEARCH_SOURCE = new SearchServiceErrorCode();

    @ErrorCodeValue(code = "Core.Search.004", defaultMessage = "Unknown dialect: {0}.")
    public static final SearchServiceErrorCode UNKNOWN_DIALECT = new SearchServiceErrorCode();

    @ErrorCodeValue(code = "Core.Search.005", defaultMessage = "Could not instantiate search provider: {0}.")
    public static final SearchServiceErrorCode CANNOT_INSTANTIATE_PROVIDER = new SearchServiceErrorCode();

    @ErrorCodeValue(code = "Core.Search.006", defaultMessage = "Search item not found: {0}.")
    public static final SearchServiceErrorCode SEARCHED_ITEM_NOT_FOUND = new SearchServiceErrorCode();

    /**
     * Two parameters, in order: {0} names the value that was too long and {1} gives the length
     * limit.
     */
    @ErrorCodeValue(code = "Core.Search.007", defaultMessage = "Search {0} length should be less than {1}.")
    public static final SearchServiceErrorCode SEARCH_VALUE_LENGH_IS_NOT_SUPPORTABLE = new SearchServiceErrorCode();

    /**
     * One parameter naming the search value that was empty.
     */
    @ErrorCodeValue(code = "Core.Search.008", defaultMessage = "Search value {0} is empty.")
    public static final SearchServiceErrorCode SEARCH_VALUE_IS_EMPTY = new SearchServiceErrorCode();

    /**
     * {0} identifies the query and {1} the action. The text reads "cannot be {1}", so {1} has to
     * be a word that fits after "be".
     */
    @ErrorCodeValue(code = "Core.Search.009", defaultMessage = "Search Query [{0}] cannot be {1} by the current user.")
    public static final SearchServiceErrorCode SEARCH_QUERY_ACTION_NOT_ALLOWED = new SearchServiceErrorCode();

    /**
     * One parameter, the name of the argument that was null.
     */
    @ErrorCodeValue(code = "Core.Search.010", defaultMessage = "Illegal argument: {0} cannot be NULL.")
    public static final SearchServiceErrorCode ILLEGAL_ARGUMENT = new SearchServiceErrorCode();

    /**
     * {0} is the column or property used for the lookup and {1} the value searched for.
     */
    @ErrorCodeValue(code = "Core.Search.011", defaultMessage = "Found more than one record in database by {0} = {1}.")
    public static final SearchServiceErrorCode SEARCH_FOUND_MORE_THAN_ONE_RECORD = new SearchServiceErrorCode();

    /**
     * One parameter, the search name that is already taken.
     */
    @ErrorCodeValue(code = "Core.Search.012", defaultMessage = "Search with name: {0} already exists.")
    public static final SearchServiceErrorCode SEARCH_ALREADY_EXISTS_BY_NAME = new SearchServiceErrorCode();

    /**
     * Despite the constant's name, its message reports that field {0} does not support the
     * condition used.
     */
    @ErrorCodeValue(code = "Core.Search.013", defaultMessage = "Search field {0} does not support this condition.")
    public static final SearchServiceErrorCode SEARCH_FIELD_DOESNT_EXIST = new SearchServiceErrorCode();

    /**
     * {0} is the query ID and {1} the state it is already in.
     */
    @ErrorCodeValue(code = "Core.Search.014", defaultMessage = "Search Query by ID {0} is already {1}.")
    public static final SearchServiceErrorCode SEARCH_QUERY_ACTION_NOT_ALLOWED_BY_ID = new SearchServiceErrorCode();

    /**
     * {0} is the maximum count. The message states the limit as inclusive: less than or equal to.
     */
    @ErrorCodeValue(code = "Core.Search.015", defaultMessage = "Number of selected items should be less than or equal to {0}.")
    public static final SearchServiceErrorCode SEARCH_ITEMS_NUMBER_IS_WRONG = new SearchServiceErrorCode();

    /**
     * {0} and {1} are printed side by side to name the unsupported option.
     */
    @ErrorCodeValue(code = "Core.Search.016", defaultMessage = "{0} {1} is not supported.")
    public static final SearchServiceErrorCode SEARCH_OPTION_IS_NOT_SUPPORTED = new SearchServiceErrorCode();

    // Illegal symbols in Search field expressions
    @ErrorCodeValue(code = "Core.Search.017", defaultMessage = "The Search value is constructed incorrectly or uses disallowed symbols.")
    public static final SearchServiceErrorCode SEARCH_VALUE_CONTAINS_ILLEGAL_SYMBOLS = new SearchServiceErrorCode();

    // Illegal symbols in identifier (e.g., field name) expressions
    @ErrorCodeValue(code = "Core.Search.018", defaultMessage = "The Search identifier is constructed incorrectly or uses disallowed symbols.")
    public static final SearchServiceErrorCode SEARCH_VALUE_IDENTIFIER_ILLEGAL_SYMBOLS = new SearchServiceErrorCode();

    // Invalid search condition, with guidance on which rule or search criteria to check
    @ErrorCodeValue(code = "Core.Search.019", defaultMessage = "Failed to find a valid search operation of type ({0}) "
                                                               + "for field({1}) with data type ({2}) in item ({3}). The invalid "
                                                               + "search condition will be ignored and the search will be executed "
                                                               + "without it. This could be a problem with a time based rule criteria " 
                                                               + "or a search criteria. Check any of rule or search criteria that may "
                                                               + "reference the specified field. ")
    public static final SearchServiceErrorCode SEARCH_CONSTRAINT_INVALID = new SearchServiceErrorCode();

    /**
     * Private, so no code outside this class can create further codes; the constants above are the
     * full set.
     */
    private SearchServiceErrorCode() {

    }
}
