package com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc;

import com.lorlarix.footprints.business.assetmgmt.assetcore.AssetCoreAgent;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GetAssetAttributesValuesCommand;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ExternalAssetField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Reads the current attribute values of one device.
 */
@Component
@Scope(value=ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class XmlRpcGetAssetAttributesValuesCommand
    extends XmlRpcGenericAssetCoreCommand<List<ExternalAssetField>>
    implements GetAssetAttributesValuesCommand {

    /**
     * The action name for all the outbound xml rpc AssetCore messages.
     */
    public static final String ACTION = "V64DbObjectGetAttrs";

    /**
     * The parameter name for the asset type list.
     */
    public static final String PARAMETER_TYPE_NAME = "ObjectTypeName";

    /**
     * The parameter value for the asset of type device.
     */
    public static final String PARAMETER_TYPE_VALUE = "_DB_OBJECTTYPE_DEVICE_";

    /**
     * The parameter name for the device identifier.
     */
    public static final String PARAMETER_DEVICE_ID = "ObjectId";

    /**
     * The response parameter name used to get the assets attributes with the value
     * being recovered.
     */
    public static final String RESULT_NAME = "Values";


// Public methods:

    @Override
    public List<ExternalAssetField> parseResponse(Map responseByTag) {

        Validate.notNull(responseByTag);

        // Fields to return:
        List<ExternalAssetField> fields = new ArrayList<ExternalAssetField>();

        // Parse the result:
        List<Map<String, String>> values = (List<Map<String, String>>)(responseByTag.get(RESULT_NAME));

        // The attributes are taken from the first returned entry.
        Map<String, String> attributesByName = values.get(0);
        // Only the first entry of Values is used and any further entries are ignored. The response
        // must hold at least one entry. The fields come out in the iteration order of the returned
        // map.
        Iterator<Map.Entry<String, String>> it = attributesByName.entrySet().iterator();

        while (it.hasNext()) {

            Map.Entry<String, String> e = it.next();
            ExternalAssetField field = new ExternalAssetField();

            // Only the name and value are filled in. Column name, type and enum name keep the
            // defaults of ExternalAssetField.
            field.setName(e.getKey().toString());
            field.setValue(e.getValue());
            fields.add(field);

        }

        return fields;

    }


    @Override
    public List<ExternalAssetField> execute(Integer deviceId) {

        // The device id is required. The response is parsed only after a result code of 0.
        Validate.notNull(deviceId);

        // Set parameters:
        Map<String, Object> parametersByName = new HashMap<>();
        parametersByName.put(PARAMETER_TYPE_NAME, PARAMETER_TYPE_VALUE);
        parametersByName.put(PARAMETER_DEVICE_ID, deviceId);

        this.setCommonParameters(parametersByName);

        AssetCoreAgent assetCoreAgent = this.getAssetCoreProxyHelper().getProxy();
        assetCoreAgent.performAction(ACTION, parametersByName);

        // Fetch result:
        Map resultsByName = assetCoreAgent.GetMap();

        // Validate the result:
        Integer resultCode = (Integer)resultsByName.get(PARAMETER_RESULT_CODE);
        if (false == resultCode.equals(SUCCESSFUL_RESULT_CODE)) {
            String assetCoreErrorCode = resultCode.toString();
            throw (this.handleException(assetCoreErrorCode));
        }

        return this.parseResponse(resultsByName);


    }


}
