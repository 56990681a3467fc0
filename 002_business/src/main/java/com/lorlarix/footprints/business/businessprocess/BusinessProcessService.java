/*
 * Looks up a BusinessProcess by its Long id.
 */
package com.lorlarix.footprints.business.businessprocess;

import com.lorlarix.footprints.core.domain.business.BusinessProcess;

public interface BusinessProcessService {

	BusinessProcess getBusinessProcess(Long id);

}
