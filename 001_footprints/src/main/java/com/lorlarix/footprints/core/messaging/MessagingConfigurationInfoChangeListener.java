/*
 * Callback invoked, without arguments, when the messaging configuration changes.
 */
package com.lorlarix.footprints.core.messaging;

import java.util.EventListener;

public interface MessagingConfigurationInfoChangeListener extends EventListener {
	void messagingConfigurationInfoChanged();
}
