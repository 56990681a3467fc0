/*
 * Lists the Windows event categories for a WindowsEventCategoryRequest. The events themselves come
 * through GetWindowsEventsCommand.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsEventCategory;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsEventCategoryRequest;

import java.util.List;

public interface GetWindowsEventCategoriesCommand extends AssetCoreCommand {

	List<WindowsEventCategory> execute(WindowsEventCategoryRequest windowsEventCategoryRequest);
}
