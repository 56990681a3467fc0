/*
 * Reply wrapping one nested session object, mapped to this package's Session type, alongside the
 * shared ErrorCode, fault and Result; the session stays null if the JSON has none.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"session"})
public class OpenSessionResponse extends GenericRestResponse {

    @JsonProperty("session")
    private Session _session;

    @JsonProperty("session")
    public Session getSession() {
        return _session;
    }

    @JsonProperty("session")
    public void setSession(Session session) {
        _session = session;
    }


}
