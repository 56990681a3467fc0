/*
 * Audits one device under a request context text and answers with a boolean.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

public interface AuditAssetCommand extends AssetCoreCommand {

	boolean execute(Integer deviceId, String requestContext);
}
