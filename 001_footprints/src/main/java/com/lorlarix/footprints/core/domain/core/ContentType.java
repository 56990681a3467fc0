package com.lorlarix.footprints.core.domain.core;

/**
 * Provides content type definitions.
 */
public enum ContentType {
  
  /**
   * Only two kinds exist: plain text and HTML.
   */
  PLAINTEXT,
  HTML;
}
