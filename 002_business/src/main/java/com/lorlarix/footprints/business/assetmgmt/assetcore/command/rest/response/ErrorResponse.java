/*
 * Adds no fields, so a reply maps onto the inherited ErrorCode, fault and Result only.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command.rest.response;

public class ErrorResponse extends GenericRestResponse {
}
