package com.lorlarix.footprints.core.filestorage;

import com.lorlarix.footprints.core.domain.core.FileInfo;

import java.io.InputStream;

/**
 * Saves, retrieves and deletes files described by a {@link FileInfo}.
 */
public interface FileStore
{
    /**
     * Every operation takes the FileInfo describing the file it acts on.
     */
    void saveFile (FileInfo fileInfo, InputStream fileInputStream);

    InputStream getFile (FileInfo fileInfo);

    void deleteFile (FileInfo fileInfo);
}
