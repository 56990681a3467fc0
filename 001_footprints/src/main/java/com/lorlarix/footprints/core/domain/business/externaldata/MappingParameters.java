package com.lorlarix.footprints.core.domain.business.externaldata;

/**
 * Interface marker for every type of connection parameters.
 *
 */
public interface MappingParameters
{

}
