/*
 * Command contract with two boolean execute overloads: one takes the agent credentials alone, the
 * other adds the server address, port and integration credentials.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

public interface VerifyLoginCommand extends AssetCoreCommand {

	boolean execute(String agentUsername, String agentPassword);

	boolean execute(String agentUsername, String agentPassword, String serverAddress, String serverPort, String integrationUsername, String integrationPassword);
}
