/*
 * Reply holding a lowercase keys array of RegistryKey records next to the shared fields; the key
 * is keys, not Values as in the event and process replies.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonPropertyOrder({"keys"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetWindowsRegistryKeysResponse extends GenericRestResponse {

    // Empty list by default; setKeys replaces it wholesale.
    @JsonProperty("keys")
    private List<RegistryKey> _keys = new ArrayList<RegistryKey>();

    @JsonProperty("keys")
    public List<RegistryKey> getKeys() {
        return _keys;
    }

    @JsonProperty("keys")
    public void setKeys(List<RegistryKey> keys) {
        this._keys = keys;
    }

}
