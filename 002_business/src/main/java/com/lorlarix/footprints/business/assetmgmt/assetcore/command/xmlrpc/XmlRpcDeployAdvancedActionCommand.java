/*
 * Sends a deploy request for one advanced action to a list of devices through the AssetCore agent,
 * with one performAction call per device. Each request carries the action id, device id and
 * request context plus the common parameters from the base class, and the first result code other
 * than zero becomes an AssetManagementException through handleException. Nothing besides the
 * result code is read from the response.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc;

import com.lorlarix.footprints.business.assetmgmt.assetcore.AssetCoreAgent;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.DeployAdvancedActionCommand;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope(value=ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class XmlRpcDeployAdvancedActionCommand
    extends XmlRpcGenericAssetCoreCommand<Void>
    implements DeployAdvancedActionCommand {

    public static final String ACTION = "V64DbDeployOpRule";
    public static final String PARAMETER_ADVANCED_ACTION_ID = "OpRuleID";
    public static final String PARAMETER_DEVICE_ID = "DeviceID";
    public static final String PARAMETER_REQUEST_CONTEXT = "RequestContext";


    @Override
    public Void parseResponse(Map responseByTag) {
        NopUtils.unused(responseByTag);
        // Returns null because execute checks only the result code and never calls this method.
        return (null);
    }


    @Override
    public void execute(Integer advancedActionId, List<Integer> deviceIds, String requestContext) {

        Validate.notNull(advancedActionId);
        Validate.notNull(deviceIds);
        Validate.notNull(requestContext);

        // One independent message is sent per device.
        Map<String, Object> parametersByName = new HashMap<>();
        // The same map is reused for every device, and each put replaces the earlier value, so
        // only DeviceID differs between messages. With an empty deviceIds list no request is sent.
        // If device 2 of [1, 2, 3] fails, device 1 has already been deployed and device 3 is never
        // sent.
        for (Integer deviceId: deviceIds) {
            parametersByName.put(PARAMETER_ADVANCED_ACTION_ID, advancedActionId);
            parametersByName.put(PARAMETER_DEVICE_ID, deviceId);
            parametersByName.put(PARAMETER_REQUEST_CONTEXT, requestContext);
            this.setCommonParameters(parametersByName);

            AssetCoreAgent assetCoreAgent = this.getAssetCoreProxyHelper().getProxy();
            assetCoreAgent.performAction(ACTION, parametersByName);
            Map result = assetCoreAgent.GetMap();

            Integer resultCode = (Integer) result.get(PARAMETER_RESULT_CODE);
            if (false == resultCode.equals(SUCCESSFUL_RESULT_CODE)) {
                String assetCoreErrorCode = resultCode.toString();
                throw (this.handleException(assetCoreErrorCode));
            }

        }

    }
}
