/*
 * Translates an image MIME type string into a file extension with a leading dot, using one static
 * lookup table. The table is filled once during class initialisation and only read afterwards. The
 * static block fills it through initializeMap, which adds the common formats first and the
 * uncommon ones second. Where the same key is put twice, the later put wins. Callers use only
 * getExtensionFromMimeType, and the class cannot be instantiated.
 */
package com.lorlarix.footprints.business.emailrequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides a way in which for a given MIME type this class returns the next appropriate suffix for the image file.
 */
public final class MimeTypeMapping {

    /**
     * Keyed by the exact MIME string, including case and any parameters. Values carry the leading
     * dot, so "image/png" maps to ".png", and several aliases can point at one extension.
     */
    private static Map<String, String> _MimeTypeToExtensionMap = new HashMap<String, String>();

    static {
        // Runs once during class initialisation, before any call to getExtensionFromMimeType can
        // read the map.
        initializeMap();
    }

    /**
     * This method returns the next appropriate suffix for the image file type in the
     * MIME type specified as a parameter.
     *
     * @param mimeType The mime type.
     * @return The target file extension for the mime type.
     */
    public static String getExtensionFromMimeType(String mimeType) {
        // Plain exact-match lookup with no normalisation. "IMAGE/JPEG", "image/jpeg; name=a", null
        // and any type not put below all return null, so callers must handle a null extension.
        return _MimeTypeToExtensionMap.get(mimeType);
    }

    /**
     * This method initializes the internal map for common and uncommon image types.
     */
    private static void initializeMap() {
        // Order matters only for keys present in both groups: the uncommon group runs second, so
        // its value would replace a common one.
        initializeCommonImageTypes();
        initializeUncommonImageTypes();
    }

    /**
     * This method initializes the internal map for common image types.
     */
    private static void initializeCommonImageTypes() {
        // Ten JPEG aliases, including the underscore-suffixed ones, all resolve to ".jpg". A given
        // spelling must match exactly to be found.
        _MimeTypeToExtensionMap.put("image/jpeg", ".jpg");
        _MimeTypeToExtensionMap.put("image/jpg", ".jpg");
        _MimeTypeToExtensionMap.put("image/jp_", ".jpg");
        _MimeTypeToExtensionMap.put("image/jpe_", ".jpg");
        _MimeTypeToExtensionMap.put("image/pjpeg", ".jpg");
        _MimeTypeToExtensionMap.put("image/pipeg", ".jpg");
        _MimeTypeToExtensionMap.put("application/jpg", ".jpg");
        _MimeTypeToExtensionMap.put("application/x-jpg", ".jpg");
        _MimeTypeToExtensionMap.put("application/x-jpeg", ".jpg");
        _MimeTypeToExtensionMap.put("image/vnd.swiftview-jpeg", ".jpg");

        _MimeTypeToExtensionMap.put("application/png", ".png");
        _MimeTypeToExtensionMap.put("application/x-png", ".png");
        _MimeTypeToExtensionMap.put("image/x-png", ".png");
        _MimeTypeToExtensionMap.put("image/png", ".png");

        _MimeTypeToExtensionMap.put("image/gif", ".gif");
        _MimeTypeToExtensionMap.put("image/gi_", ".gif");

        _MimeTypeToExtensionMap.put("image/bmp", ".bmp");
        _MimeTypeToExtensionMap.put("image/x-bmp", ".bmp");
        _MimeTypeToExtensionMap.put("image/x-bitmap", ".bmp");
        _MimeTypeToExtensionMap.put("image/x-win-bitmap", ".bmp");
        _MimeTypeToExtensionMap.put("image/x-windows-bmp", ".bmp");
        _MimeTypeToExtensionMap.put("image/ms-bmp", ".bmp");
        _MimeTypeToExtensionMap.put("image/x-ms-bmp", ".bmp");
        _MimeTypeToExtensionMap.put("application/bmp", ".bmp");
        _MimeTypeToExtensionMap.put("application/x-bmp", ".bmp");
        _MimeTypeToExtensionMap.put("application/x-win-bitmap", ".bmp");

        // Both the "tif" and "tiff" spellings of the type map to the four-letter ".tiff"
        // extension.
        _MimeTypeToExtensionMap.put("image/tif", ".tiff");
        _MimeTypeToExtensionMap.put("image/x-tif", ".tiff");
        _MimeTypeToExtensionMap.put("image/tiff", ".tiff");
        _MimeTypeToExtensionMap.put("image/x-tiff", ".tiff");
        _MimeTypeToExtensionMap.put("application/tif", ".tiff");
        _MimeTypeToExtensionMap.put("application/x-tif", ".tiff");
        _MimeTypeToExtensionMap.put("application/tiff", ".tiff");
        _MimeTypeToExtensionMap.put("application/x-tiff", ".tiff");
    }

    /**
     * This method initializes the internal map for uncommon image types.
     */
    private static void initializeUncommonImageTypes() {
        // Some keys in this group are put twice. HashMap.put replaces the earlier value, so the
        // last put for a key is what lookups return.
        _MimeTypeToExtensionMap.put("image/x-jg", ".art");
        _MimeTypeToExtensionMap.put("image/vnd.dwg", ".dwg");
        _MimeTypeToExtensionMap.put("image/x-dwg", ".dwg");
        _MimeTypeToExtensionMap.put("image/fif", ".fif");
        _MimeTypeToExtensionMap.put("image/florian", ".flo");
        _MimeTypeToExtensionMap.put("image/vnd.fpx", ".fpx");
        _MimeTypeToExtensionMap.put("image/vnd.net-fpx", ".fpx");
        _MimeTypeToExtensionMap.put("image/g3fax", ".g3");
        _MimeTypeToExtensionMap.put("image/x-icon", ".ico");
        _MimeTypeToExtensionMap.put("image/ief", ".iefs");
        _MimeTypeToExtensionMap.put("image/x-jps", ".jps");
        _MimeTypeToExtensionMap.put("image/jutvision", ".jut");
        _MimeTypeToExtensionMap.put("image/vasa", ".mcf");
        _MimeTypeToExtensionMap.put("image/naplps", ".nap");
        _MimeTypeToExtensionMap.put("image/x-niff", ".nif");
        _MimeTypeToExtensionMap.put("image/x-portable-bitmap", ".pbm");
        _MimeTypeToExtensionMap.put("image/x-pict", ".pict");
        _MimeTypeToExtensionMap.put("image/x-pcx", ".pcx");
        _MimeTypeToExtensionMap.put("image/x-portable-graymap", ".pgm");
        _MimeTypeToExtensionMap.put("image/x-portable-greymap", ".pgm");
        _MimeTypeToExtensionMap.put("image/pict", ".pic");
        _MimeTypeToExtensionMap.put("image/x-xpixmap", ".pm");
        _MimeTypeToExtensionMap.put("image/x-portable-anymap", ".pnm");
        _MimeTypeToExtensionMap.put("image/x-portable-pixmap", ".ppm");
        _MimeTypeToExtensionMap.put("image/x-quicktime", ".qif");
        // "image/cmu-raster" is put here and again two lines down. The later ".rast" replaces
        // ".ras", so a lookup returns ".rast", while "image/x-cmu-raster" keeps ".ras".
        _MimeTypeToExtensionMap.put("image/cmu-raster", ".ras");
        _MimeTypeToExtensionMap.put("image/x-cmu-raster", ".ras");
        _MimeTypeToExtensionMap.put("image/cmu-raster", ".rast");
        _MimeTypeToExtensionMap.put("image/vnd.rn-realflash", ".rf");
        _MimeTypeToExtensionMap.put("image/x-rgb", ".rgb");
        _MimeTypeToExtensionMap.put("image/vnd.rn-realpix", ".rp");
        // These two lines replace the ".dwg" values put earlier for the same keys, so
        // "image/vnd.dwg" and "image/x-dwg" both look up as ".svf".
        _MimeTypeToExtensionMap.put("image/vnd.dwg", ".svf");
        _MimeTypeToExtensionMap.put("image/x-dwg", ".svf");
        // Replaces the earlier ".flo" for "image/florian", so lookups return ".turbot".
        _MimeTypeToExtensionMap.put("image/florian", ".turbot");
        _MimeTypeToExtensionMap.put("image/vnd.wap.wbmp", ".wbmp");
        _MimeTypeToExtensionMap.put("image/x-xbitmap", ".xbm");
        _MimeTypeToExtensionMap.put("image/x-xbm", ".xbm");
        _MimeTypeToExtensionMap.put("image/xbm", ".xbm");
        _MimeTypeToExtensionMap.put("image/vnd.xiff", ".xif");
        // Replaces the ".pm" put earlier for "image/x-xpixmap", so lookups return ".xpm".
        _MimeTypeToExtensionMap.put("image/x-xpixmap", ".xpm");
        _MimeTypeToExtensionMap.put("image/xpm", ".xpm");
        _MimeTypeToExtensionMap.put("image/x-xwd", ".xwd");
        _MimeTypeToExtensionMap.put("image/x-xwindowdump", ".xwd");
    }

    /**
     * Private constructor
     */
    private MimeTypeMapping() {

    }
}
