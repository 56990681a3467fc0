/*
 * Contract for sending a messaging item immediately or placing it in a queue; the annotation names
 * MessagingServiceException as its default error type.
 */
package com.lorlarix.footprints.core.messaging;

import com.lorlarix.footprints.core.domain.core.MessagingItem;
import com.lorlarix.footprints.infrastructure.framework.component.ApplicationService;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;

@DefaultServiceException("com.lorlarix.footprints.core.messaging.MessagingServiceException")
public interface MessagingService extends ApplicationService {
	void sendMessage(MessagingItem message);
	void queueMessage(MessagingItem message);
}
