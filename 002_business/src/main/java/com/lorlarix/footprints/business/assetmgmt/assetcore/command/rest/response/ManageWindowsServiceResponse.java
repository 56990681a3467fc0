/*
 * Adds no fields, so a reply maps onto the inherited ErrorCode, fault and Result only.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ManageWindowsServiceResponse extends GenericRestResponse {

}
