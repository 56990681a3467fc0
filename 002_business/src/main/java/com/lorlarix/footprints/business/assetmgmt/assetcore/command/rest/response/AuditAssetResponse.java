/*
 * Jackson-mapped reply that adds one ObjectId string to the shared ErrorCode, fault and Result
 * fields; null fields are left out when written and unknown JSON keys are skipped when read.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuditAssetResponse extends GenericRestResponse {

    private String _objectId;

    @JsonProperty("ObjectId")
    public String getObjectId() {
        return _objectId;
    }

    @JsonProperty("ObjectId")
    public void setObjectId(String objectId) {
        _objectId = objectId;
    }
}
