package com.lorlarix.footprints.core.dataaccess.dynamicitem;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Core error codes.
 */
public final class AggregateDynamicItemErrorCode extends ErrorCode {

    /**
     * Serial version ID.
     */
    private static final long serialVersionUID = -8214728570320563250L;

    /**
     * Private constructor to enforce usage of constants.
     */
    private AggregateDynamicItemErrorCode() {
    }

    /**
     * Param {0} was not loaded due to dependency filter configuration.
     */
    @ErrorCodeValue(code = "Core.AggregateDynamicItem.001",
            defaultMessage = "Param {0} was not loaded due to dependency filter configuration.")
    public static final AggregateDynamicItemErrorCode PARAM_NOT_LOADED = new AggregateDynamicItemErrorCode();

    /**
     * Source data is not set for the Rule Trigger {0}.
     */
    @ErrorCodeValue(code = "Core.AggregateDynamicItem.002",
            defaultMessage = "Source data is not set for the Rule Trigger {0}.")
    public static final AggregateDynamicItemErrorCode SOURCE_DATA_NOT_SET = new AggregateDynamicItemErrorCode();

    /**
     * Param {0} could not be set and won't be updated due to dependency filter configuration.
     */
    @ErrorCodeValue(code = "Core.AggregateDynamicItem.003",
            defaultMessage = "Param {0} could not be set and won't be updated due to dependency filter configuration.")
    public static final AggregateDynamicItemErrorCode PARAM_COULD_NOT_BE_SET = new AggregateDynamicItemErrorCode();
}
