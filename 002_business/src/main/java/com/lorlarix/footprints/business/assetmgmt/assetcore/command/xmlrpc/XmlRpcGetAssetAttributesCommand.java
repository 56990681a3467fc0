package com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc;

import com.lorlarix.footprints.business.assetmgmt.assetcore.AssetCoreAgent;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GetAssetAttributesCommand;
import com.lorlarix.footprints.core.domain.business.assetmgmt.ExternalAssetField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Lists the attribute definitions of the device object type.
 */
@Component
@Scope(value=ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class XmlRpcGetAssetAttributesCommand
    extends XmlRpcGenericAssetCoreCommand<List<ExternalAssetField>>
    implements GetAssetAttributesCommand {

    /**
     * The action name for all the outbound xml rpc AssetCore messages.
     */
    public static final String ACTION = "V64DbObjectListAttrs";

    /**
     * The parameter name for the asset type list.
     */
    public static final String PARAMETER_TYPE_NAME = "ObjectTypeName";

    /**
     * The parameter value for the asset of type device.
     */
    public static final String PARAMETER_TYPE_VALUE = "_DB_OBJECTTYPE_DEVICE_";

    /**
     * The response parameter name used to get the assets attributes being
     * recovered.
     */
    public static final String RESULT_NAME = "ObjectAttrs";

    /**
     * The separator for the fields returned in each attribute entry.
     */
    private static final String SEPARATOR = "\u00AC";

    /**
     * The empty value for the field when the value is empty.
     */
    private static final String EMPTY_VALUE = "-";

    /**
     * The position of the name field.
     */
    private static final int NAME_POS = 0;

    /**
     * The position of the column name field.
     */
    private static final int COLUMN_NAME_POS = 1;

    /**
     * The position of the type field.
     */
    private static final int TYPE_POS = 2;

    /**
     * The position of the enum field.
     */
    private static final int ENUM_POS = 3;


// Public methods:

    @Override
    public List<ExternalAssetField> parseResponse(Map responseByTag) {

        Validate.notNull(responseByTag);

        // Fields to return:
        List<ExternalAssetField> fields = new ArrayList<ExternalAssetField>();

        // Parse the result:
        List<String> values = (List<String>)(responseByTag.get(RESULT_NAME));

        // The ObjectAttrs list must be present. Each entry holds up to four separated fields:
        // name, column name, type and enum name.
        for (String value : values) {

            // split treats the separator as a regular expression. It is a single character with no
            // special meaning, so it matches literally. Trailing empty fields are dropped, so a
            // short entry just gives fewer elements.
            String[] attributes = value.split(SEPARATOR);
            int size = attributes.length;

            ExternalAssetField field = new ExternalAssetField();

            // A missing position or the "-" placeholder becomes an empty string, so none of the
            // four fields is ever null. For example, an entry of three fields whose third is "-"
            // gets an empty type and an empty enum name.
            boolean nameReturned = ((size > NAME_POS) && (attributes[NAME_POS] != null) && (false == attributes[NAME_POS].equals(EMPTY_VALUE)));
            if (nameReturned == true) {
                field.setName(attributes[NAME_POS]);
            } else {
                field.setName("");
            }

            boolean columnReturned = ((size > COLUMN_NAME_POS) && (attributes[COLUMN_NAME_POS] != null) && (false == attributes[COLUMN_NAME_POS].equals(EMPTY_VALUE)));
            if (columnReturned == true) {
                field.setColumnName(attributes[COLUMN_NAME_POS]);
            } else {
                field.setColumnName("");
            }

            boolean typeReturned = ((size > TYPE_POS) && (attributes[TYPE_POS] != null) && (false == attributes[TYPE_POS].equals(EMPTY_VALUE)));
            if (typeReturned == true) {
                field.setAttributeType(attributes[TYPE_POS]);
            } else {
                field.setAttributeType("");
            }

            boolean enumReturned = ((size > ENUM_POS) && (attributes[ENUM_POS] != null) && (false == attributes[ENUM_POS].equals(EMPTY_VALUE)));
            if (enumReturned == true) {
                field.setEnumName(attributes[ENUM_POS]);
            } else {
                field.setEnumName("");
            }

            fields.add(field);

        }

        return fields;

    }


    @Override
    public List<ExternalAssetField> execute() {

        // Set parameters:
        Map<String, Object> parametersByName = new HashMap<>();
        parametersByName.put(PARAMETER_TYPE_NAME, PARAMETER_TYPE_VALUE);

        this.setCommonParameters(parametersByName);

        AssetCoreAgent assetCoreAgent = this.getAssetCoreProxyHelper().getProxy();
        assetCoreAgent.performAction(ACTION, parametersByName);

        // Fetch result:
        Map resultsByName = assetCoreAgent.GetMap();

        // Validate the result:
        Integer resultCode = (Integer)resultsByName.get(PARAMETER_RESULT_CODE);
        // The response is parsed only when the result code is 0. Any other code is translated and
        // thrown.
        if (false == resultCode.equals(SUCCESSFUL_RESULT_CODE)) {
            String assetCoreErrorCode = resultCode.toString();
            throw (this.handleException(assetCoreErrorCode));
        }

        return this.parseResponse(resultsByName);


    }


}
