/*
 * Looks up the ErrorTranslation of one Asset Core error code given as text.
 */
package com.lorlarix.footprints.business.assetmgmt.assetcore.command;

import com.lorlarix.footprints.core.domain.business.assetmgmt.ErrorTranslation;

public interface GetErrorTranslationCommand extends AssetCoreCommand {

	ErrorTranslation execute(String errorCode);
}
