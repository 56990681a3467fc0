/*
 * Spring repository named itemUsefulnessDetailDao for ItemUsefulnessDetail entities; all of its
 * behaviour comes from DefaultBaseDao, which the constructor sets up with the entity class.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.core.ItemUsefulnessDetail;

import org.springframework.stereotype.Repository;

/**
 * Default implementation of {@link ItemUsefulnessDetailDao}.
 */
@Repository("itemUsefulnessDetailDao")
public class DefaultItemUsefulnessDetailDao extends DefaultBaseDao<ItemUsefulnessDetail> implements ItemUsefulnessDetailDao {

    public DefaultItemUsefulnessDetailDao() {
        super(ItemUsefulnessDetail.class);
    }
}
