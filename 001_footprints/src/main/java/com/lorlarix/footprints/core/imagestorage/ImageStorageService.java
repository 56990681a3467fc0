package com.lorlarix.footprints.core.imagestorage;

import com.lorlarix.footprints.core.domain.core.FileInfo;
import com.lorlarix.footprints.infrastructure.framework.component.ApplicationService;
import com.lorlarix.footprints.infrastructure.framework.error.DefaultServiceException;

import java.io.InputStream;
import java.net.URI;

/**
 * The exception class is given by name as a string, so the compiler does not check it; renaming or
 * moving ImageStorageServiceException requires updating this value.
 */
@DefaultServiceException(value = "com.lorlarix.footprints.core.imagestorage.ImageStorageServiceException")
public interface ImageStorageService extends ApplicationService
{
    public static final String ICON_LIBRARY = "icon";
    public static final String DEFAULT_IMAGE_STYLE = "default";

    /**
     * Save image
     *
     * @param fileStream
     *            The input stream of the file
     * @param fileName
     *            The file name
     * @param librarySubPath
     *            The library sub path
     * @param useDimension
     *            Generate image with maximum dimension.
     * @return The image file name after saving on the backend
     */
    public String saveImage(InputStream fileStream, String fileName, String librarySubPath, boolean useDimension);

    /**
     * Save image
     *
     * @param fileStream
     *            The input stream of the file
     * @param fileName
     *            The file name
     * @param librarySubPath
     *            The library sub path
     * @param imageStyle
     *            Image style to use.
     * @param useDimension
     *            Generate image with maximum dimension.
     * @return The image file name after saving on the backend
     */
    public String saveImage(InputStream fileStream,
                                     String fileName,
                                     String librarySubPath,
                                     String imageStyle,
                                     boolean useDimension);

    /**
     * Used for rich text editor
     */
    public String saveRichEditorImage(InputStream fileStream, String fileName, long fileSize, String librarySubPath);
    
    /**
     * Used for general upload of file.
     */
    public String saveImage(InputStream fileStream, String fileName, long fileSize, String librarySubPath);

    /**
     * Images are found by library, URI hash and style together, the same three keys taken by
     * generateUri and the second deleteImage.
     */
    public FileInfo getImage(String library, String uriHash, String imageStyle);

    /**
     * Deletes by stored file name; the overload below deletes by URI hash and style instead.
     */
    public void deleteImage (String library, String fileName);

    public void deleteImage (String library, String uriHash, String imageStyle);

    public URI generateUri(String library, String uriHash, String imageStyle);
}
