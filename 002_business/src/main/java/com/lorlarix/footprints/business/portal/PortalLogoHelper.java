/*
 * Stores and retrieves portal logo images in the file storage service, under URIs of the form
 * portal/logo/<uuid>/<encoded name> for permanent logos and portal/logo/temp/<uuid>/<encoded name>
 * for temporary ones. Saving checks the name and extension, generates a fresh uuid, and writes the
 * stream with a time-to-live only when the logo is temporary. Lookups turn a uuid into a URI mask
 * and expect at most one stored file per uuid. Calling saveTempLogo and then persistTempLogo with
 * the returned uuid copies the upload to the permanent location under the same uuid and removes
 * the temporary entry.
 */
package com.lorlarix.footprints.business.portal;

import com.lorlarix.footprints.core.domain.core.FileInfo;
import com.lorlarix.footprints.core.filestorage.FileStorageService;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;
import com.lorlarix.footprints.infrastructure.utility.common.UuidUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.text.StringEscapeUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.stereotype.Component;

@Component
public class PortalLogoHelper {
    // temporal logo is stored for 24 hours
    private static final long TEMPORAL_LOGO_TIME_TO_LIVE = 24 * 60 * 60 * 1000L;

    private static final String PORTAL_LOGO_FORMAT_PREFIX = "portal/logo/";
    private static final String PORTAL_LOGO_FORMAT = "portal/logo/%s/%s";
    private static final String PORTAL_TEMP_LOGO_FORMAT = "portal/logo/temp/%s/%s";
    /**
     * After String.format the doubled %% becomes one literal %, so uuid abc yields the mask
     * portal/logo/abc/% that findFileInfoByUriMask matches against stored URIs; the temp mask
     * below is built the same way.
     */
    private static final String PORTAL_LOGO_MASK_FORMAT = "portal/logo/%s/%%";
    private static final String PORTAL_TEMP_LOGO_MASK_FORMAT = "portal/logo/temp/%s/%%";

    private static final String SYSTEM_PORTAL_LOGO_LOCATION = "classpath:images/fp_logo.png";
    /**
     * Entries are upper case, and validateLogoExtension upper-cases the given extension before the
     * check, so png and PNG both pass while an empty extension is rejected.
     */
    private static final List PORTAL_LOGO_ALLOWED_EXTENSIONS = new ArrayList<>(List.of("PNG", "JPG", "JPEG", "GIF", "TIFF", "BMP", "ICO", "SVG"));

    @Autowired
    private FileStorageService _fileStorageService;

    @Autowired
    private ResourceLoader _resourceLoader;

    /**
     * Searches the permanent location first and falls back to the temporary one, returning null
     * when neither holds the uuid; the holder gets the open storage stream plus the base name and
     * extension split from the decoded file name.
     */
    public PortalLogoStreamHolder getLogo(String logoUuid) {
        PortalLogoStreamHolder result = null;

        FileInfo fileInfo = getFileInfo(logoUuid);
        if (fileInfo == null) {
            fileInfo = getTempFileInfo(logoUuid);
        }

        if (fileInfo != null) {
            result = new PortalLogoStreamHolder();

            InputStream logoStream = _fileStorageService.getFile(fileInfo);
            result.setInputStream(logoStream);

            String fileName = extractFileName(fileInfo.getUri());
            result.setFileBaseName(FilenameUtils.getBaseName(fileName));
            result.setFileExtension(FilenameUtils.getExtension(fileName));
        }

        return result;
    }

    /**
     * Unlike getLogo, only the permanent location is searched, so a logo still in its temporary
     * area yields null.
     */
    public String getFileNameByLogoGuid(String logoGuid) {
        String result = null;

        FileInfo fileInfo = getFileInfo(logoGuid);

        if (fileInfo != null) {
            result = extractFileName(fileInfo.getUri());
        }

        return result;
    }

    private FileInfo getTempFileInfo(String logoUuid) {
        return getFileInfo(PORTAL_TEMP_LOGO_MASK_FORMAT, logoUuid);
    }


    private FileInfo getFileInfo(String logoUuid) {
        return getFileInfo(PORTAL_LOGO_MASK_FORMAT, logoUuid);
    }

    /**
     * Returns null when the mask matches nothing; more than one match fails the Validate check
     * with an IllegalArgumentException instead of picking one.
     */
    private FileInfo getFileInfo(String template, String logoUuid) {
        FileInfo result = null;

        String uriMask = createPortalUriMask(template, logoUuid);
        List<FileInfo> fileInfoList = _fileStorageService.findFileInfoByUriMask(uriMask);
        if (CollectionUtils.isNotEmpty(fileInfoList)) {
            Validate.isTrue(fileInfoList.size() == 1);
            result = fileInfoList.get(0);
        }

        return result;
    }

    private String createPortalUriMask(String template, String logoUuid) {
        return String.format(template, logoUuid);
    }

    /**
     * Does nothing when no temporary file exists for the uuid or when it equals the permanent
     * entry. Otherwise the decoded name is re-encoded into the permanent URI, a different
     * permanent file is deleted, the temporary content is saved there with no time-to-live, and
     * the temporary entry is deleted last, after its stream has been handed to the save.
     */
    public void persistTempLogo(String logoUuid) {
        FileInfo existedTempFileInfo = getTempFileInfo(logoUuid);

        if (existedTempFileInfo != null) {
            FileInfo existedFileInfo = getFileInfo(logoUuid);
            if (existedFileInfo == null || !existedTempFileInfo.equals(existedFileInfo)) {
                String fileName = extractFileName(existedTempFileInfo.getUri());
                URI newPortalURI = createPortalUri(logoUuid, fileName);

                if (existedFileInfo != null && !existedTempFileInfo.equals(existedFileInfo)) {
                    // Removed before the save because the save is the non-overriding variant and
                    // the new URI matches the old one whenever the file name is unchanged.
                    FileInfo deleteResult = _fileStorageService.deleteFile(existedFileInfo);
                    NopUtils.unused(deleteResult);
                }

                InputStream tempLogoStream = _fileStorageService.getFile(existedTempFileInfo);
                FileInfo savedFileInfo = _fileStorageService.saveFileWithoutOverridingExisting(newPortalURI, null, tempLogoStream);
                NopUtils.unused(savedFileInfo);

                FileInfo deletedFileInfo = _fileStorageService.deleteFile(existedTempFileInfo);
                NopUtils.unused(deletedFileInfo);
            }
        }
    }

    public UploadPortalLogoInfo saveTempLogo(InputStream inputStream, String fileBaseName, String fileExtension) {
        return saveLogo(inputStream, fileBaseName, fileExtension, TEMPORAL_LOGO_TIME_TO_LIVE);
    }

    public UploadPortalLogoInfo saveLogo(InputStream inputStream, String fileBaseName, String fileExtension) {
        return saveLogo(inputStream, fileBaseName, fileExtension, null);
    }

    /**
     * Stores the bundled classpath image as a permanent logo under a new uuid on every call; a
     * failure reading the resource is rethrown as SYSTEM_PORTAL_LOGO_RESOURCE_LOADING.
     */
    public UploadPortalLogoInfo saveSystemPortalLogo() {
        UploadPortalLogoInfo result = null;

        Resource logoResource = _resourceLoader.getResource(SYSTEM_PORTAL_LOGO_LOCATION);
        if (logoResource != null) {
            try {
                String fileBaseName = FilenameUtils.getBaseName(logoResource.getFilename());
                String fileExtension = FilenameUtils.getExtension(logoResource.getFilename());
                result = saveLogo(logoResource.getInputStream(), fileBaseName, fileExtension);
            } catch (IOException ex) {
                throw new PortalServiceException(PortalServiceErrorCode.SYSTEM_PORTAL_LOGO_RESOURCE_LOADING, ex);
            }
        }

        return result;
    }

    /**
     * A non-null temporalTime both selects the temp URI and is passed on as the time-to-live; null
     * gives a permanent URI with no expiry. For example, base name logo and extension png saved as
     * temporary land at portal/logo/temp/<new uuid>/logo.png with 86,400,000 as the time-to-live.
     */
    private UploadPortalLogoInfo saveLogo(InputStream inputStream, String fileBaseName, String fileExtension, Long temporalTime) {
        validateLogoFileName(fileBaseName);
        validateLogoExtension(fileExtension);

        String logoUuid = UuidUtils.generateUuid();
        // The file name returned to the caller is this possibly escaped form, and it is also the
        // name encoded into the URI.
        String fileName = escapeHtmlCharsFromName(fileBaseName + "." + fileExtension);

        URI portalURI;
        if(temporalTime != null) {
            portalURI = createPortalTempUri(logoUuid, fileName);

        } else {
            portalURI = createPortalUri(logoUuid, fileName);

        }

        FileInfo savedFileInfo = _fileStorageService.saveFileWithoutOverridingExisting(portalURI, temporalTime, inputStream);
        NopUtils.unused(savedFileInfo);

        UploadPortalLogoInfo logoInfo = new UploadPortalLogoInfo();
        logoInfo.setLogoGuid(logoUuid);
        logoInfo.setLogoFileName(fileName);

        return logoInfo;
    }

    private URI createPortalTempUri(String logoUuid, String fileName) {
        return createPortalUri(PORTAL_TEMP_LOGO_FORMAT, logoUuid, fileName);
    }

    private URI createPortalUri(String logoUuid, String fileName) {
        return createPortalUri(PORTAL_LOGO_FORMAT, logoUuid, fileName);
    }

    /**
     * Only the file name is percent-encoded, so my logo.png becomes
     * portal/logo/<uuid>/my%20logo.png; the uuid is inserted as given.
     */
    private URI createPortalUri(String template, String logoUuid, String fileName) {
        String urlAsString = String.format(template, logoUuid, encodeUri(fileName));

        try {
            return new URI(urlAsString);
        } catch (URISyntaxException ex) {
            throw new PortalServiceException(PortalServiceErrorCode.LOGO_URI_PARSING_EXCEPTION);
        }
   }

    /**
     * Reverses the encoding of the last segment: portal/logo/abc/my%20logo.png gives my logo.png.
     * A URI without any slash is treated as malformed and raises LOGO_URI_PARSING_EXCEPTION.
     */
    private String extractFileName(String uri) {
        String result = null;

        int index = StringUtils.lastIndexOf(uri, '/');

        if (index == -1) {
            throw new PortalServiceException(PortalServiceErrorCode.LOGO_URI_PARSING_EXCEPTION);
        }

        String fileName = uri.substring(index + 1);
        result = decodeUri(fileName);

        return result;
    }

    private void validateLogoSize(long size) {
        if (size < 1) {
            throw new PortalServiceException(PortalServiceErrorCode.LOGO_FILE_IS_EMPTY);
        }
    }

    private void validateLogoFileName(String fileName) {
        if (StringUtils.isBlank(fileName)) {
            throw new PortalServiceException(PortalServiceErrorCode.LOGO_FILE_NAME_IS_BLANK);
        }
    }

    private void validateLogoExtension(String extension) {
        if (!PORTAL_LOGO_ALLOWED_EXTENSIONS.contains(extension.toUpperCase())) {
            throw new PortalServiceException(PortalServiceErrorCode.LOGO_FILE_INVALID_EXTENSION);
        }
    }

    private String encodeUri(String source) {
        String result = null;

        try {
            // A URI built from only a fragment quotes the characters that are illegal there, and
            // toASCIIString also percent-encodes non-ASCII characters as UTF-8; the string starts
            // with the fragment marker #, which replaceFirst strips, so my logo.png yields
            // my%20logo.png.
            result = new URI(null, null, source).toASCIIString().replaceFirst("#", "");
        } catch (URISyntaxException ex) {
            throw new PortalServiceException(PortalServiceErrorCode.LOGO_URI_PARSING_EXCEPTION);
        }

        return result;
    }

    private String decodeUri(String source) {
        String result = null;

        try {
            result = URLDecoder.decode(source, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new PortalServiceException(PortalServiceErrorCode.LOGO_URI_PARSING_EXCEPTION);
        }

        return result;
    }

    private String escapeHtmlCharsFromName(String fileName) {
        // Only a name holding both '<' and '>' is escaped, e.g. "<a>.png" becomes "&lt;a&gt;.png".
        // Other names are kept as given.
        if (fileName.contains(">") && fileName.contains("<")) {
            return StringEscapeUtils.escapeHtml4(fileName);
        }

        return fileName;
    }
}
