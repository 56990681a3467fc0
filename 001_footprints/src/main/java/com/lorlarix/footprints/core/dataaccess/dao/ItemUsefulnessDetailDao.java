/*
 * Persists item usefulness detail entries using only the base DAO operations.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.core.ItemUsefulnessDetail;

public interface ItemUsefulnessDetailDao extends BaseDao<ItemUsefulnessDetail> {

}
