/*
 * Adds a JNLPFile string to the shared response fields; the key is bound only on the getter and
 * setter, which Jackson links to the private field through the accessor names.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetJnlpFileResponse extends GenericRestResponse {

    private String _jnlpFile;

    @JsonProperty("JNLPFile")
    public String getJnlpFile() {
        return _jnlpFile;
    }

    @JsonProperty("JNLPFile")
    public void setJnlpFile(String jnlpFile) {
        _jnlpFile = jnlpFile;
    }
}
