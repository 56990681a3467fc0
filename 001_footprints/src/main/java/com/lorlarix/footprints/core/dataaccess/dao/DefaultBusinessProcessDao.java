/*
 * Spring repository bean for BusinessProcess entities, built on the DefaultBaseDao query helpers.
 * List and count queries use named queries. Light projections come through the ForObject variants,
 * and deletion calls the service's hardDelete instead of the inherited remove.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.dataaccess.QueryParameter;
import com.lorlarix.footprints.core.domain.business.BusinessProcess;
import com.lorlarix.footprints.core.domain.business.BusinessProcessLight;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.springframework.stereotype.Repository;

/**
 * Default implementation for {@link BusinessProcessDao} interface.
 * 
 */
@Repository("businessProcessDao")
public class DefaultBusinessProcessDao extends DefaultBaseDao<BusinessProcess> implements BusinessProcessDao {

    public DefaultBusinessProcessDao() {
        super(BusinessProcess.class);
    }

    @Override
    public void delete(BusinessProcess businessProcess) {
        // Rejects null before hardDelete. The inherited remove goes through the service's delete
        // instead.
        Validate.notNull(businessProcess);
        getDataAccessService().hardDelete(businessProcess);
    }

    @Override
    public List<BusinessProcess> findAllBusinessProcesses() {
        // No varargs, so the helper binds an empty parameter list.
        return executeNamedQuery("BusinessProcess.findAll");
    }

    @Override
    public List<BusinessProcess> findBusinessProcesses(int offset, int limit) {
        // Runs the same named query as findAllBusinessProcesses, paged by offset and limit.
        return executeNamedQueryWithLimits("BusinessProcess.findAll", new ArrayList<QueryParameter>(0),
                offset, limit);
    }

    @Override
    public int countBusinessProcesses() {
        // The count comes back as a Long. intValue truncates counts above Integer.MAX_VALUE, and a
        // null result would throw a NullPointerException on unboxing.
        Long count = (Long) executeSingleResultNamedQuery("BusinessProcess.countAll");
        return count.intValue();
    }

    @Override
    public List<BusinessProcessLight> findAllBusinessProcessesLight() {
        // Passes -1 for both offset and limit, leaving paging to the service's handling of those
        // values.
        return executeNamedQueryForObjectWithLimits("BusinessProcessLight.findAll",
                new ArrayList<QueryParameter>(0), -1, -1);
    }

    @Override
    public List<BusinessProcessLight> findBusinessProcessByName(String name) {
        Validate.notEmpty(name);
        // Offset 0 and limit 1 return at most one element despite the List type. Validate.notEmpty
        // rejects both null and the empty string.
        return executeNamedQueryForObjectWithLimits("BusinessProcessLight.findByName",
                Arrays.asList(new QueryParameter("name", name)), 0, 1);
    }
}
