/*
 * Builds attachment URIs from ids and file names, builds string masks that match groups of them,
 * and parses the name, extension and MIME type back out of a stored URI string.
 */
package com.lorlarix.footprints.business.container.attachment;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Storage URIs of attachments and their parsing. Item attachments live under
 * attachments/&lt;container&gt;/&lt;item&gt;/&lt;record&gt;/, uploads not yet saved with a record under
 * attachments/temp/&lt;definition&gt;/, item definition attachments under
 * definitions/&lt;container&gt;/&lt;item&gt;/. The query part makes each URI unique; masks end in the
 * file store's wildcard %.
 */
public final class AttachmentUtils {

	private static final String ITEM_ROOT = "attachments/";
	private static final String TEMP_ROOT = ITEM_ROOT + "temp/";
	private static final String DEFINITION_ROOT = "definitions/";
	private static final String WILDCARD = "%";
	private static final String DEFAULT_MIME_TYPE = "application/octet-stream";

	private AttachmentUtils() {
	}

	public static URI createTempItemAttachmentUri(long definitionId, String fileName, String fileExtension) {
		// Example: definition 5, name "report", extension "pdf" gives the path
		// attachments/temp/5/report.pdf plus a random query.
		return createUri(TEMP_ROOT + definitionId + "/" + fileName + "." + fileExtension);
	}

	public static URI createItemAttachmentUri(long containerDefinitionId, long itemDefinitionId, long dynamicItemId, String fileName,
			String fileExtension) {
		// Reuses the mask with the % stripped, so a stored path and the mask that finds it stay in
		// step; ids 1, 2, 3 give attachments/1/2/3/ before the file name.
		return createUri(createItemAttachmentUriMask(containerDefinitionId, itemDefinitionId, dynamicItemId).replace(WILDCARD, "")
				+ fileName + "." + fileExtension);
	}

	public static URI createDefinitionAttachmentUri(long containerDefinitionId, long itemDefinitionId, String fileExtension) {
		// The file name is a random UUID, so the caller's own file name does not appear in the
		// path.
		return createUri(DEFINITION_ROOT + containerDefinitionId + "/" + itemDefinitionId + "/" + UUID.randomUUID() + "." + fileExtension);
	}

	public static String createItemAttachmentUriMask(long containerDefinitionId, long itemDefinitionId, long dynamicItemId) {
		return ITEM_ROOT + containerDefinitionId + "/" + itemDefinitionId + "/" + dynamicItemId + "/" + WILDCARD;
	}

	public static String createContainerAttachmentsUriMask(long containerDefinitionId) {
		// The slash before % keeps container 1's mask from also matching paths of container 12.
		return ITEM_ROOT + containerDefinitionId + "/" + WILDCARD;
	}

	public static String createDefinitionAttachmentUriMask(long containerDefinitionId, long itemDefinitionId) {
		return DEFINITION_ROOT + containerDefinitionId + "/" + itemDefinitionId + "/" + WILDCARD;
	}

	public static String createDefinitionAttachmentUriMask(long containerDefinitionId) {
		return DEFINITION_ROOT + containerDefinitionId + "/" + WILDCARD;
	}

	public static URI toURI(String uri) {
		return URI.create(uri);
	}

	/**
	 * The file name (without extension) as stored, with the URI's escapes decoded.
	 */
	public static String parseFileName(String uri) {
		// getPath leaves out the random query; the leading / lets substringAfterLast work on a
		// path without a slash, and a name with no dot comes back whole.
		return StringUtils.substringBeforeLast(StringUtils.substringAfterLast("/" + toURI(uri).getPath(), "/"), ".");
	}

	/**
	 * The file name (without extension) as it stands in the URI.
	 */
	public static String parseFileNameWithoutDecoding(String uri) {
		return StringUtils.substringBeforeLast(StringUtils.substringAfterLast("/" + toURI(uri).getRawPath(), "/"), ".");
	}

	public static String parseFileExtension(String uri) {
		String fileName = StringUtils.substringAfterLast("/" + toURI(uri).getPath(), "/");
		// Only the last dot counts: archive.tar.gz gives gz, and a name without a dot gives an
		// empty string.
		return fileName.contains(".") ? StringUtils.substringAfterLast(fileName, ".") : "";
	}

	public static String parseMimeType(String uri) {
		// Guessed from the file name alone by the JDK's URLConnection table; an unknown extension
		// falls back to application/octet-stream.
		String mimeType = URLConnection.guessContentTypeFromName(StringUtils.substringAfterLast("/" + toURI(uri).getPath(), "/"));
		return mimeType == null ? DEFAULT_MIME_TYPE : mimeType;
	}

	private static URI createUri(String path) {
		try {
			// The multi-argument URI constructor percent-encodes characters illegal in a path,
			// such as spaces, which parseFileName decodes again; the UUID goes in as the query.
			return new URI(null, null, path, UUID.randomUUID().toString(), null);
		} catch (URISyntaxException ex) {
			throw new IllegalArgumentException(path, ex);
		}
	}

}
