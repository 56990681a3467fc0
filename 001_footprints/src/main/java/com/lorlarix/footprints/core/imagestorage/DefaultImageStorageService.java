/*
 * Turns image names into file storage URIs of the form images/<library>/<style>/<hash> and passes
 * the saving, lookup and deletion to FileStorageService. Saving by file name uses the URL-encoded
 * name as hash and overwrites a file with the same name. Saving an upload makes a random hash and
 * refuses to overwrite. Deleting by file name matches every style through a URI mask, while the
 * other methods address one style.
 */
package com.lorlarix.footprints.core.imagestorage;

import com.lorlarix.footprints.core.domain.core.FileInfo;
import com.lorlarix.footprints.core.filestorage.FileStorageService;
import com.lorlarix.footprints.core.filestorage.FileStorageUtils;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Images kept in the file storage under the URI "images/&lt;library&gt;/&lt;style&gt;/&lt;uri hash&gt;". A named
 * image's URI hash is its URL-encoded file name; an uploaded image gets a random hash that keeps
 * its extension.
 */
@Service
public class DefaultImageStorageService implements ImageStorageService
{
    private static final String IMAGES_ROOT = "images/";

    private static final String ENCODING = "UTF-8";

    @Autowired
    private FileStorageService _fileStorageService;

    @Override
    public String saveImage(InputStream fileStream, String fileName, String librarySubPath, boolean useDimension)
    {
        // DEFAULT_IMAGE_STYLE comes from ImageStorageService.
        return saveImage(fileStream, fileName, librarySubPath, DEFAULT_IMAGE_STYLE, useDimension);
    }

    /**
     * The image is stored as it is uploaded; no resized copy is made.
     */
    @Override
    public String saveImage(InputStream fileStream, String fileName, String librarySubPath, String imageStyle,
                            boolean useDimension)
    {
        if (StringUtils.isBlank(fileName))
        {
            throw new ImageStorageServiceException(ImageStorageServiceErrorCode.FILE_NAME_IS_BLANK);
        }
        // URLEncoder turns "my photo.png" into "my+photo.png", and the same encoding is used again
        // in deleteImage so its mask finds the file.
        final String uriHash = encode(fileName);
        // Overwrites with no expiration, so saving the same name in the same library and style
        // replaces the image.
        _fileStorageService.saveFileOverridingExisting(generateUri(librarySubPath, uriHash, imageStyle), null,
                                                       fileStream);
        return uriHash;
    }

    @Override
    public String saveRichEditorImage(InputStream fileStream, String fileName, long fileSize, String librarySubPath)
    {
        return saveImage(fileStream, fileName, fileSize, librarySubPath);
    }

    @Override
    public String saveImage(InputStream fileStream, String fileName, long fileSize, String librarySubPath)
    {
        // A null name or ".png" has a blank part before the dot and fails here; "photo" has no
        // dot, so it passes here and fails below on its empty extension.
        if (StringUtils.isBlank(StringUtils.substringBeforeLast(fileName, ".")))
        {
            throw new ImageStorageServiceException(ImageStorageServiceErrorCode.FILE_NAME_IS_BLANK);
        }
        final String extension = fileName.contains(".") ? StringUtils.substringAfterLast(fileName, ".") : "";
        if (StringUtils.isBlank(extension))
        {
            throw new ImageStorageServiceException(ImageStorageServiceErrorCode.FILE_EXTENSION_IS_BLANK);
        }
        if (fileSize <= 0)
        {
            throw new ImageStorageServiceException(ImageStorageServiceErrorCode.FILE_IS_EMPTY);
        }
        // The size is only checked, not passed on; since the hash is random, a clash with an
        // existing URI ends in FILE_URI_ALREADY_USED and never in a replacement.
        final String uriHash = FileStorageUtils.generateRandomUriHash() + "." + encode(extension);
        _fileStorageService.saveFileWithoutOverridingExisting(generateUri(librarySubPath, uriHash,
                                                                          DEFAULT_IMAGE_STYLE), null, fileStream);
        return uriHash;
    }

    @Override
    public FileInfo getImage(String library, String uriHash, String imageStyle)
    {
        return _fileStorageService.findFileInfo(generateUri(library, uriHash, imageStyle));
    }

    /**
     * Deletes the image in every style.
     */
    @Override
    public void deleteImage(String library, String fileName)
    {
        if (StringUtils.isBlank(library))
        {
            throw new ImageStorageServiceException(ImageStorageServiceErrorCode.FILE_LIBRARY_IS_BLANK);
        }
        // % in the style position matches any style, so every copy of the encoded name in the
        // library is marked deleted; no match deletes nothing.
        for (FileInfo fileInfo : _fileStorageService.findFileInfoByUriMask(IMAGES_ROOT + library + "/%/" + encode(fileName)))
        {
            _fileStorageService.deleteFile(fileInfo);
        }
    }

    @Override
    public void deleteImage(String library, String uriHash, String imageStyle)
    {
        // An unknown URI makes deleteFile return null, so removing an image that is not there has
        // no effect.
        _fileStorageService.deleteFile(generateUri(library, uriHash, imageStyle));
    }

    @Override
    public URI generateUri(String library, String uriHash, String imageStyle)
    {
        if (StringUtils.isBlank(library))
        {
            throw new ImageStorageServiceException(ImageStorageServiceErrorCode.FILE_LIBRARY_IS_BLANK);
        }
        if (StringUtils.isBlank(imageStyle))
        {
            throw new ImageStorageServiceException(ImageStorageServiceErrorCode.IMAGE_STYLE_IS_BLANK);
        }
        try
        {
            // The library and style go into the URI unencoded, so a character such as a space in
            // them ends in URI_SYNTAX_EXCEPTION; the hash is already encoded by the save methods.
            return new URI(IMAGES_ROOT + library + "/" + imageStyle + "/" + uriHash);
        }
        catch (URISyntaxException ex)
        {
            throw new ImageStorageServiceException(ImageStorageServiceErrorCode.URI_SYNTAX_EXCEPTION, ex);
        }
    }

    private static String encode(String value)
    {
        try
        {
            // UTF-8 is a charset that every Java platform must support.
            return URLEncoder.encode(value, ENCODING);
        }
        catch (UnsupportedEncodingException ex)
        {
            throw new ImageStorageServiceException(ImageStorageServiceErrorCode.UNSUPPORTED_ENCODING_UTF8, ex);
        }
    }
}
