/*
 * Pages through the ticket links of one appointment, keeping only links whose item appears in a
 * permission-based search query. Each public finder picks a list and count template; the shared
 * path builds filter SQL from the appointment's item definition ids, splices it into the
 * placeholder, then runs a paged list query and an unpaged count. With no definition ids or an
 * empty filter, an empty result returns and nothing runs.
 */
package com.lorlarix.footprints.business.calendar;

import com.lorlarix.footprints.business.calendar.service.PagedQueryResult;
import com.lorlarix.footprints.business.container.search.BusinessPermissionsSearchQuery;
import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.dataaccess.dao.TicketLinkDao;
import com.lorlarix.footprints.core.domain.business.calendar.model.hibernate.TicketLink;
import com.lorlarix.footprints.core.security.permission.ItemPermission;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TicketLinkHelper
{
	/**
	 * Placeholder swapped for the compiled filter SQL by setFilterQuery before any template is
	 * executed.
	 */
	static final String FILTER_QUERY = "__FILTER_QUERY__";
	/**
	 * Joining on both item_id and item_defn_id keeps only link rows whose item the filter subquery
	 * returned; appointmentId is a named parameter.
	 */
	private static final String COMMON_FROM_CLAUSE =
			"FROM {h-schema}cal_cntnr_item AS tl JOIN (" + FILTER_QUERY + ") AS fs ON tl.item_id = fs.item_id AND tl.item_defn_id = fs.item_defn_id " +
			"WHERE tl.appt_cal_item_id = :appointmentId ";

	public static final String FIND_TICKET_LINKS_BY_APPOINTMENT = "SELECT tl.* " + COMMON_FROM_CLAUSE +
			"ORDER BY tl.cal_cntnr_item_id DESC";

	public static final String COUNT_TICKET_LINKS_BY_APPOINTMENT = "SELECT COUNT(*) " + COMMON_FROM_CLAUSE;

	/**
	 * The original-only variants append is_original = 'true' after the shared WHERE, so they stay
	 * a subset of the plain templates.
	 */
	public static final String FIND_ORIGINAL_TICKET_LINKS_BY_APPOINTMENT = "SELECT tl.* " + COMMON_FROM_CLAUSE +
			"AND tl.is_original = 'true' " + "ORDER BY tl.cal_cntnr_item_id DESC";

	public static final String COUNT_ORIGINAL_TICKET_LINKS_BY_APPOINTMENT = "SELECT COUNT(*) " + COMMON_FROM_CLAUSE +
			"AND tl.is_original = 'true'";

	@Autowired
	private TicketLinkDao _ticketLinkDao;
	@Autowired
	private BusinessPermissionsSearchQuery _searchQuery;
	@Autowired
	private DataAccessService _dataAccessService;

	public PagedQueryResult<TicketLink> findByAppointment(final Long appointmentId, final ItemPermission itemPermission, final int offset,
			final int limit)
	{
		return findByQueryTemplates(FIND_TICKET_LINKS_BY_APPOINTMENT, COUNT_TICKET_LINKS_BY_APPOINTMENT, appointmentId, itemPermission, offset,
				limit);
	}

	public PagedQueryResult<TicketLink> findOriginalByAppointment(final Long appointmentId, final ItemPermission itemPermission, final int offset, final int limit)
	{
		return findByQueryTemplates(FIND_ORIGINAL_TICKET_LINKS_BY_APPOINTMENT, COUNT_ORIGINAL_TICKET_LINKS_BY_APPOINTMENT, appointmentId, itemPermission, offset, limit);
	}

	private PagedQueryResult<TicketLink> findByQueryTemplates(final String listQueryTemplate, final String countQueryTemplate, final Long appointmentId, final ItemPermission itemPermission, final int offset, final int limit)
	{
		// A null or empty filter means no definition ids or nothing permitted, so the empty result
		// is returned instead of running SQL with a blank subquery.
		final String filterQuery = compileFilterQuery(appointmentId, itemPermission);
		if (StringUtils.isNotEmpty(filterQuery))
		{
			final List<TicketLink> links = findTicketLinksByQuery(listQueryTemplate, appointmentId, filterQuery, offset, limit);
			// Counted separately with the same filter, so the total ignores paging: 25 matches at
			// offset 20, limit 10 give 5 links and a count of 25.
			final Integer count = countTicketLinksByQuery(countQueryTemplate, appointmentId, filterQuery);
			return new PagedQueryResult<>(count, links);
		}
		else
		{
			return new PagedQueryResult<>();
		}
	}
	
	private String compileFilterQuery(final Long appointmentId, final ItemPermission itemPermission)
	{
		// Null signals no linked definitions; the caller turns that into an empty page.
		final List<Long> definitionIds = _ticketLinkDao.findDefinitionIdsByAppointmentId(appointmentId);
		if (CollectionUtils.isNotEmpty(definitionIds))
		{
			return _searchQuery.getCompiledSearchQueryThatSatisfyBusinessConditions(definitionIds, itemPermission);
		}
		else
		{
			return null;
		}
	}

	private List<TicketLink> findTicketLinksByQuery(final String query, final Long appointmentId, final String filterQuery, final int offset, final int limit)
	{
		final QueryExecutionCriteria criteria = new QueryExecutionCriteria(true);
		// Offset is the zero-based first row and limit the row cap for the page.
		criteria.setFirstResult(offset);
		criteria.setMaxQueryResults(limit);
		criteria.addQueryParameter(new QueryParameter("appointmentId", appointmentId));
		final String sqlQuery = setFilterQuery(query, filterQuery);
		return _dataAccessService.executeNativeQueryResultAsList(sqlQuery, criteria, TicketLink.class);
	}

	private Integer countTicketLinksByQuery(final String query, final Long appointmentId, final String filterQuery)
	{
		final QueryExecutionCriteria criteria = new QueryExecutionCriteria(true);
		criteria.addQueryParameter(new QueryParameter("appointmentId", appointmentId));
		final String sqlQuery = setFilterQuery(query, filterQuery);
		final Object count = _dataAccessService.executeNativeQueryWithUniqueResult(sqlQuery, criteria);
		// Going through toString lets any numeric type the driver returns be parsed; a count above
		// Integer.MAX_VALUE throws NumberFormatException.
		return Integer.parseInt(count.toString());
	}

	private String setFilterQuery(final String query, final String filterQuery)
	{
		// Every occurrence is replaced; each template holds the token once, via
		// COMMON_FROM_CLAUSE.
		return query.replace(FILTER_QUERY, filterQuery);
	}
}
