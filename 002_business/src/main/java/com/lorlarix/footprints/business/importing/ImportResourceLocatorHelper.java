package com.lorlarix.footprints.business.importing;

import com.lorlarix.footprints.core.domain.core.FileInfo;
import com.lorlarix.footprints.core.filestorage.FileStorageService;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.InputStreamResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;
import org.springframework.stereotype.Component;

/**
 * Finds the source file of an import: uploaded into the file storage, on a (network) file system,
 * or at an HTTP address.
 */
@Component
public class ImportResourceLocatorHelper {

	@Autowired
	private FileStorageService _fileStorageService;

	public Resource findUploadedFile(String fileUri) throws URISyntaxException {
		FileInfo fileInfo = _fileStorageService.getFileInfo(new URI(fileUri));
		return new InputStreamResource(_fileStorageService.getFile(fileInfo));
	}

	public Resource findFileUsingFileSystem(String path) throws FileNotFoundException {
		Resource resource = new FileSystemResource(path);
		return existingResource(resource, path);
	}

	public Resource findFileUsingHttp(String url) throws IOException {
		return existingResource(new UrlResource(url), url);
	}

	/**
	 * Asset Core gives the address of its export and the file name; the name is resolved against
	 * the address unless the address already ends with it.
	 */
	public Resource findFileUsingHttpFromAssetCore(String url, String fileName) throws IOException {
		Resource resource = new UrlResource(url);
		if (!url.endsWith(fileName)) {
			resource = resource.createRelative(fileName);
		}
		return existingResource(resource, url);
	}

	private Resource existingResource(Resource resource, String location) throws FileNotFoundException {
		if (!resource.exists()) {
			throw new FileNotFoundException(location);
		}
		return resource;
	}
}
