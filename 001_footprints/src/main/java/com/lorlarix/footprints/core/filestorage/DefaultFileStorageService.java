package com.lorlarix.footprints.core.filestorage;

import com.lorlarix.footprints.core.dataaccess.DataAccessService;
import com.lorlarix.footprints.core.dataaccess.QueryExecutionCriteria;
import com.lorlarix.footprints.core.domain.business.AttachmentInfoLight;
import com.lorlarix.footprints.core.domain.core.ConfigurationObjectType;
import com.lorlarix.footprints.core.domain.core.FileInfo;
import com.lorlarix.footprints.core.domain.core.OwnerId;
import com.lorlarix.footprints.core.systemconfiguration.SystemConfigurableObjectService;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.SystemInstanceInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * File storage on the local {@link FileStore} that the file storage configuration describes. Each
 * file is a {@link FileInfo} row (URI, size, dates, deleted flag) plus its content in the store.
 * A deleted or expired file is only marked as deleted; {@link #purgeDeleted()} removes it.
 */
@Service
@Transactional
public class DefaultFileStorageService implements FileStorageService {

    private static final Log LOG = LogFactory.getLog();

    private static final String FIND_BY_URI = "FileInfo.findByUri";

    private static final String FIND_BY_URI_MASK = "FileInfo.findByUriMask";

    private static final String GET_SIZE_BY_URI_MASK = "FileInfo.getSizeByUriMask";

    private static final String FIND_EXPIRED = "FileInfo.findExpired";

    private static final String FIND_DELETED = "FileInfo.findDeleted";

    @Autowired
    private DataAccessService _dataAccessService;

    @Autowired(required = false)
    private SystemConfigurableObjectService _systemConfigurableObjectService;

    private volatile FileStore _fileStore;

    @Override
    public FileInfo saveFileWithoutOverridingExisting(URI fileUri, Long expirationInterval, InputStream file) {
        return saveFile(new AttachmentInfoLight(fileUri), expirationInterval, file, false, true);
    }

    @Override
    public FileInfo saveFileOverridingExisting(URI fileUri, Long expirationInterval, InputStream file) {
        return saveFile(new AttachmentInfoLight(fileUri), expirationInterval, file, true, true);
    }

    /**
     * With logical uniqueness validation, or when overwriting is allowed, the live file at the
     * same URI is looked up first: it is overwritten when allowed, else the save is refused.
     * Without either, the URI's uniqueness is left to the database.
     */
    @Override
    public FileInfo saveFile(AttachmentInfoLight fileAttachment, Long expirationInterval, InputStream file,
                             boolean allowOverwrite, boolean logicalUniquenessValidation) {
        final String uri = fileAttachment.getUri().toString();
        FileInfo fileInfo = (allowOverwrite || logicalUniquenessValidation) ? findByUri(uri) : null;
        if (fileInfo != null && !allowOverwrite) {
            throw new FileStorageServiceException(FileStorageServiceErrorCode.FILE_URI_ALREADY_USED, new Object[] { uri });
        }
        if (fileInfo == null) {
            fileInfo = new FileInfo();
            fileInfo.setUri(uri);
            fileInfo.setDeleted(Boolean.FALSE);
        }
        fileInfo.setCreateDate(now());
        fileInfo.setExpirationDate(getExpirationDate(expirationInterval));
        fileInfo = _dataAccessService.persistAndReload(fileInfo);

        getFileStore().saveFile(fileInfo, file);
        _dataAccessService.persist(fileInfo);
        return fileInfo;
    }

    @Override
    public InputStream getFile(FileInfo fileInfo) {
        if (fileInfo == null) {
            throw new FileStorageServiceException(FileStorageServiceErrorCode.FILE_NOT_FOUND, new Object[] { null });
        }
        return getFileStore().getFile(fileInfo);
    }

    @Override
    public InputStream getFile(URI fileUri) {
        return getFile(getFileInfo(fileUri));
    }

    @Override
    public FileInfo getFileInfo(URI fileUri) {
        final FileInfo fileInfo = findFileInfo(fileUri);
        if (fileInfo == null) {
            throw new FileStorageServiceException(FileStorageServiceErrorCode.FILE_NOT_FOUND, new Object[] { fileUri });
        }
        return fileInfo;
    }

    /**
     * The total size in bytes of the live files matching the mask, which is what the callers
     * compare with their size limits.
     */
    @Override
    public long getSizeByUriMask(String uriMask) {
        final QueryExecutionCriteria criteria = new QueryExecutionCriteria(false);
        criteria.addQueryParameter("uriMask", uriMask);
        final Number size = _dataAccessService.executeNamedQueryWithUniqueResult(GET_SIZE_BY_URI_MASK, criteria);
        return size != null ? size.longValue() : 0L;
    }

    /**
     * The mask is a SQL LIKE pattern over the URI: % stands for any characters.
     */
    @Override
    public List<FileInfo> findFileInfoByUriMask(String uriMask) {
        final QueryExecutionCriteria criteria = new QueryExecutionCriteria(false);
        criteria.addQueryParameter("uriMask", uriMask);
        return _dataAccessService.executeNamedQuery(FIND_BY_URI_MASK, criteria);
    }

    @Override
    public FileInfo deleteFile(FileInfo fileInfo) {
        final FileInfo stored = reload(fileInfo);
        if (stored == null) {
            return null;
        }
        stored.setDeleted(Boolean.TRUE);
        _dataAccessService.persist(stored);
        return stored;
    }

    @Override
    public void updateFileUri(FileInfo fileInfo, URI newUri) {
        moveFile(fileInfo, newUri, getStored(fileInfo), false);
    }

    @Override
    public void updateFileExpirationInterval(FileInfo fileInfo, Long expiationInterval) {
        final FileInfo stored = getStored(fileInfo);
        stored.setExpirationDate(getExpirationDate(expiationInterval));
        _dataAccessService.persist(stored);
    }

    @Override
    public void updateFileUriAndExpirationInterval(FileInfo fileInfo, URI newUri, Long expiationInterval,
                                                   boolean allowOverwrite) {
        final FileInfo stored = getStored(fileInfo);
        stored.setExpirationDate(getExpirationDate(expiationInterval));
        moveFile(fileInfo, newUri, stored, allowOverwrite);
    }

    @Override
    public FileInfo deleteFile(URI fileUri) {
        final FileInfo fileInfo = findFileInfo(fileUri);
        return fileInfo != null ? deleteFile(fileInfo) : null;
    }

    @Override
    public void deleteExpiredFiles() {
        final QueryExecutionCriteria criteria = new QueryExecutionCriteria(false);
        criteria.addQueryParameter("now", now());
        final List<FileInfo> expired = _dataAccessService.executeNamedQuery(FIND_EXPIRED, criteria);
        for (FileInfo fileInfo : expired) {
            deleteFile(fileInfo);
        }
        LOG.debug("{0} expired files marked as deleted.", expired.size());
    }

    @Override
    public void purgeDeleted() {
        final List<FileInfo> deleted = _dataAccessService.executeNamedQuery(FIND_DELETED, new QueryExecutionCriteria(false));
        for (FileInfo fileInfo : deleted) {
            getFileStore().deleteFile(fileInfo);
            _dataAccessService.hardDelete(fileInfo);
        }
    }

    @Override
    public FileInfo findFileInfo(URI uri) {
        return findByUri(uri.toString());
    }

    /**
     * The local store of the configured folder: the default location is the folder "repository"
     * under the installation folder; a relative location is taken from the installation folder too.
     */
    FileStore getFileStore() {
        if (_fileStore == null) {
            synchronized (this) {
                if (_fileStore == null) {
                    final FileStorageConfigurationInfo configurationInfo = getFileStorageConfigurationInfo();
                    if (configurationInfo.isRemoteRepositoryType()) {
                        throw new FileStorageServiceException(FileStorageServiceErrorCode.WRONG_CONFIGURATION_PARAMETERS,
                            new Object[] { FileStorageConfigurationSettings.FILE_STORAGE_TYPE,
                                           configurationInfo.getFileStorageType() });
                    }
                    final String location = StringUtils.isBlank(configurationInfo.getFileStorageLocation())
                        ? FileStorageConfigurationSettings.FILE_STORAGE_LOCATION_DEFAULT_VALUE
                        : configurationInfo.getFileStorageLocation();
                    File folder = new File(location);
                    if (!folder.isAbsolute()) {
                        folder = new File(SystemInstanceInfo.getInstallationFolderPath(), location);
                    }
                    _fileStore = new LocalFileStore(folder);
                }
            }
        }
        return _fileStore;
    }

    private FileStorageConfigurationInfo getFileStorageConfigurationInfo() {
        FileStorageConfigurationInfo configurationInfo = null;
        if (_systemConfigurableObjectService != null) {
            configurationInfo = _systemConfigurableObjectService.findSingleObjectByOwnerIdAndType(
                ConfigurationObjectType.FILE_STORAGE_CONFIGURATION, FileStorageConfigurationInfo.class,
                OwnerId.TENANT_PARTITION.getId());
        }
        return configurationInfo != null ? configurationInfo : new FileStorageConfigurationInfo();
    }

    private void moveFile(FileInfo fileInfo, URI newUri, FileInfo stored,
                          boolean allowOverwrite) {
        final FileInfo existing = findByUri(newUri.toString());
        if (existing != null && !existing.getId().equals(stored.getId())) {
            if (!allowOverwrite) {
                throw new FileStorageServiceException(FileStorageServiceErrorCode.FILE_URI_ALREADY_USED,
                                                      new Object[] { newUri });
            }
            deleteFile(existing);
        }
        stored.setUri(newUri);
        _dataAccessService.persist(stored);
        fileInfo.setUri(newUri);
        fileInfo.setExpirationDate(stored.getExpirationDate());
    }

    private FileInfo getStored(FileInfo fileInfo) {
        final FileInfo stored = reload(fileInfo);
        if (stored == null) {
            throw new FileStorageServiceException(FileStorageServiceErrorCode.FILE_NOT_FOUND,
                                                  new Object[] { fileInfo.getUri() });
        }
        return stored;
    }

    private FileInfo reload(FileInfo fileInfo) {
        if (fileInfo == null) {
            return null;
        }
        if (fileInfo.getId() != null) {
            return _dataAccessService.retrieve(FileInfo.class, fileInfo.getId());
        }
        return findByUri(fileInfo.getUri());
    }

    private FileInfo findByUri(String uri) {
        final QueryExecutionCriteria criteria = new QueryExecutionCriteria(false);
        criteria.addQueryParameter("uri", uri);
        final List<FileInfo> result = _dataAccessService.executeNamedQuery(FIND_BY_URI, criteria);
        return result.isEmpty() ? null : result.get(0);
    }

    private static DateTime getExpirationDate(Long expirationInterval) {
        return expirationInterval != null ? now().plus(expirationInterval) : null;
    }

    private static DateTime now() {
        return DateTime.now(DateTimeZone.UTC);
    }
}
