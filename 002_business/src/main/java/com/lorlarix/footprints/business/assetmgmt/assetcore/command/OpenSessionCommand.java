/*
 * Command contract in the AssetCoreCommand family that maps an OpenSessionRequest to an
 * OpenSessionResponse through its single execute method.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

import com.lorlarix.footprints.core.domain.business.assetmgmt.OpenSessionRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.OpenSessionResponse;

public interface OpenSessionCommand extends AssetCoreCommand {

	OpenSessionResponse execute(OpenSessionRequest openSessionRequest);
}
