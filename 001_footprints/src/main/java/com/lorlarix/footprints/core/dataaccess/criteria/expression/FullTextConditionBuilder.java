package com.lorlarix.footprints.core.dataaccess.criteria.expression;

import com.google.common.base.Joiner;
import com.lorlarix.footprints.core.CoreSpringContext;
import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.DatabaseProvider;
import com.lorlarix.footprints.core.dataaccess.criteria.SqlBuilderable;
import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;
import com.lorlarix.footprints.core.dataaccess.criteria.object.Column;
import com.lorlarix.footprints.core.dataaccess.criteria.object.DatabaseVendorType;
import com.lorlarix.footprints.core.dataaccess.criteria.object.SearchOperator;
import com.lorlarix.footprints.infrastructure.utility.common.RegexpUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ApplicationContext;

/**
 * A full text search condition for use with a CONTAINS SQL function.
 */
public class FullTextConditionBuilder implements SqlBuilderable {
    /** POSTGRES START OPERATOR : 'to_tsvector('english', '
     * 
     * this is just start. the string will have to followed by the tablename/column names. For example, TicketThread.subject
     */
    private static final String POSTGRES_START_OPERATOR = "to_tsvector('english', " ;

    /** POSTGRES CONDITION START OPERATOR : ') @@ to_tsquery ('english', '' */
    private static final String POSTGRES_CONDITION_START_OPERATOR = ") @@ to_tsquery ('english', '";

    /** POSTGRES END OPERATOR : '')' */
    private static final String POSTGRES_END_OPERATOR = "')";


    /** SQLSERVER START OPERATOR : 'CONTAINS ((' */
    private static final String SQLSERVER_START_OPERATOR = "CONTAINS ((";

    /** SQLSERVER START OPERATOR : 'FREETEXT ((' */
    private static final String SQLSERVER_START_FREETEXT_OPERATOR = "FREETEXT ((";

    /** SQLSERVER START EXPRESSION FOR 'NOT IN' : 'NOT CONTAINS((' */
    private static final String SQLSERVER_START_OPERATOR_FOR_NOT = "NOT CONTAINS ((";

    /** SQLSERVER CONDITION START OPERATOR : ', '' */
    private static final String SQLSERVER_CONDITION_START_OPERATOR = ", '";

    /** SQLSERVER END OPERATOR : ' ')' */
    private static final String SQLSERVER_END_OPERATOR = " ')";

    /** MySQL START OPERATOR : 'MATCH (' */
    private static final String MYSQL_START_OPERATOR = "MATCH (";

    /** MySQL CONDITION START OPERATOR : ') AGAINST (' */
    private static final String MYSQL_CONDITION_START_OPERATOR = ") AGAINST ('";

    /** MySQL END OPERATOR : ' IN BOOLEAN MODE)' */
    private static final String MYSQL_END_OPERATOR = " ' IN BOOLEAN MODE)";

    /** ORACLE START OPERATOR : 'contains (' */
    private static final String ORACLE_START_OPERATOR = "contains(";

    /** ORACLE CONDITION START OPERATOR : ', q'{(' */
    private static final String ORACLE_CONDITION_START_OPERATOR = ", q'{(";

    /** ORACLE END OPERATOR : ' )}') > 0' */
    private static final String ORACLE_END_OPERATOR = " )}') > 0";

    /** 'NOT' NODE */
    private static final String NOT_OPERATOR = "NOT ";

    /** The list of matchable columns. */
    private final Set<Column> _matchableColumns;

    /** The search to perform. */
    private StringExpression _matchableSearch;

    /** Should the condition be negated? */
    private final boolean _notExpression;

    /**
     * The data access service; looked up lazily from the Spring context if not set.
     */
    private DataAccessService _dataAccessService;

    /**
     * Supply the available DataAccessService instance, or look one up from the central Spring application context.
     *
     * @return The data access service.
     */
    private DataAccessService getDataAccessService() {
        if (_dataAccessService == null) {
            ApplicationContext ctx = CoreSpringContext.getApplicationContext();
            _dataAccessService = ctx.getBean(DataAccessService.class);
        }
        return _dataAccessService;
    }

    /**
     * Sets the data access service.
     *
     * @param dataAccessService The data access service.
     */
    public void setDataAccessService(DataAccessService dataAccessService) {
        _dataAccessService = dataAccessService;
    }

    /**
     * Constructs this builder.
     *
     * @param matchableColumns The list of matchable columns in the database table.
     * @param matchableSearch  The search to perform.
     * @param notExpression    Should the condition be negated?
     */
    public FullTextConditionBuilder(Set<Column> matchableColumns, StringExpression matchableSearch, boolean notExpression) {
        _matchableColumns = matchableColumns;
        _matchableSearch = matchableSearch;
        _notExpression = notExpression;
    }

    /**
     * Constructs this builder.
     */
    public FullTextConditionBuilder() {
        _matchableColumns = null;
        _matchableSearch = null;
        _notExpression = false;
    }

    /**
     * Append the condition SQL to the builder.
     * <p/>
     * Example 1:
     * <p/>
     * CONTAINS ((subject), ' auto_commit AND CLOSED ')
     * <p/>
     * <pre>
     * CONTAINS (
     *     ( message ),
     *     ' '
     * )
     * </pre>
     * <p/>
     * <p/>
     * Example 2:
     * <p/>
     * NOT CONTAINS ((subject), 'requires ')
     * <p/>
     *
     * <pre>
     * NOT CONTAINS (
     *     ( subject ),
     *     ' ''auto commit'' AND REQUESTS '
     * )
     * </pre>
     *
     * @param builder The builder.
     * @param vendor  The database vendor type; may be null.
     */
    @Override
    public void buildSql(SqlStringBuilder builder, DatabaseVendorType vendor) {
        DatabaseProvider dbProvider = getDataAccessService().getDatabaseProvider();
        if (!dbProvider.getFullTextEnabled()) {
            throw new IllegalStateException(
                    "Failed to create CONTAINS database condition because Full Text Indexing is currently disabled.");
        }
        List<Object> stringExpressions = _matchableSearch.findStringExpressions();
        if (_matchableColumns.size() > 0 && stringExpressions.size() > 0) {
            if (vendor == null || vendor.equals(DatabaseVendorType.POSTGRESQL)) {
                this.buildColumnsForPostgres(builder, vendor);
            } else if (vendor.equals(DatabaseVendorType.SQLSERVER)) {
                if (_notExpression) {
                    builder.build(SQLSERVER_START_OPERATOR_FOR_NOT);
                } else {
                    // a single word containing space is converted by sql server to
                    // "<words> and" - meaning returns every item of <words>, with an AND in between! this is not helpful
                    // so if it is a single word, use FREETEXT instead
                    Object string = (_matchableSearch.findStringExpressions()).get(0);
                    if (string instanceof String && _matchableSearch.findStringExpressions().size() == 1
                            && ((String) string).contains(" ")) {
                        builder.build(SQLSERVER_START_FREETEXT_OPERATOR);
                    } else {
                        builder.build(SQLSERVER_START_OPERATOR);
                    }
                }
                buildColumns(builder, vendor);
                builder.build(") ").build(SQLSERVER_CONDITION_START_OPERATOR);
                builder.build(" ");
                _matchableSearch.buildSql(builder, vendor);
                builder.build(" '").build(")");
            } else if (vendor.equals(DatabaseVendorType.MYSQL)) {
                if (_notExpression) {
                    builder.build(NOT_OPERATOR);
                }
                builder.build(MYSQL_START_OPERATOR);
                buildColumns(builder, vendor);
                builder.build(MYSQL_CONDITION_START_OPERATOR);
                // the search string was not surrounded with spaces, so add them in
                builder.build(" ");
                _matchableSearch.buildSql(builder, vendor);
                builder.build(MYSQL_END_OPERATOR);
            } else if (vendor.equals(DatabaseVendorType.ORACLE)) {
                builder.build(ORACLE_START_OPERATOR);
                buildColumns(builder, vendor);
                builder.build(ORACLE_CONDITION_START_OPERATOR);
                builder.build(" ");
                if (_notExpression) {
                    _matchableSearch = new StringExpression().add(SearchOperator.NOT, _matchableSearch);
                }
                _matchableSearch.buildSql(builder, vendor);
                builder.build(ORACLE_END_OPERATOR);
            }
        }
    }

    private void buildColumnsForPostgres(SqlStringBuilder builder, DatabaseVendorType vendor) {
        Iterator<Column> iter = _matchableColumns.iterator();
        if (_matchableColumns.size() > 1)
            builder.build("(");

        while (iter.hasNext()) {
            Column column = iter.next();
            if (_notExpression)
                builder.build(NOT_OPERATOR).build("(");
            builder.build(POSTGRES_START_OPERATOR);
            column.buildSql(builder, vendor);

            builder.build(POSTGRES_CONDITION_START_OPERATOR);
            SqlStringBuilder searchTermBuilder = new SqlStringBuilder();
            StringBuilder stringBuilder = new StringBuilder();
            _matchableSearch.buildSql(searchTermBuilder, vendor);
            stringBuilder.append(searchTermBuilder.toString());
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            stringBuilder.deleteCharAt(0);
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            stringBuilder.deleteCharAt(0);
            String string = stringBuilder.toString();
            if (RegexpUtils.containsAsterisk(string) && string.length() > 1) {
                string = string.replaceAll("\\*", "\\:\\*");
            }
            if (string.indexOf(" ") > -1 && string.indexOf("&") == -1 && string.indexOf("|") == -1) {
                // & or | was not used, but there are spaces, so join the words with '&', meaning 'and', for postgres
                String[] strings = StringUtils.split(string, " ");
                string = Joiner.on(" & ").join(strings);
            }
            builder.build(string);
            builder.build(POSTGRES_END_OPERATOR);
            if (_notExpression)
                builder.build(")");
            if (iter.hasNext()) {
                builder.build(" OR ");
            }
        }

        if (_matchableColumns.size() > 1) {
            builder.build(")");
        }
    }

    private void buildColumns(SqlStringBuilder builder, DatabaseVendorType vendor) {
        // Build a list of the matchable columns.
        Iterator<Column> iter = _matchableColumns.iterator();
        while (iter.hasNext()) {
            Column column = iter.next();
            column.buildSql(builder, vendor);
            if (iter.hasNext()) {
                builder.build(", ");
            }
        }
    }
}
