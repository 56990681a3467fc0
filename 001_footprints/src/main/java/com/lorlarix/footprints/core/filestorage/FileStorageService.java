package com.lorlarix.footprints.core.filestorage;

import com.lorlarix.footprints.core.domain.business.AttachmentInfoLight;
import com.lorlarix.footprints.core.domain.core.FileInfo;
import com.lorlarix.footprints.infrastructure.framework.component.ApplicationService;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;

import java.io.InputStream;
import java.net.URI;
import java.util.List;

/**
 * File storage service interface provides basic methods for saving & retrieving files
 * to & from file storage repository.
 */
@SuppressWarnings("javadoc")
@DefaultServiceException("com.lorlarix.footprints.core.filestorage.FileStorageServiceException")
public interface FileStorageService extends ApplicationService {

    /**
     * Save file in the specified URI without overriding an existing one.
     *
     * @param fileUri URI of file
     * @param expirationInterval expiration interval
     * @param file file content
     * @return file info
     */
    FileInfo saveFileWithoutOverridingExisting(URI fileUri, Long expirationInterval, InputStream file);

    /**
     * Save file in the specified URI, overriding an existing one.
     *
     * @param fileUri URI of file
     * @param expirationInterval expiration interval
     * @param file file content
     * @return file info
     */
    FileInfo saveFileOverridingExisting(URI fileUri, Long expirationInterval, InputStream file);

    /**
     * Save file described by the attachment information.
     *
     * @param fileAttachment file attachment information
     * @param expirationInterval expiration interval
     * @param file Input stream from which file content should be read
     * @param allowOverwrite whether an existing file may be overwritten
     * @param logicalUniquenessValidation whether logical uniqueness validation of saved file should be performed
     * @return file info
     */
    FileInfo saveFile(AttachmentInfoLight fileAttachment, Long expirationInterval, InputStream file,
                                 boolean allowOverwrite, boolean logicalUniquenessValidation);

    /**
     * @param fileInfo Describes the file from which content is requested
     * @return Attachment file as an <code>InputStream</code>.
     */
    InputStream getFile(FileInfo fileInfo);

    /**
     * @param fileUri URI of the file requested
     * @return Attachment file as an <code>InputStream</code>.
     */
    InputStream getFile(URI fileUri);

    /**
     * @param fileUri URI of a file
     * @return Corresponding FileInfo
     */
    FileInfo getFileInfo(URI fileUri);

    /**
     * @param uriMask URI mask
     * @return number of matching files
     */
    long getSizeByUriMask(String uriMask);

    /**
     * Find all files matching the specified URI mask.
     *
     * @param uriMask URI mask
     * @return a list of FileInfo objects describing all matching files
     */
    List<FileInfo> findFileInfoByUriMask(String uriMask);

    /**
     * Delete the file described by <code>fileInfo</code> from the repository.
     *
     * @param fileInfo FileInfo describing the file
     * @return FileInfo describing file that was deleted
     */
    FileInfo deleteFile(FileInfo fileInfo);

    /**
     * Change the URI of the file.
     *
     * @param fileInfo Describes the existing file
     * @param newUri New URI of the file
     */
    void updateFileUri(FileInfo fileInfo, URI newUri);

    /**
     * @param fileInfo Describes the existing file
     * @param expiationInterval New expiration interval for the file
     */
    void updateFileExpirationInterval(FileInfo fileInfo, Long expiationInterval);

    /**
     * Change the URI of the file and update the expiration interval of the file.
     *
     * @param fileInfo Describes the existing file
     * @param newUri New URI of the file
     * @param expiationInterval New expiration interval for the file
     * @param allowOverwrite whether an existing file may be overwritten
     */
    void updateFileUriAndExpirationInterval(FileInfo fileInfo, URI newUri, Long expiationInterval, boolean allowOverwrite);

    /**
     * Delete the file described by <code>fileUri</code> from the repository.
     *
     * @param fileUri URI of the file to be deleted
     * @return FileInfo describing file that was deleted
     */
    FileInfo deleteFile(URI fileUri);

    /**
     * Clean up any expired files.
     */
    void deleteExpiredFiles();

    /**
     * Remove all nodes that are scheduled for removal.
     */
    void purgeDeleted();

    /**
     * Find and return the file info
     */
    FileInfo findFileInfo(URI uri);
}
