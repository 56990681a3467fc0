package com.lorlarix.footprints.core.rule.operation.action;

/**
 *  Service to call UrlGenerationService
 */
public interface UrlGenerationServiceWrapper {
  
  /**
   * Get the url configured for link to Footprints
   * @param portalName portal name
   * @return the configured url for link to Footprints
   */
  String getBaseURL(String portalName);

  /**
   * Get the url to access record
   * @param pid pid of the record
   * @param viewId viewId
   * @param operationType the type of operation
   * @return the url used to access the record
   */
  String getRecordURL(long pid, Long viewId, UrlRecordOperationType operationType);

}
