package com.lorlarix.footprints.business.assetmgmt.assetcore.command.xmlrpc;

import com.lorlarix.footprints.business.assetmgmt.assetcore.AssetCoreAgent;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.AssetInformationXmlParser;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.AssetSummaryType;
import com.lorlarix.footprints.business.assetmgmt.assetcore.command.GetAdvancedActionDeploymentHistoryCommand;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetActionHistory;
import com.lorlarix.footprints.core.domain.business.assetmgmt.AssetInformation;
import com.lorlarix.footprints.infrastructure.utility.common.DateTimeZoneUtils;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.joda.time.DateTime;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Fetches one page of the advanced-action deployment history for a device. The offset and count
 * pick the page, and the sort attribute and order rank the entries.
 */
@Component
@Scope(value=ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class XmlRpcGetAdvActionDeplHistoryCommand
    extends XmlRpcGenericAssetCoreCommand<List<? extends AssetInformation>>
    implements GetAdvancedActionDeploymentHistoryCommand {

    /**
     * The method name for all the outbound xml rpc AssetCore messages.
     */
    public static final String ACTION = "V64DbGetOpRuleDeploymentHistory";

    /**
     * The parameter name for the device id.
     */
    private static final String PARAMETER_DEVICE_ID = "DeviceID";

    /**
     * The parameter name used to list the attributes needed to include in the requested report.
     */
    private static final String PARAMETER_SORT_ATTR = "SortAttr";

    /**
     * The parameter name used to set the order in which the entries should be put into the report.
     */
    private static final String PARAMETER_SORT_ORDER = "SortOrder";

    /**
     * The parameter name used to set the offset of the entries to return (Pages)
     */
    private static final String PARAMETER_OFFSET = "Offset";

    /**
     * The parameter name used to set the count of the entries to return.
     */
    private static final String PARAMETER_COUNT = "Count";

    /**
     * The response parameter name used to get the assets list with the inventory
     * details for.
     */
    public static final String RESULT_NAME = "Result";


// Public methods:

    @Override
    public List<? extends AssetInformation> parseResponse(Map responseByTag) {

        Validate.notNull(responseByTag);

        // Parse the result:
        String xmlResult = (String)(responseByTag.get(RESULT_NAME));
        Validate.notNull(xmlResult);

        // Every parsed entry is cast to AssetActionHistory below, so this summary type must yield
        // that class.
        AssetInformationXmlParser parser = new AssetInformationXmlParser(AssetSummaryType.ACTION_HISTORY_INVENTORY);
        List<AssetInformation> result = parser.parseResponse(xmlResult);

        // Transform the date to milliseconds:
        for (AssetInformation asset : result) {

            AssetActionHistory assetHistory = (AssetActionHistory)asset;

            // Rewrites the last status update from DATE_FORMAT text, parsed with the UTC zone,
            // into epoch milliseconds as a decimal string. For example, "1970-01-01T00:00:10+0000"
            // becomes "10000".
            String oldDate = assetHistory.getDbAttrLaststatusupdate();
            String newDate = "";

            try {

                DateTime dateTime = DateTimeZoneUtils.parseDateTimeString(DATE_FORMAT, oldDate, DateTimeZoneUtils.getUtcTimeZone());
                newDate = Long.toString(dateTime.getMillis());

            } catch (IllegalArgumentException | ParseException exception) {
                // A date that cannot be parsed becomes an empty string for that entry only. The
                // rest of the response is still returned.
                newDate = "";
            }

            assetHistory.setDbAttrLaststatusupdate(newDate);

        }

        return result;

    }


    /**
     * All five arguments are required. The response is parsed only after AssetCore reports
     * success.
     */
    @Override
    public List<? extends AssetInformation> execute(Integer deviceId, String sortAttr, String sortOrder, Integer offset, Integer count) {

        Validate.notNull(deviceId);
        Validate.notNull(sortAttr);
        Validate.notNull(sortOrder);
        Validate.notNull(offset);
        Validate.notNull(count);

        // Set parameters:
        Map<String, Object> parametersByName = new HashMap<>();
        parametersByName.put(PARAMETER_DEVICE_ID, deviceId);
        parametersByName.put(PARAMETER_SORT_ATTR, sortAttr);
        parametersByName.put(PARAMETER_SORT_ORDER, sortOrder);
        parametersByName.put(PARAMETER_OFFSET, offset);
        parametersByName.put(PARAMETER_COUNT, count);

        this.setCommonParameters(parametersByName);

        AssetCoreAgent assetCoreAgent = this.getAssetCoreProxyHelper().getProxy();
        assetCoreAgent.performAction(ACTION, parametersByName);

        // Fetch result:
        Map result = assetCoreAgent.GetMap();

        // Validate the result:
        Integer resultCode = (Integer)result.get(PARAMETER_RESULT_CODE);
        if (false == resultCode.equals(SUCCESSFUL_RESULT_CODE)) {
            String assetCoreErrorCode = resultCode.toString();
            throw (this.handleException(assetCoreErrorCode));
        }

        return this.parseResponse(result);

    }

}
