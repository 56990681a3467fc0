/*
 * Data access for business processes: full and paged listings with a count for paging, lighter
 * BusinessProcessLight views of all processes or of those matching a name, and a delete alongside
 * BaseDao's remove.
 */
package com.lorlarix.footprints.core.dataaccess.dao;

import com.lorlarix.footprints.core.domain.business.BusinessProcess;
import com.lorlarix.footprints.core.domain.business.BusinessProcessLight;

import java.util.List;

public interface BusinessProcessDao extends BaseDao<BusinessProcess> {
    void delete(BusinessProcess businessProcess);

    List<BusinessProcess> findAllBusinessProcesses();

    List<BusinessProcess> findBusinessProcesses(int firstResult, int maxResults);

    int countBusinessProcesses();

    List<BusinessProcessLight> findAllBusinessProcessesLight();

    List<BusinessProcessLight> findBusinessProcessByName(String bpName);
}
