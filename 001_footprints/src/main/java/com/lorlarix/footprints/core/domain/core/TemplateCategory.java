package com.lorlarix.footprints.core.domain.core;

/**
 * Category part of a template's key (see {@link TemplateSpecification}).
 */
public enum TemplateCategory {
}
