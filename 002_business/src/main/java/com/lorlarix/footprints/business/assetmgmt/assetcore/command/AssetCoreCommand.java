package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

/**
 * Marker of the commands sent to the Asset Core server, whatever the transport.
 */
public interface AssetCoreCommand {
}
