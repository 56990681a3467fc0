/*
 * Member-less abstract base that both the advanced action and folder classes extend.
 */
package com.lorlarix.footprints.core.domain.business.assetmgmt;

public abstract class AdvancedActionsAttribute extends DeviceGroup
{
    private static final long serialVersionUID = 3815043516715988770L;
}
