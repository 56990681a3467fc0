/*
 * Declares attachment storage: an upload is persisted temporarily with its size under a container
 * definition, an item's attachments are updated against its definition version, listed per item,
 * fetched by URI string, and deleted per item definition or per whole container definition.
 */
package com.lorlarix.footprints.business.container.attachment;

import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.AttachmentInfo;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import java.io.InputStream;
import java.util.List;

public interface ContainerAttachmentService {

	AttachmentInfo persistAttachmentTemporarily(long containerDefinitionId, InputStream attachmentStream, String fileName, String fileExtension, long size);

	void updateAttachments(ItemDefinitionVersion definitionVersion, AggregateDynamicItem dynamicItem);

	List<AttachmentInfo> retrieveAttachmentsForDynamicItem(long itemDefinitionVersionId, long dynamicItemId);

	/**
	 * Takes the URI as a string, the form AttachmentUtils parses for name, extension and MIME
	 * type.
	 */
	AttachmentData retrieveAttachment(String uri);

	void deleteAttachmentsForItemDefinition(long containerDefinitionId, long itemDefinitionId);

	void deleteAttachmentsForContainerDefinition(long containerDefinitionId);

}
