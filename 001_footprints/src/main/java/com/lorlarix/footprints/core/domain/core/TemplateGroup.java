package com.lorlarix.footprints.core.domain.core;

/**
 * Group part of a template's key (see {@link TemplateSpecification}).
 */
public enum TemplateGroup {
}
