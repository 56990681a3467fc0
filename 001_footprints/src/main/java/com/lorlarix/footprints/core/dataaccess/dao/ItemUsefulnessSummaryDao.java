/*
 * Persists usefulness summaries and fetches one entry for each pair of definition id and item id.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.core.ItemUsefulnessSummary;

public interface ItemUsefulnessSummaryDao extends BaseDao<ItemUsefulnessSummary> {

	ItemUsefulnessSummary getUsefulnessSummaryEntry(long definitionId, long itemId);

}
