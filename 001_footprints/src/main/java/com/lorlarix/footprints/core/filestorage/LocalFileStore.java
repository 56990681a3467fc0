package com.lorlarix.footprints.core.filestorage;

import com.lorlarix.footprints.core.domain.core.FileInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Keeps each file's content in a local folder, in a file named after the id of its
 * {@link FileInfo}; the URI, dates and size stay on the FileInfo row.
 */
public class LocalFileStore implements FileStore {

    private final File _folder;

    /**
     * @param folder the folder that holds the files; made when missing
     */
    public LocalFileStore(File folder) {
        _folder = folder;
        if (!_folder.isDirectory() && !_folder.mkdirs()) {
            throw new FileStorageServiceException(FileStorageServiceErrorCode.CANNOT_INITIALIZE_REPOSITORY);
        }
    }

    public File getFolder() {
        return _folder;
    }

    @Override
    public void saveFile(FileInfo fileInfo, InputStream fileInputStream) {
        try {
            fileInfo.setSize(Files.copy(fileInputStream, getPath(fileInfo), StandardCopyOption.REPLACE_EXISTING));
        } catch (IOException ex) {
            throw new FileStorageServiceException(FileStorageServiceErrorCode.CANNOT_SAVE_FILE, ex);
        }
    }

    @Override
    public InputStream getFile(FileInfo fileInfo) {
        try {
            return Files.newInputStream(getPath(fileInfo));
        } catch (IOException ex) {
            throw new FileStorageServiceException(FileStorageServiceErrorCode.CANNOT_LOAD_FILE, ex);
        }
    }

    @Override
    public void deleteFile(FileInfo fileInfo) {
        try {
            Files.deleteIfExists(getPath(fileInfo));
        } catch (IOException ex) {
            throw new FileStorageServiceException(FileStorageServiceErrorCode.CANNOT_DELETE_FILE, ex);
        }
    }

    private Path getPath(FileInfo fileInfo) {
        return new File(_folder, String.valueOf(fileInfo.getId())).toPath();
    }
}
