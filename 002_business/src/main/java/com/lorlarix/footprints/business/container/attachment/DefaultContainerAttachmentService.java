/*
 * Stores, moves, lists and deletes file attachments for container definitions, item definitions
 * and dynamic items, on top of FileStorageService. An upload is first checked for size against a
 * system preference, for a blank name and for a prohibited extension. It is then saved under a
 * temporary URI built from the definition id, with the container version's temporary time to live.
 * persistAttachmentForDynamicItem or updateAttachments later moves it to a permanent URI built
 * from container, item definition and dynamic item ids, and writes audit entries. Lookup and bulk
 * deletion go through URI masks from AttachmentUtils, and several public methods are guarded by
 * permission annotations.
 */
package com.lorlarix.footprints.business.container.attachment;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.business.container.audit.DynamicItemAttachmentAuditHelper;
import com.lorlarix.footprints.business.container.definition.DefinitionServiceErrorCode;
import com.lorlarix.footprints.business.container.definition.DefinitionServiceException;
import com.lorlarix.footprints.business.container.dynamicitem.ContainerDynamicItemService;
import com.lorlarix.footprints.core.dataaccess.dao.DefinitionVersionDao;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.DynamicItemDependencies;
import com.lorlarix.footprints.core.domain.audittrail.AuditMessage;
import com.lorlarix.footprints.core.domain.business.AttachmentInfo;
import com.lorlarix.footprints.core.domain.business.AttachmentInfoLight;
import com.lorlarix.footprints.core.domain.business.ContainerDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.DefinitionVersion;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.FileInfo;
import com.lorlarix.footprints.core.filestorage.FileStorageService;
import com.lorlarix.footprints.core.security.ValidatePermission;
import com.lorlarix.footprints.core.security.ValidatePermissionOr;
import com.lorlarix.footprints.core.security.permission.ItemPermission;
import com.lorlarix.footprints.core.systempreference.SystemPreferences;
import com.lorlarix.footprints.core.systempreference.SystemPreferencesService;
import com.lorlarix.footprints.core.systemtime.SystemTimeService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.URI;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.text.StringEscapeUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Holds no state of its own beyond the injected collaborators, so every call reads definitions
 * from the DAO and file records from storage afresh.
 */
@Service
public class DefaultContainerAttachmentService implements ContainerAttachmentService {
	private static final Log LOG = LogFactory.getLog();

	private static final long UNLIMITED_SPACE_IN_CONTAINER = 0;
	private static final long NOT_ENOUGH_SPACE_IN_CONTAINER = -1;

	@Autowired
	private FileStorageService _fileStorageService;

	@Autowired
	private DefinitionVersionDao _definitionVersionDao;

	/**
	 * Injected only when a matching bean exists; the dynamic item add, update and delete paths
	 * call it for audit entries.
	 */
	@Autowired(required = false)
	private DynamicItemAttachmentAuditHelper _attachmentAuditHelper;

	@Autowired
	private SystemTimeService _systemTimeService;

	@Autowired
	private SystemPreferencesService _prefsService;

	@Autowired
	private ContainerDynamicItemService _dynamicItemService;

	/**
	 * Loads a definition version by id and throws DefinitionServiceException carrying the id when
	 * none exists; the cast means an id that resolves to a non-container version fails with
	 * ClassCastException instead.
	 */
	private ContainerDefinitionVersion findContainerDefinitionVersion(long containerDefinitionVersionId) {
		DefinitionVersion foundDefinition = _definitionVersionDao.findById(containerDefinitionVersionId);
		if (foundDefinition == null) {
			throw new DefinitionServiceException(DefinitionServiceErrorCode.DEFINITION_VERSION_NOT_FOUND_BY_DEFINITION_ID,
					containerDefinitionVersionId);
		}
		return (ContainerDefinitionVersion) foundDefinition;
	}

	/**
	 * Size and name are checked before the DAO lookup, so an empty upload is rejected without a
	 * query; the id is looked up as a definition version and also passed on, where its non-zero
	 * value selects one of the two saveFile calls.
	 */
	@Override
	public AttachmentInfo persistAttachmentTemporarily(long containerDefinitionId, InputStream attachmentStream,
			String fileName, String fileExtension, long size) {
		validateAttachmentSize(size);
		validateAttachmentFileName(fileName);
		ContainerDefinitionVersion cdv = findContainerDefinitionVersion(containerDefinitionId);
		return persistAttachment(containerDefinitionId, attachmentStream, fileName, fileExtension,
				cdv.getListOfProhibitedFileExtensions(), cdv.getDefinition().getId(), cdv);
	}

	/**
	 * Variant for callers that already hold the version object; it passes 0 as the id, which
	 * persistAttachment treats as the marker for the other saveFile flag.
	 */
	public AttachmentInfo persistAttachmentTemporarily(InputStream attachmentStream, String fileName,
			String fileExtension, long size, ContainerDefinitionVersion definitionVersion) {
		validateAttachmentSize(size);
		validateAttachmentFileName(fileName);
		return persistAttachment(0,  attachmentStream, fileName, fileExtension,
				definitionVersion.getListOfProhibitedFileExtensions(), definitionVersion.getDefinition().getId(),
				definitionVersion);
	}

	/**
	 * Shared save path for both temporary uploads: escape, check the extension, build a temporary
	 * URI from the definition id, save with the version's time to live, then wrap the storage
	 * result.
	 */
	private AttachmentInfo persistAttachment(long containerDefinitionId, InputStream attachmentStream,
			String fileName, String fileExtension, List<String> prohibitedFileExtensions, long definitionId,
			ContainerDefinitionVersion definitionVersion) {
		FileInfo info = null;
		String escapedFileName = null;
		String escapedFileExtension = null;

		// Escaping comes first so the URI, the stored record and the returned info all use the
		// same escaped forms, e.g. a<b>.txt is stored as a&lt;b&gt;.txt.
		escapedFileName = escapeHtmlCharsFromName(fileName);
		escapedFileExtension = escapeHtmlCharsFromName(fileExtension);

		if (LOG.isDebugEnabled()) {
			LOG.debug("Persist attachment for containerDefinitionId = {0}, fileName = {1} and fileExtension = {2}", 
					containerDefinitionId, escapedFileName, escapedFileExtension);
		}
		// The prohibited-extension check sees the escaped extension, the same string that goes
		// into the URI.
		validateAttachmentFileExtension(prohibitedFileExtensions, escapedFileExtension);
		URI uri = AttachmentUtils.createTempItemAttachmentUri(definitionId, escapedFileName, escapedFileExtension);
		AttachmentInfoLight attachmentInfo = new AttachmentInfoLight(uri,  escapedFileName,  escapedFileExtension);
		// Both calls pass the same time to live and a final true; only the fourth argument
		// differs, true for the id-0 path and false otherwise.
		if (containerDefinitionId == 0) {
			info = _fileStorageService.saveFile(attachmentInfo, definitionVersion.getTemporalAttachmentTimeToLive(),
					attachmentStream, true, true);
		} else {
			info = _fileStorageService.saveFile(attachmentInfo, definitionVersion.getTemporalAttachmentTimeToLive(),
					attachmentStream, false, true);
		}
		// A null storage result becomes ATTACHMENT_NOT_SAVED carrying the temporary URI.
		if (info == null) {
			throw new ContainerAttachmentServiceException(ContainerAttachmentServiceErrorCode.ATTACHMENT_NOT_SAVED, uri.toString());
		}
		// Size and creation date come from the storage record, not from the size argument the
		// caller passed.
		return new AttachmentInfo.Builder(info.getUri(), escapedFileName, escapedFileExtension, _systemTimeService)
				.size(info.getSize())
				.creationDate(info.getCreateDate())
				.build();
	}

	/**
	 * Passes if the caller holds either EDIT or CREATE on the given item definition version and
	 * dynamic item.
	 */
	@ValidatePermissionOr({
			@ValidatePermission(item=ItemPermission.EDIT, definitionVersionIdExpression="#itemDefinitionVersion.id", dynamicItemIdExpression="#dynamicItemId"),
			@ValidatePermission(item=ItemPermission.CREATE, definitionVersionIdExpression="#itemDefinitionVersion.id", dynamicItemIdExpression="#dynamicItemId")})
	public void persistAttachmentForDynamicItem(String uri, ItemDefinitionVersion itemDefinitionVersion,
			long dynamicItemId) {
		Validate.notNull(itemDefinitionVersion, "Item Definition Version cannot be null");
		Validate.notNull(dynamicItemId, "Dynamic Item id cannot be null");
		if (LOG.isDebugEnabled()) {
			LOG.debug("persistAttachmentForDynamicItem: " +
					"Persist attachment for uri = {0}, itemDefinitionVersionId = {1} and dynamicItemId = {2}", 
					uri, itemDefinitionVersion.getId(), dynamicItemId);
		}
		// The file is moved to its permanent URI before the item is loaded, so a failure in the
		// load or the audit leaves the file already moved.
		AttachmentInfo attachment = addAttachment(uri, itemDefinitionVersion, dynamicItemId);
		// The item is loaded without dependencies only to give the audit entry its context.
		AggregateDynamicItem dynamicItem = _dynamicItemService.getById(itemDefinitionVersion.getId(), dynamicItemId,
				DynamicItemDependencies.NO.getFilter());
		_attachmentAuditHelper.auditAdd(attachment, new AggregateDynamicItem(dynamicItem));
	}

	/**
	 * The CREATE alternative checks only the definition version, with no dynamic item expression,
	 * while EDIT also checks the item id.
	 */
	@Override
	@ValidatePermissionOr({
			@ValidatePermission(item=ItemPermission.EDIT, definitionVersionIdExpression="#definitionVersion.id", dynamicItemIdExpression="#dynamicItem.id"),
			@ValidatePermission(item=ItemPermission.CREATE, definitionVersionIdExpression="#definitionVersion.id")})
	public void updateAttachments(ItemDefinitionVersion definitionVersion, AggregateDynamicItem dynamicItem) {
		Validate.notNull(definitionVersion, "Item Definition Version cannot be null");
		Validate.notNull(dynamicItem, "Dynamic Item cannot be null");
		if (LOG.isDebugEnabled()) {
			LOG.debug("updateAttachments: Update attachments for itemDefinitionVersionId = {0} and dynamicItemId = {1}", 
					definitionVersion.getId(), dynamicItem.getId());
		}
		// Each listed attachment is moved in turn; the audit messages are collected and written in
		// one auditMessages call after the loop, so an empty list still produces that call with no
		// messages.
		List<AttachmentInfo> attachments = dynamicItem.getAttachments();
		AttachmentInfo newAttachment;
		List<AuditMessage> messages = Lists.newArrayList();
		for (AttachmentInfo attachment : attachments) {
			newAttachment = updateAttachment(attachment.getUri(), definitionVersion, dynamicItem.getId());
			// A null result means the file had no expiration date and was left where it was, so it
			// adds no audit message.
			if (newAttachment != null) {
				messages.addAll( _attachmentAuditHelper.getAddAuditMessages(newAttachment, dynamicItem) );
			}
		}
		_attachmentAuditHelper.auditMessages(messages, dynamicItem);
	}

	/**
	 * Reads the storage record once and, when it still has an expiration date, hands that same
	 * record to addAttachment so it is not fetched twice.
	 */
	private AttachmentInfo updateAttachment(String uri, ItemDefinitionVersion itemDefinitionVersion, long dynamicItemId) {
		FileInfo tempFileInfo = _fileStorageService.getFileInfo(AttachmentUtils.toURI(uri));
		if ( tempFileInfo.getExpirationDate() == null ) {
			return null;
		}
		return addAttachment(uri, itemDefinitionVersion, dynamicItemId, tempFileInfo);
	}

	private AttachmentInfo addAttachment(String uri, ItemDefinitionVersion itemDefinitionVersion, long dynamicItemId) {
		return addAttachment(uri, itemDefinitionVersion, dynamicItemId, null);
	}

	/**
	 * Moves a stored file to its permanent item URI, reusing newFileInfo when given and otherwise
	 * fetching the record by URI; a missing record fails Validate.notNull.
	 */
	private AttachmentInfo addAttachment(String uri, ItemDefinitionVersion itemDefinitionVersion, long dynamicItemId,
			FileInfo newFileInfo) {
		Validate.notNull(itemDefinitionVersion, "Item Definition Version cannot be null");
		Validate.notNull(dynamicItemId, "Dynamic Item id cannot be null");
		if (LOG.isDebugEnabled()) {
			LOG.debug("addAttachment: " +
					"Adding attachments for itemDefinitionVersionId = {0} and dynamicItemId = {1}", 
					itemDefinitionVersion.getId(), dynamicItemId);
		}
		FileInfo tempFileInfo = newFileInfo;
		if (tempFileInfo == null) {
			tempFileInfo = _fileStorageService.getFileInfo(AttachmentUtils.toURI(uri));
		}
		Validate.notNull(tempFileInfo, "Attachment is not available in the File Storage");
		// Name and extension are parsed from the incoming URI, so the permanent URI keeps the
		// file's original name and extension.
		String parsedFileName = AttachmentUtils.parseFileName(uri);
		String parsedFileExtension = AttachmentUtils.parseFileExtension(uri);
		long containerDefinitionId = itemDefinitionVersion.getContainerDefinitionVersion().getDefinition().getId();
		long itemDefinitionId = itemDefinitionVersion.getDefinition().getId();
		// The permanent URI uses the same container definition, item definition and dynamic item
		// ids that retrieveAttachmentsForDynamicItem later turns into its search mask.
		URI fileUri = AttachmentUtils.createItemAttachmentUri(containerDefinitionId, itemDefinitionId, dynamicItemId,
				parsedFileName, parsedFileExtension);
		// The new URI is applied with a null expiration interval and false as the last argument;
		// the returned info is then built from tempFileInfo.
		_fileStorageService.updateFileUriAndExpirationInterval(tempFileInfo, fileUri, null, false);
		if (fileUri != null && LOG.isDebugEnabled()) {
			LOG.debug("addAttachment: " +
					"Attachment is added with itemDefinitionVersionId = {0} and dynamicItemId = {1} and id = {2}, fuleUri = {3}", 
					itemDefinitionVersion.getId(), dynamicItemId, tempFileInfo.getId(), fileUri.getPath());
		}
		return toAttachmentInfo(tempFileInfo);
	}

	/**
	 * Requires EDIT on the item definition version; unlike the temporary upload path there is no
	 * file name, so the URI is built from the two definition ids and the extension only.
	 */
	@ValidatePermission(item=ItemPermission.EDIT, definitionVersionIdExpression = "#itemDefinitionVersionId")
	public AttachmentInfo persistAttachmentForItemDefinition(long itemDefinitionVersionId, InputStream data,
			String fileExtension, long size) {
		validateAttachmentSize(size);
		if (LOG.isDebugEnabled()) {
			LOG.debug("persistAttachmentForItemDefinition: " +
					"Persist attachments for itemDefinitionVersionId = {0} and fileExtension = {1}, size = {2}", 
					itemDefinitionVersionId, fileExtension, size);
		}
		// The item version is cast without a null check, and its container version is then looked
		// up again through findContainerDefinitionVersion, which throws when that id is not found.
		ItemDefinitionVersion itemDefinitionVersion = (ItemDefinitionVersion) _definitionVersionDao.findById(itemDefinitionVersionId);
		Long containerDefinitionVersionId = itemDefinitionVersion.getContainerDefinitionVersion().getId();
		ContainerDefinitionVersion containerDefinitionVersion = findContainerDefinitionVersion(containerDefinitionVersionId);
		// The prohibited list comes from the container version that owns the item definition.
		validateAttachmentFileExtension(containerDefinitionVersion.getListOfProhibitedFileExtensions(), fileExtension);
		long itemDefinitionId = itemDefinitionVersion.getDefinition().getId();
		long containerDefinitionId = containerDefinitionVersion.getDefinition().getId();
		URI fileUri = AttachmentUtils.createDefinitionAttachmentUri(containerDefinitionId, itemDefinitionId, fileExtension);
		// Saved without a time to live, and a null result is returned to the caller as null
		// instead of raising an exception as persistAttachment does.
		FileInfo saveResult = _fileStorageService.saveFileWithoutOverridingExisting(fileUri,null,data);
		if(saveResult==null){
			return null;
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("persistAttachmentForItemDefinition: " +
					"Attachment is persisted for itemDefinitionVersionId = {0} and fileExtension = {1}, size = {2} with id = {3}", 
					itemDefinitionVersionId, fileExtension, size, saveResult.getId());
		}
		return toAttachmentInfo(saveResult);
	}

	/**
	 * Requires VIEWING on the item definition version and dynamic item.
	 */
	@Override
	@ValidatePermission(item=ItemPermission.VIEWING, definitionVersionIdExpression="#itemDefinitionVersionId", dynamicItemIdExpression="#dynamicItemId")
	public List<AttachmentInfo> retrieveAttachmentsForDynamicItem(long itemDefinitionVersionId, long dynamicItemId) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("retrieveAttachmentsForDynamicItem: Retrieve attachments by itemDefinitionVersionId = {0} and dynamicItemId = {1}", 
					itemDefinitionVersionId, dynamicItemId);
		}
		ItemDefinitionVersion idv = (ItemDefinitionVersion) _definitionVersionDao.findById(itemDefinitionVersionId);
		long containerDefinitionId = idv.getContainerDefinitionVersion().getDefinition().getId();
		long itemDefId = idv.getDefinition().getId();

		// The mask is built from the same three ids that addAttachment uses for permanent URIs, so
		// it matches files moved there; no matches give an empty list.
		String mask = AttachmentUtils.createItemAttachmentUriMask(containerDefinitionId, itemDefId, dynamicItemId);
		List<AttachmentInfo> attachments = Lists.newArrayList();
		for (FileInfo fileInfo : _fileStorageService.findFileInfoByUriMask(mask)) {
			attachments.add(toAttachmentInfo(fileInfo));
		}
		return attachments;
	}

	/**
	 * Builds the descriptor from the URI string alone, so it carries a MIME type but no size or
	 * creation date, and the name is parsed without decoding, unlike toAttachmentInfo.
	 */
	@Override
	public AttachmentData retrieveAttachment(String uri) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("retrieveAttachment: Retrieve attachment by uri = {0}", uri);
		}
		AttachmentData data = new AttachmentData();
		URI fileUri = AttachmentUtils.toURI(uri);
		String fileName = AttachmentUtils.parseFileNameWithoutDecoding(uri);
		String fileExtension = AttachmentUtils.parseFileExtension(uri);
		String mimeType = AttachmentUtils.parseMimeType(uri);

		AttachmentInfo attachmentInfo = new AttachmentInfo.Builder(uri, fileName, fileExtension, _systemTimeService)
				.mimeType(mimeType)
				.build();
		data.setAttachmentInfo(attachmentInfo);
		// The stream comes straight from storage for the parsed URI.
		data.setInputStream(_fileStorageService.getFile(fileUri));
		return data;
	}

	/**
	 * Deletes first, then audits with the deleted file's record; a null result from storage raises
	 * ATTACHMENT_NOT_FOUND with the URI and writes no audit entry.
	 */
	@ValidatePermission(item=ItemPermission.EDIT, definitionVersionIdExpression = "#itemDefinitionVersionId", dynamicItemIdExpression = "#dynamicItemId")
	public AttachmentInfo deleteAttachment(String uri, long dynamicItemId, long itemDefinitionVersionId) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("deleteAttachment: Delete attachment by uri = {0}, dynamicItemId = {1}, itemDefinitionVersionId = {2}", 
					uri, dynamicItemId, itemDefinitionVersionId);
		}
		FileInfo fileInfo = _fileStorageService.deleteFile(AttachmentUtils.toURI(uri));
		//audit
		if ( fileInfo != null ) {
			AttachmentInfo attachmentInfo = toAttachmentInfo(fileInfo);
			AggregateDynamicItem dynamicItem = _dynamicItemService.getById(itemDefinitionVersionId, dynamicItemId, DynamicItemDependencies.NO.getFilter());
			_attachmentAuditHelper.auditRemove(attachmentInfo, new AggregateDynamicItem(dynamicItem));
			return attachmentInfo;
		}
		throw new ContainerAttachmentServiceException(ContainerAttachmentServiceErrorCode.ATTACHMENT_NOT_FOUND, uri);
	}

	/**
	 * Removes every file whose URI matches the definition mask for this container and item
	 * definition pair.
	 */
	@Override
	public void deleteAttachmentsForItemDefinition(long containerDefinitionId, long itemDefinitionId) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("deleteAttachmentsForItemDefinition: Delete attachments by containerDefinitionId = {0}, itemDefinitionId = {1}", 
					containerDefinitionId, itemDefinitionId);
		}
		String mask = AttachmentUtils.createDefinitionAttachmentUriMask(containerDefinitionId, itemDefinitionId);
		removeAttachmentsByMask(mask);
	}

	/**
	 * Same as above, but the mask covers all definition attachments of the container.
	 */
	@Override
	public void deleteAttachmentsForContainerDefinition(long containerDefinitionId) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("deleteAttachmentsForContainerDefinition: Delete attachments by containerDefinitionId = {0}", 
					containerDefinitionId);
		}
		String mask = AttachmentUtils.createDefinitionAttachmentUriMask(containerDefinitionId);
		removeAttachmentsByMask(mask);
	}

	public void deleteAttachmentByFileNameAndContainerDefinitionVersionId(long containerDefinitionVersionId, String uri){
		if (LOG.isDebugEnabled()) {
			LOG.debug("deleteAttachmentByFileNameAndContainerDefinitionVersionId: Delete attachments by containerDefinitionVersionId = {0}, uri = {1}", 
					containerDefinitionVersionId, uri);
		}
		NopUtils.unused(containerDefinitionVersionId);
		// The storage result is ignored, so deleting a URI that does not exist raises nothing
		// here.
		FileInfo resultInfo = _fileStorageService.deleteFile(AttachmentUtils.toURI(uri));
		NopUtils.unused(resultInfo);
	}

	/**
	 * Deletes each matching record one by one without auditing; if nothing matches, nothing
	 * happens.
	 */
	private void removeAttachmentsByMask(String mask) {
		for (FileInfo fileInfo : _fileStorageService.findFileInfoByUriMask(mask)) {
			FileInfo resultInfo = _fileStorageService.deleteFile(fileInfo);
			NopUtils.unused(resultInfo);
		}

	}

	/**
	 * A size below 1 byte is rejected as empty; the upper limit applies only when it is positive,
	 * so a preference of 0 disables it. Example: limit 1048576 and size 2000000 raises
	 * ATTACHMENT_MAX_FILE_SIZE_LIMIT.
	 */
	private void validateAttachmentSize(long attachmentSize) {
		if (attachmentSize < 1) {
			throw new ContainerAttachmentServiceException(ContainerAttachmentServiceErrorCode.ATTACHMENT_FILE_IS_EMPTY);
		}
		long allowedSize = getMaxAttachmentSize();
		if (allowedSize > 0 && attachmentSize > allowedSize) {
			throw new ContainerAttachmentServiceException(ContainerAttachmentServiceErrorCode.ATTACHMENT_MAX_FILE_SIZE_LIMIT);
		}
	}

	/**
	 * Parses the preference as an integer; if it is missing, unparsable or the preferences are
	 * unavailable, the error is logged and 1 is returned, so every upload above 1 byte is then
	 * rejected.
	 */
	private long getMaxAttachmentSize() {
		long maxSize = 1;
		try {
			String maxAttachmentSize = getSystemPreferences().getMaxAttachmentSize();
			maxSize = new BigInteger(maxAttachmentSize).longValue();
		} catch (Throwable ex) {
			LOG.error("Can't retrieve attachment max size from system preferences.",ex);
		}
		return maxSize;
	}

	private long getMaxAttachmentDirSize() {
		long maxSize = -1;
		try {
			String maxAttachmentDirSize = getSystemPreferences().getMaxAttachmentDirSize();
			maxSize = new BigInteger(maxAttachmentDirSize).longValue();
		} catch (Throwable ex) {
			LOG.error("Can't retrieve attachment max directory size from system preferences.",ex);
		}
		return maxSize;

	}

	/**
	 * Validate.notNull throws NullPointerException when no preferences are returned, which the
	 * size getter catches and logs.
	 */
	private SystemPreferences getSystemPreferences() {
		SystemPreferences preferences = _prefsService.getAllPreferences();
		Validate.notNull(preferences, "Application is not configured correctly. Can't get System Preferences.");
		return preferences;
	}

	/**
	 * Blank covers null, empty and whitespace-only names.
	 */
	private void validateAttachmentFileName(String fileName) {
		if (StringUtils.isBlank(fileName)) {
			throw new ContainerAttachmentServiceException(ContainerAttachmentServiceErrorCode.ATTACHMENT_FILE_NAME_IS_BLANK);
		}
	}

	/**
	 * A blank extension is always rejected; a null list means nothing is prohibited. Both sides
	 * are trimmed, lose one leading dot and compare case-insensitively, so the entry .EXE blocks
	 * an upload with extension exe. Null entries are skipped, and a match is reported as
	 * ATTACHMENT_NOT_SAVED with the extension as given.
	 */
	private void validateAttachmentFileExtension(List<String> prohibitedFileExtensions, String fileExtension) {
		if (StringUtils.isBlank(fileExtension)) {
			throw new ContainerAttachmentServiceException(ContainerAttachmentServiceErrorCode.ATTACHMENT_FILE_EXTENSION_IS_BLANK);
		}
		if (prohibitedFileExtensions == null) {
			return;
		}
		String extension = StringUtils.removeStart(fileExtension.trim(), ".");
		for (String prohibitedExtension : prohibitedFileExtensions) {
			if (prohibitedExtension != null
					&& StringUtils.removeStart(prohibitedExtension.trim(), ".").equalsIgnoreCase(extension)) {
				throw new ContainerAttachmentServiceException(ContainerAttachmentServiceErrorCode.ATTACHMENT_NOT_SAVED, fileExtension);
			}
		}
	}

	private long calculateContainerAvailableSpace(ContainerDefinitionVersion containerDefinitionVersion) {
		long maxAttachmentsDirSize = getMaxAttachmentDirSize();
		if (maxAttachmentsDirSize == 0) {
			return UNLIMITED_SPACE_IN_CONTAINER;
		}
		long definitionId = containerDefinitionVersion.getDefinition().getId();
		String mask = AttachmentUtils.createContainerAttachmentsUriMask(definitionId);
		long totalSize = _fileStorageService.getSizeByUriMask(mask);
		long remainingBytes = maxAttachmentsDirSize - totalSize;
		if (remainingBytes <= 0) {
			return NOT_ENOUGH_SPACE_IN_CONTAINER;
		}
		return remainingBytes;
	}

	/**
	 * Name, extension and MIME type are parsed from the stored URI, so they reflect where the file
	 * now lives; size and creation date come from the storage record.
	 */
	private AttachmentInfo toAttachmentInfo(FileInfo info){
		String uri = info.getUri();
		String name = AttachmentUtils.parseFileName(uri);
		String extension = AttachmentUtils.parseFileExtension(uri);
		String mimeType = AttachmentUtils.parseMimeType(uri);
		
		return new AttachmentInfo.Builder(uri, name, extension, _systemTimeService)
				.size(info.getSize())
				.creationDate(info.getCreateDate())
				.mimeType(mimeType)
				.build();
	}

	
	/**
	 * Only names holding both angle brackets are escaped; a>b.txt or <b.txt passes through
	 * unchanged.
	 */
	private String escapeHtmlCharsFromName(String fileName){
		//try to escape html only when both greater-than and less-than characters present  
		if( fileName.contains(">") && fileName.contains("<") ){
			return StringEscapeUtils.escapeHtml4(fileName);
		}else{
			return fileName;
		}
	}
}
