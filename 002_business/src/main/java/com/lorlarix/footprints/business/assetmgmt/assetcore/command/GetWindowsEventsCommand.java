/*
 * Answers a WindowsEventRequest with a WindowsEventResponse. The event categories come separately
 * from GetWindowsEventCategoriesCommand.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsEventRequest;
import com.lorlarix.footprints.core.domain.business.assetmgmt.WindowsEventResponse;

public interface GetWindowsEventsCommand extends AssetCoreCommand {

	WindowsEventResponse execute(WindowsEventRequest windowsEventRequest);
}
