/*
 * Asks the asset service to audit one device by posting an empty body to its audit path, then
 * reports whether the reply names that same device. Error codes in the reply, and any failure
 * while calling, end as an AssetManagementException through the inherited helpers.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest;

import com.lorlarix.footprints.business.assetmgmt.assetcore.command.AuditAssetCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response.AuditAssetResponse;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import org.apache.commons.lang3.Validate;
import org.apache.cxf.jaxrs.client.WebClient;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * REST implementation of the command which audits the current state of an
 * asset.
 */
@Component
@Scope("prototype")
public class RestAuditAssetCommand extends RestGenericAssetCoreCommand implements AuditAssetCommand {

    private static final String SERVICE_PATH = "device/{deviceId}/audit";

    @Override
    public boolean execute(Integer deviceId, String requestContext) {
        NopUtils.unused(requestContext);

        Validate.notNull(deviceId);

        WebClient client = getRestClient();
        // The device id fills the {deviceId} placeholder, so device 42 gives device/42/audit.
        client.path(SERVICE_PATH, deviceId);
        try {
            AuditAssetResponse auditAssetResponse = client.invoke("POST", (Object) null, AuditAssetResponse.class);
            // An exception thrown here lands in the catch below, which rethrows an
            // AssetManagementException unchanged.
            checkAndHandlePossibleResponseError(auditAssetResponse);
            // True only when the returned object id matches ignoring case: device 42 with object
            // id "42" is true, and a null object id is false.
            return deviceId.toString().equalsIgnoreCase(auditAssetResponse.getObjectId());
        } catch (Throwable exception) {
            handleInvokationException(client, exception);
        }
        return false;
    }

}
