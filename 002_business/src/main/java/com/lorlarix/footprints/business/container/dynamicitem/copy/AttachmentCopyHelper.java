/*
 * Copies every attachment of a source dynamic item into temporary storage for a target container
 * version and points the target item at those copies. For each attachment listed for the source,
 * the content is read by its URI and persisted again with the same name, extension and size. The
 * collected infos are then set on the target item.
 */
package com.lorlarix.footprints.business.container.dynamicitem.copy;

import com.lorlarix.footprints.business.container.attachment.AttachmentData;
import com.lorlarix.footprints.business.container.attachment.ContainerAttachmentService;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.AttachmentInfo;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This is a helper class that copies attachments from source to target.
 */
@Component
public class AttachmentCopyHelper {
	
	private static final Log LOG = LogFactory.getLog();

	@Autowired
	private ContainerAttachmentService _containerAttachmentService;
	
	/**
	 * Source and target versions are given as primitive ids, so only the target item needs a null
	 * check.
	 */
	public void copy(long sourceItemDefinitionVersionId, long sourceDynamicItemId, long targetContainerDefinitionVersionId, AggregateDynamicItem targetDynamicItem) {
		Validate.notNull(targetDynamicItem, "targetDynamicItem cannot be null");
		
		if(LOG.isDebugEnabled()) {
			LOG.debug("copy: sourceItemDefinitionVersionId = {0}, sourceDynamicItemId = {1}, targetContainerDefinitionVersionId = {2}, targetDynamicItemId = {3}", sourceItemDefinitionVersionId, sourceDynamicItemId, targetContainerDefinitionVersionId, targetDynamicItem.getId());
		}
		
		// The target gets new infos, not the source ones, because each must refer to the temporary
		// copy rather than the source URI.
		List<AttachmentInfo> targetAttachments = new ArrayList<>();
		List<AttachmentInfo> sourceAttachments = _containerAttachmentService.retrieveAttachmentsForDynamicItem(sourceItemDefinitionVersionId, sourceDynamicItemId);
		// With no source attachments the loop does nothing, and the target item is set to an empty
		// list.
		for (AttachmentInfo attachmentInfo : sourceAttachments) {
			//retrieve from source
			AttachmentData attachmentData = _containerAttachmentService.retrieveAttachment(attachmentInfo.getUri());
			//persist to temporary space
			AttachmentInfo targetAttachmentInfo = _containerAttachmentService.persistAttachmentTemporarily(targetContainerDefinitionVersionId, attachmentData.getInputStream(), attachmentInfo.getName(), attachmentInfo.getExtension(), attachmentInfo.getSize());
			// The target list keeps the order of the source attachments.
			targetAttachments.add(targetAttachmentInfo);
		}
		//set in the target dynamic item to provide references to attachments in space
		targetDynamicItem.setAttachments(targetAttachments);
	}
}
