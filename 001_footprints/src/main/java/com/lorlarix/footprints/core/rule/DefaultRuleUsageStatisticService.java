/*
 * Keeps hits not yet written in a map from definition uuid to counter, so recording hits does not
 * touch the database. flush moves those counters into RuleUsageStatistic rows through
 * DataAccessService, reading each existing row and persisting it with the added count. The read
 * methods query the table only and leave out hits not yet flushed, and deleteRuleUsageStatistic
 * drops both the pending count and the row.
 */
package com.lorlarix.footprints.core.rule;

import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.collections4.CollectionUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Counts rule hits. setRuleUsageStatistic adds hits in memory; flush writes them to the table, each
 * rule's count growing by its hits and its last hit set to the time of the flush.
 */
@Service("ruleUsageStatisticService")
public class DefaultRuleUsageStatisticService implements RuleUsageStatisticService {

	@Autowired
	private DataAccessService _dataAccessService;

	/**
	 * ConcurrentHashMap makes compute in setRuleUsageStatistic and remove in flush atomic per key,
	 * so hits added during a flush land either in the removed counter or in a new one and are not
	 * lost.
	 */
	private final Map<String, AtomicInteger> _pendingHits = new ConcurrentHashMap<String, AtomicInteger>();

	@Override
	public RuleUsageStatistic getRuleUsageStatistic(String definitionUuid) {
		List<RuleUsageStatistic> found = _dataAccessService.executeNamedQuery(RuleUsageStatistic.NAMED_QUERY_FIND_BY_DEFINITION_UUID,
				criteria("definitionUuid", definitionUuid));
		// Takes the first row when the query returns several, and null when it returns none.
		return found.isEmpty() ? null : found.get(0);
	}

	@Override
	public List<RuleUsageStatistic> getRuleUsageStatistic(Set<String> definitionUuids) {
		// A null or empty set gives an empty list without a query.
		if (CollectionUtils.isEmpty(definitionUuids)) {
			return new ArrayList<RuleUsageStatistic>();
		}
		return _dataAccessService.executeNamedQuery(RuleUsageStatistic.NAMED_QUERY_FIND_BY_DEFINITION_UUIDS,
				criteria("definitionUuids", new ArrayList<String>(definitionUuids)));
	}

	/**
	 * Adds the hits to those not yet flushed, and gives the rule's hits not yet flushed.
	 */
	@Override
	public RuleUsageStatistic setRuleUsageStatistic(String definitionUuid, Integer hitCount) {
		// A null hit count adds 0 but still creates an entry, which flush then skips.
		int delta = hitCount == null ? 0 : hitCount;
		// A one-element array carries the new total out of the lambda, which cannot assign a local
		// variable.
		int[] pending = new int[1];
		_pendingHits.compute(definitionUuid, (key, hits) -> {
			AtomicInteger counter = hits == null ? new AtomicInteger() : hits;
			pending[0] = counter.addAndGet(delta);
			return counter;
		});
		RuleUsageStatistic statistic = new RuleUsageStatistic(definitionUuid);
		// The returned statistic is new, not persisted, and holds only the pending total: adding 3
		// then 2 returns 3 and then 5.
		statistic.addHitCount(pending[0]);
		return statistic;
	}

	@Override
	public RuleUsageStatistic deleteRuleUsageStatistic(String definitionUuid) {
		_pendingHits.remove(definitionUuid);
		RuleUsageStatistic statistic = getRuleUsageStatistic(definitionUuid);
		if (statistic != null) {
			_dataAccessService.hardDelete(statistic);
		}
		return statistic;
	}

	@Override
	public void flush() {
		DateTime now = new DateTime(DateTimeZone.UTC);
		// Iterates a copy of the keys so entries can be removed inside the loop; all rows written
		// in one flush get the same UTC timestamp.
		for (String definitionUuid : new ArrayList<String>(_pendingHits.keySet())) {
			AtomicInteger hits = _pendingHits.remove(definitionUuid);
			// A counter at zero, for example from a null hit count, is removed without writing a
			// row.
			if (hits == null || hits.get() == 0) {
				continue;
			}
			RuleUsageStatistic statistic = getRuleUsageStatistic(definitionUuid);
			if (statistic == null) {
				statistic = new RuleUsageStatistic(definitionUuid);
			}
			statistic.addHitCount(hits.get());
			statistic.setLastHitTimestamp(now);
			_dataAccessService.persist(statistic);
		}
	}

	@Override
	public List<RuleUsageStatistic> getRuleUsageStatistics(long itemVersionId) {
		return _dataAccessService.executeNamedQuery(RuleUsageStatistic.NAMED_QUERY_FIND_BY_ITEM_VERSION_ID, criteria("itemVersionId", itemVersionId));
	}

	private static QueryExecutionCriteria criteria(String name, Object value) {
		QueryExecutionCriteria criteria = QueryExecutionCriteria.createQueryExecutionCriteriaWithoutLimit();
		criteria.addQueryParameter(name, value);
		return criteria;
	}
}
