package com.lorlarix.footprints.core.systeminformation;

import com.lorlarix.footprints.infrastructure.framework.component.ApplicationService;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;

/**
 * System information service.
 */
@DefaultServiceException(value = "com.lorlarix.footprints.core.systeminformation.SystemInformationServiceException")
public interface SystemInformationService extends ApplicationService {

    /**
     * Get the system information.
     * 
     * @return A system information data.
     * 
     * @throws ApplicationException
     *             SystemInformationServiceError if couldn't get the system
     *             information.
     */
    public SystemInformation getSystemInformation();

}
