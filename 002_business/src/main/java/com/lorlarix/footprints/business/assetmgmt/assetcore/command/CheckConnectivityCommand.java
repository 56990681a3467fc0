/*
 * Tests a connection using a server address, port and integration account passed as arguments, and
 * answers with a boolean.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

public interface CheckConnectivityCommand extends AssetCoreCommand {

	boolean execute(String serverAddress, String serverPort, String integrationUsername, String integrationPassword);
}
