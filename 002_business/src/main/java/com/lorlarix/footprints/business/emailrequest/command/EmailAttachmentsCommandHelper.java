package com.lorlarix.footprints.business.emailrequest.command;

import com.lorlarix.footprints.business.container.attachment.AttachmentData;
import com.lorlarix.footprints.business.container.attachment.ContainerAttachmentService;
import com.lorlarix.footprints.business.emailrequest.IncomingEmailLoggingHelper;
import com.lorlarix.footprints.core.dataaccess.TransactionCallbackUtils;
import com.lorlarix.footprints.core.dataaccess.TransactionExecutionCallback;
import com.lorlarix.footprints.core.domain.business.AttachmentInfo;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.filestorage.FileStorageUtils;
import com.lorlarix.footprints.core.systempreference.SystemPreferencesService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This component holds methods available for the {@link AttachableCommand}
 */
@Component
public class EmailAttachmentsCommandHelper {
	@Autowired
	private ContainerAttachmentService _dynamicItemAttachmentService;
	
	@Autowired
	private IncomingEmailLoggingHelper _loggingHelper;

    @Autowired
    private SystemPreferencesService _systemPreferencesService;
	
	/**
	 * Creates the attachment objects from the given attachment data, temporarily persisting
	 * each attachment whose file name and extension pass validation.
	 * @param attachmentsData the attachments received with the email
	 * @param containerDefVersion the container definition container that holds the dynamic item
	 * @return a list of {@link AttachmentInfo}
     *
	 */
	public List<AttachmentInfo> createAttachments(final List<AttachmentData> attachmentsData,final ContainerDefinitionVersion containerDefVersion) {
		// Attachments that fail validation are skipped without error, so the result may be shorter
		// than the input. The input order is kept.
		List<AttachmentInfo> attachmentInfos = new ArrayList<AttachmentInfo>();
		for(final AttachmentData attachmentData: attachmentsData){
            String fileExtension = attachmentData.getAttachmentInfo().getExtension();
            String fileName = attachmentData.getAttachmentInfo().getName();
            // Validation uses all system preferences, read once per attachment.
            boolean isValidationSuccess =  FileStorageUtils.verifyAttachmentFileNameAndExtension(fileName,fileExtension, _systemPreferencesService.getAllPreferences());
            if(isValidationSuccess){
                // Each valid attachment is persisted through its own executeInNewTransaction
                // callback. fileName and fileExtension must not be reassigned, because the
                // anonymous callback captures them.
                AttachmentInfo attachmentInfo = TransactionCallbackUtils.executeInNewTransaction(new TransactionExecutionCallback<AttachmentInfo>() {

					@Override
					public AttachmentInfo execute() {
						// Persist the attachment data stream temporarily
						return _dynamicItemAttachmentService.persistAttachmentTemporarily(containerDefVersion.getId(), attachmentData.getInputStream(), fileName, fileExtension, attachmentData.getAttachmentInfo().getSize());
					}
				});
				// The persisted result is assumed non-null.
				_loggingHelper.debug("Adding attachment with URI={0}", attachmentInfo.getUri());
                attachmentInfos.add(attachmentInfo);
            }
		}
		
		return attachmentInfos;
	}
}
