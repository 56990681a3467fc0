package com.lorlarix.footprints.business.assetmgmt.assetcore;

import com.lorlarix.footprints.business.assetmgmt.AssetManagementServiceErrorCode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.reflect.FieldUtils;

/**
 * Matches the error codes of the asset management agent to the homologous asset management service error codes used in footprints.
 *
 */
public final class AssetCoreErrorMatcher {

    /**
     * Filled once by the static initializer and only read afterwards; keys are the BCM codes of
     * the annotated constants.
     */
    private static Map<String, AssetManagementServiceErrorCode> _AssetCodeServiceErrorCodesByCode = new HashMap<String, AssetManagementServiceErrorCode>();
    /**
     * These codes map to the generic advanced-action error regardless of any entry for them in the
     * map.
     */
    private static final List<String> ADVANCED_ACTIONS_ASSET_CORE_ERROR_CODES = new ArrayList<String>(Arrays.asList("16051",
            "16052", "16053", "16054", "16055", "16056", "16057", "16058", "16059"));

    static {
        buildAssetCoreServiceErrorCodes();
    }

    private AssetCoreErrorMatcher() {
        super();
    }



    /**
     * Gets the homologous asset management service error code used in footprints by an asset core error code.
     */
    public static AssetManagementServiceErrorCode getAssetManagementErrorCode(String assetCoreErrorCode) {
        // Checked before the map, so a map entry for one of these codes is never returned.
        if (ADVANCED_ACTIONS_ASSET_CORE_ERROR_CODES.contains(assetCoreErrorCode)){
            return AssetManagementServiceErrorCode.DEFAULT_ADVANCED_ACTION_ERROR;
        }
        AssetManagementServiceErrorCode assetCoreServiceErrorCode = _AssetCodeServiceErrorCodesByCode.get(assetCoreErrorCode);
        if (assetCoreServiceErrorCode == null) {
            // Any code without an entry falls back to the generic integration error rather than
            // null.
            return AssetManagementServiceErrorCode.BCM_INTEGRATION_ERROR;
        }
        return assetCoreServiceErrorCode;
    }

    /**
     * Builds map of asset management service error code identified by its asset core code.
     */
    private static void buildAssetCoreServiceErrorCodes() {
        Class clazz = AssetManagementServiceErrorCode.class;

        Field[] fields = clazz.getDeclaredFields();

        for (Field field : fields) {
            // Only annotated declared fields are read. Each must be static and of this type, or
            // class initialisation fails; only IllegalAccessException is skipped.
            if (field.getAnnotations().length > 0) {
                try {
                    AssetManagementServiceErrorCode fieldValue = (AssetManagementServiceErrorCode) FieldUtils
                            .readStaticField(field);

                    // If two constants share a BCM code, the one read later replaces the earlier,
                    // and getDeclaredFields gives no guaranteed order.
                    _AssetCodeServiceErrorCodesByCode.put(fieldValue.getBcmErrorCode(), fieldValue);
                } catch (IllegalAccessException ex) {
                    // inaccessible fields are skipped
                }
            }
        }
    }

}
