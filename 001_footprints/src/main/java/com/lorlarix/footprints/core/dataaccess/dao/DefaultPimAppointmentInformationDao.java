/*
 * Looks up PimAppointmentInformation rows by external id, internal id or user id. The two id
 * look-ups share the private helper first, which limits a named query to one row. The user look-up
 * returns the whole list.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.externaldata.PimAppointmentInformation;

import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * DefaultPimAppointmentInformationDao class. The look-ups by id answer null when nothing matches
 * and the first row when several do.
 * 
 */
@Repository
public class DefaultPimAppointmentInformationDao extends DefaultBaseDao<PimAppointmentInformation> implements
        PimAppointmentInformationDao {

    /** Constructor. */
    public DefaultPimAppointmentInformationDao() {
        super(PimAppointmentInformation.class);
    }

    @Override
    public PimAppointmentInformation findByExternalId(String externalId) {
        // Binds externalId unchecked, so a null id is passed to the query as is.
        return first(PimAppointmentInformation.FIND_BY_EXTERNAL_ID, new QueryParameter("externalId", externalId));
    }

    @Override
    public PimAppointmentInformation findByInternalId(String internalId) {
        return first(PimAppointmentInformation.FIND_BY_INTERNAL_ID, new QueryParameter("internalId", internalId));
    }

    @Override
    public List<PimAppointmentInformation> findByUserId(long userId) {
        // No limit is applied, so every appointment row of the user comes back.
        return executeNamedQuery(PimAppointmentInformation.FIND_BY_USER_ID, new QueryParameter("userId", userId));
    }

    /**
     * Turns the varargs into a list and requests rows from offset 0 with a limit of 1, so several
     * matching rows cause no error. Which row wins is set by the named query's ordering.
     */
    private PimAppointmentInformation first(String queryName, QueryParameter... parameters) {
        List<PimAppointmentInformation> found = executeNamedQueryWithLimits(queryName, Arrays.asList(parameters), 0, 1);
        return found.isEmpty() ? null : found.get(0);
    }
}
