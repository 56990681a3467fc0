package com.lorlarix.footprints.infrastructure.deployment.application;

import com.lorlarix.footprints.infrastructure.deployment.common.DeploymentConstants;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentConfiguration;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentManagerImpl;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Runs the deployment engine: DeploymentLauncher &lt;configuration file&gt;. The file is a properties
 * file, or, when its name ends in ".xml", a DeploymentConfiguration XML of
 * &lt;param key="..."&gt;value&lt;/param&gt; elements. With backup_restore_flow_file the commandsflow named
 * by "flow" (default normalflow) of that pack file runs once; otherwise version_update_file is
 * upgraded from the current version to its head with that flow.
 */
public final class DeploymentLauncher {

    private DeploymentLauncher() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: DeploymentLauncher <configuration .properties or .xml file>");
            System.exit(2);
        }
        DeploymentConfiguration config = new DeploymentConfiguration();
        if (args[0].endsWith(".xml")) {
            config.loadPropertiesFromXML(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        } else {
            config.loadPropertiesFromFile(args[0]);
        }
        String flowId = config.getOrDefault(DeploymentConstants.PARAM_FLOW, DeploymentConstants.FLOW_DEFAULT);
        DeploymentManagerImpl manager = new DeploymentManagerImpl(config);
        try {
            if (config.containsKey(DeploymentConstants.BACKUP_RESTORE_FLOW_FILE)) {
                manager.runFlow(config.get(DeploymentConstants.BACKUP_RESTORE_FLOW_FILE), flowId);
            } else {
                manager.upgradeToHead(flowId);
            }
        } finally {
            manager.close();
        }
    }
}
