package com.lorlarix.footprints.core.domain.business.assetmgmt;

/**
 * The console as the asset management server gives it.
 */
public class BcmConsoleResponse extends GetAssetManagementConsoleResponse {

}
