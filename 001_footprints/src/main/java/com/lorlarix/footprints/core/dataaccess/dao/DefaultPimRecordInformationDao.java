package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.externaldata.PimRecordInformation;

import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * DefaultPimRecordInformationDao class. The look-ups answer null when nothing matches and the
 * first row when several do.
 * 
 */
@Repository
public class DefaultPimRecordInformationDao extends DefaultBaseDao<PimRecordInformation> implements
        PimRecordInformationDao {

    /** Constructor. */
    public DefaultPimRecordInformationDao() {
        super(PimRecordInformation.class);
    }

    @Override
    public PimRecordInformation findByExternalId(String externalId) {
        return first(PimRecordInformation.FIND_BY_EXTERNAL_ID, new QueryParameter("externalId", externalId));
    }

    /**
     * {@inheritDoc} PimRecordInformation stores no type configuration, so the item and its
     * definition decide.
     */
    @Override
    public PimRecordInformation findByInternalId(long itemId, long definitionId, long typeConfigurationId) {
        return first(PimRecordInformation.FIND_BY_INTERNAL_ID, new QueryParameter("internalId", itemId),
                new QueryParameter("itemDefinitionId", definitionId));
    }

    private PimRecordInformation first(String queryName, QueryParameter... parameters) {
        List<PimRecordInformation> found = executeNamedQueryWithLimits(queryName, Arrays.asList(parameters), 0, 1);
        return found.isEmpty() ? null : found.get(0);
    }
}
