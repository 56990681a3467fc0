/*
 * Hands out the single injected SOAP port after pointing its endpoint address at the currently
 * configured server; the address is rebuilt from stored settings on every call.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore;

import com.lorlarix.footprints.business.assetmgmt.AssetManagementAdministrationService;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.soap.Soap;
import com.lorlarix.footprints.core.domain.business.settings.AssetCoreServerInfo;

import javax.xml.ws.BindingProvider;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AssetCoreSoapPortHelper {

    @Autowired
    private AssetManagementAdministrationService _assetManagementAdministrationService;
    /**
     * Optional injection: this field stays null when no Soap bean is defined.
     */
    @Autowired(required = false)
    private Soap _assetCoreService;

    public synchronized Soap getSoapPort() {
        final AssetCoreServerInfo configInfo = _assetManagementAdministrationService.getAssetCoreServerConfiguration();

        String host = "http://" + configInfo.getServerName()
                + ":" + configInfo.getWsdlPortNumber()
                + "/AssetCoreService/services/Soap";
        BindingProvider bp = (BindingProvider) _assetCoreService;
        bp.getRequestContext().put("javax.xml.ws.service.endpoint.address", host);
        return _assetCoreService;
    }

}
