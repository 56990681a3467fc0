/*
 * Wraps a query already written into a SqlStringBuilder with paging and an optional filter on the
 * paged rows. The inner query must be in the builder before buildSql runs, because the outer
 * SELECT is prepended to whatever the builder holds. SQL Server is paged by numbering rows with
 * ROW_NUMBER and bounding that number; every other vendor gets ORDER BY, LIMIT and OFFSET. The
 * outer columns are the given aliases or, when none are given, a fixed item id column list,
 * extended by the relation columns for linked items.
 */
package com.lorlarix.footprints.core.dataaccess.criteria.object;

import com.google.common.base.Joiner;
import com.lorlarix.footprints.core.dataaccess.criteria.SqlBuilderable;
import com.lorlarix.footprints.core.dataaccess.criteria.SqlStringBuilder;
import com.lorlarix.footprints.core.dataaccess.criteria.expression.Condition;
import com.lorlarix.footprints.core.search.query.ReservedFieldName;

public class Limit implements SqlBuilderable {

    private final Integer _limit;
    /**
     * Read only when no select aliases are given, to add the three relation columns to the default
     * list.
     */
    private Boolean _isForLinkedItems = false;
    private final Integer _offset;
    /**
     * Used only on the SQL Server path, where the upper row bound is limit times page.
     */
    private final Integer _page;
    private Condition _filterCondition;
    private final String _orderColumnAlias;
    //Specifies column names(aliases) which used to returns when SQL is generated;
    private String[] _selectColumnsAliases;

    public Boolean getIsForLinkedItems() {
        return _isForLinkedItems;
    }

    public void setIsForLinkedItems(Boolean isForLinkedItems) {
        this._isForLinkedItems = isForLinkedItems;
    }

    public Integer getLimit() {
        return _limit;
    }

    public Integer getOffset() {
        return _offset;
    }


    public String getOrderColumnAlias() {
        return _orderColumnAlias;
    }


    public Limit(Integer limit, Integer offset, Integer page, Condition filterCondition, String orderColumnAlias) {
        this._limit = limit;
        this._offset = offset;
        this._page = page;
        this._filterCondition = filterCondition;
        _orderColumnAlias = orderColumnAlias;
    }
    
    public Limit(Integer limit, Integer offset, Integer page, Condition filterCondition, String orderColumnAlias, 
    		String...selectColumnsAliases){
        this._limit = limit;
        this._offset = offset;
        this._page = page;
        this._filterCondition = filterCondition;
        _orderColumnAlias = orderColumnAlias;
        _selectColumnsAliases = selectColumnsAliases;        
    }

    @Override
    public void buildSql(SqlStringBuilder builder, DatabaseVendorType vendor) {
        // Vendor must not be null, because switching on a null enum reference throws
        // NullPointerException.
        switch (vendor) {
            //for SQLServer
            case SQLSERVER:
                buildSqlForSqlServer(builder, vendor);
                break;
            //for other vendors
            default:
                buildSimpleSql(builder, vendor);
                break;
        }

    }

    private void buildSimpleSql(SqlStringBuilder builder, DatabaseVendorType vendor) {

        // Without an order column nothing is wrapped, and the filter, LIMIT and OFFSET follow the
        // inner query directly.
        if (_orderColumnAlias != null) {
        	
        	String columns = "*";
        	if (_selectColumnsAliases == null || _selectColumnsAliases.length == 0) {       		
        		columns = "item_defn_id, item_defn_ver_id, item_id";
        		
	            if (getIsForLinkedItems()) {
	                columns += ", " + ReservedFieldName.REL_TYPE + ", " + ReservedFieldName.REL_SIDE + ", " + ReservedFieldName.REL_TYPE_ID;
	            }
	            
        	} else {
        		columns = Joiner.on(", ").join(_selectColumnsAliases);
        	}
        	
        	builder.addToBegin("SELECT " + columns + " FROM ( ");
        	builder.build("ORDER BY ").build(_orderColumnAlias).build(" ");
        	
        }

        // With an order column, the subquery closes here so that the filter, LIMIT and OFFSET
        // apply to the outer query. Without a filter, the subquery instead closes at the end,
        // which keeps LIMIT and OFFSET inside it after ORDER BY.
        if (_filterCondition != null) {

            if (_orderColumnAlias != null) {
                builder.build(" ) as s1 ");
            }

            builder.build("WHERE ");
            _filterCondition.buildSql(builder, vendor);
            builder.build(" ");
        }


        // A zero or negative limit or offset is left out; for example, limit 10 with offset 0 adds
        // only LIMIT 10.
        if (_limit != null && _limit > 0) {
            builder.build("LIMIT ").build(_limit).build(" ");
        }

        if (_offset != null && _offset > 0) {
            builder.build("OFFSET ").build(_offset).build(" ");
        }


        if (_filterCondition == null && _orderColumnAlias != null) {
            builder.build(" ) as s1 ").build(" ");
        }
    }

    private void buildSqlForSqlServer(SqlStringBuilder builder, DatabaseVendorType vendor) {
        	
        String columns = "*";
    	if (_selectColumnsAliases != null && _selectColumnsAliases.length != 0) {
    		columns = Joiner.on(", ").join(_selectColumnsAliases);
    	
    	} else {
    		
    		columns = "item_defn_id, item_defn_ver_id, item_id";
    		
            if (getIsForLinkedItems()) {
                columns += ", " + ReservedFieldName.REL_TYPE + ", " + ReservedFieldName.REL_SIDE + ", " + ReservedFieldName.REL_TYPE_ID;
            }
    	}
    	
    	
    	String sqlserverSelect = "SELECT " + columns;
    	

        // ROW_NUMBER needs an ORDER BY; without an order column the rows are numbered as they come.
        builder.addToBegin( sqlserverSelect + " FROM ( SELECT ROW_NUMBER() OVER(ORDER BY "
        		+ (_orderColumnAlias != null ? _orderColumnAlias : "(SELECT NULL)")
        		+ ") AS rownum,  * FROM ( " );

        builder.build(" ) as s1 ) as s2 ");

        if (_offset != null && _offset >= 0 && _limit != null && _limit > 0) {
            // Rows are numbered from 1, so offset 20, limit 10 and page 3 select rownum 21 through
            // 30.
            builder.build("WHERE  rownum >= " + (_offset + 1) + " AND rownum <= " + _limit * _page);
        }

        if (_filterCondition != null) {
            // The filter joins the rownum bounds with AND when those bounds were written, and
            // otherwise starts its own WHERE, using the same test as above.
            builder.build(_offset != null && _offset >= 0 && _limit != null && _limit > 0 ? " AND " : " WHERE ");
            _filterCondition.buildSql(builder, vendor);
            builder.build(" ");
        }

    }

}
