package com.lorlarix.footprints.business.emailrequest;

import com.lorlarix.footprints.core.translation.TranslationHelper;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

/**
 * Texts of incoming e-mail processing, looked up by key in the EMAIL_INCOMING_CONSTANTS
 * translations; a key without a translation is its own text.
 */
public final class EmailIncomingConstants {

	private EmailIncomingConstants() {
	}

	public static String getTranslation(String key) {
		return TranslationHelper.getTranslatedLabel(TranslationNamespace.EMAIL_INCOMING_CONSTANTS, key);
	}
}
