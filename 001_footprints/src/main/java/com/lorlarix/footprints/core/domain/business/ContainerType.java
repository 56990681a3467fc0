package com.lorlarix.footprints.core.domain.business;

/**
 * Enum containing the types of <code>Container</code>s.
 */
public enum ContainerType {
    /**
     * Indicates that the <code>Container</code> is a workspace.
     */
    WORKSPACE,
    /**
     * Indicates that the <code>Container</code> is an address book.
     */
    ADDRESS_BOOK,
    /**
     * Indicates that the <code>Container</code> is a configuration management database
     */
    CMDB,
    /**
     * Indicates that the <code>Container</code> is a service portfolio
     */
    SERVICE_PORTFOLIO,
    /**
     * Indicates that the <code>Container</code> is a knowledge base
     */
    KNOWLEDGE_BASE
}
