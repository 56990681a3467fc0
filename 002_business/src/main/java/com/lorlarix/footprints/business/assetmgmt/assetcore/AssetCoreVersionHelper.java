/*
 * Reports which command-factory variant to use, identified by a factory class name.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore;

import com.lorlarix.footprints.business.assetmgmt.assetcore.command.AsterixCommandFactory;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.PanoramixCommandFactory;

import org.springframework.stereotype.Component;

@Component
public class AssetCoreVersionHelper {

    /**
     * Both constants hold fully qualified factory class names; getAssetCoreServerVersion always
     * returns PANORAMIX_VERSION without contacting any server.
     */
    public static final String ASTERIX_VERSION = AsterixCommandFactory.class.getName();
    public static final String PANORAMIX_VERSION = PanoramixCommandFactory.class.getName();

    public String getAssetCoreServerVersion() {
        return PANORAMIX_VERSION;
    }

}
