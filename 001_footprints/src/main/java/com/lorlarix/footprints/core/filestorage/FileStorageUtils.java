/*
 * Static helpers for stored files: a random URI hash generator and an upload name check. The check
 * either throws or, through a wrapper, reports a boolean. It reads the prohibited-name list from
 * the supplied preferences on every call.
 */
package com.lorlarix.footprints.core.filestorage;

import com.lorlarix.footprints.core.systempreference.SystemPreferences;
import com.lorlarix.footprints.infrastructure.utility.common.EncryptionUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public final class FileStorageUtils
{
    private static final Log LOG = LogFactory.getLog();
    /**
     * Length passed to the random string generator for each URI hash.
     */
    private static final int URI_HASH_LENGTH = 64;
    
    private FileStorageUtils() { }
    
    public static String generateRandomUriHash()
    {
        return EncryptionUtils.generateRandomString(URI_HASH_LENGTH);
    }
    
    /**
     * Throws on the first failure it finds: a blank name, then a blank extension, then a match in
     * the prohibited list. It returns normally otherwise.
     */
    public static void validateAttachmentFileNameAndExtension(String fileName, String fileExtension,
                                                              SystemPreferences allPreferences)
    {
        if (StringUtils.isBlank(fileName))
        {
            throw new FileStorageServiceException(FileStorageServiceErrorCode.UPLOADED_FILE_NAME_IS_BLANK);
        }
        else if (StringUtils.isBlank(fileExtension))
        {
            throw new FileStorageServiceException(FileStorageServiceErrorCode.UPLOADED_FILE_EXTENSION_IS_BLANK);
        }
        
        // The check runs on the joined name, so a prohibited entry can match inside the base name,
        // the dot or the extension. For example, "report" and "exe" give "report.exe", which a
        // list entry "EXE" matches case-insensitively; the name "executive" with extension "pdf"
        // matches it too.
        final String fileFullName = fileName + "." + fileExtension;
        
        final List<String> globalProhibitedFilenames = allPreferences.getGlobalProhibitedFilenames();
        // A null or empty list skips the stream, so in that case nothing is prohibited.
        final boolean isProhibitedFilenameOrExtension =
            CollectionUtils.isNotEmpty (globalProhibitedFilenames) &&
            globalProhibitedFilenames.stream()
            .anyMatch(globalProhibitedFilename ->
                                            StringUtils.containsIgnoreCase(fileFullName, globalProhibitedFilename));
        if (isProhibitedFilenameOrExtension)
        {
            LOG.warn("Filename {0} or extension {1} is not allowed.",
                             fileFullName, fileExtension);
            throw new FileStorageServiceException(FileStorageServiceErrorCode.UPLOADED_FILENAME_OR_EXTENSION_IS_NOT_ALLOWED,
                new Object[] { fileFullName, fileExtension });
        }
    }
    
    /**
     * Returns false only when the check throws a FileStorageServiceException; any other exception
     * still propagates to the caller.
     */
    public static boolean verifyAttachmentFileNameAndExtension(String fileName, String fileExtension,
                                                               SystemPreferences allPreferences)
    {
        boolean isValidationSuccess = true;
        
        try
        {
            validateAttachmentFileNameAndExtension(fileName, fileExtension, allPreferences);
        }
        catch (FileStorageServiceException e)
        {
            isValidationSuccess = false;
        }
        
        return isValidationSuccess;
    }

}
