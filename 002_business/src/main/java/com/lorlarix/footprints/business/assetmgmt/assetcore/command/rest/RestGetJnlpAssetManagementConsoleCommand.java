/*
 * Requests the JNLP file for a device, sending the action value as ctx and the request context as
 * rctx, and returns the file content in a BcmConsoleResponse. Error codes in the reply, and
 * failures while calling, become an AssetManagementException.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest;

import com.lorlarix.footprints.business.assetmgmt.AssetManagementAction;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GetAssetManagementConsoleCommand;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response.GetJnlpFileResponse;
import com.lorlarix.footprints.core.domain.business.assetmgmt.BcmConsoleResponse;
import com.lorlarix.footprints.core.domain.business.assetmgmt.GetAssetManagementConsoleResponse;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Optional;

import org.apache.commons.lang3.Validate;
import org.apache.cxf.jaxrs.client.WebClient;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * REST Implementation of the command which provides access to asset management
 * tools through via JNLP.
 */
@Component
@Scope("prototype")
public class RestGetJnlpAssetManagementConsoleCommand extends RestGenericAssetCoreCommand implements GetAssetManagementConsoleCommand {

	private static final String SERVICE_PATH = "device/{deviceId}/jnlp";

	@Override
	public GetAssetManagementConsoleResponse execute(AssetManagementAction command, Integer deviceId, String requestContext, String operatingSystem) {

		Validate.notNull(command);
		Validate.notNull(deviceId);
		// The operating system plays no part in the JNLP request.
		NopUtils.unused(operatingSystem);

		WebClient client = getRestClient();
		client.path(SERVICE_PATH, deviceId);
		// The server receives the action's value string.
		client.query("ctx", command.getValue());

		// A null request context is sent as an empty rctx value, so the parameter is always
		// present.
		requestContext = Optional.ofNullable(requestContext).orElse("");
		client.query("rctx", requestContext);

		try {
			GetJnlpFileResponse jnlpFileResponse = client.get(GetJnlpFileResponse.class);
			// A thrown error goes to the catch below, which passes an AssetManagementException
			// through unchanged.
			checkAndHandlePossibleResponseError(jnlpFileResponse);
			GetAssetManagementConsoleResponse consoleResponse = new BcmConsoleResponse();
			consoleResponse.setJnlpFileContent(jnlpFileResponse.getJnlpFile());
			return consoleResponse;
		} catch (Throwable exception) {
			handleInvokationException(client, exception);
		}
		return null;
	}

}
