/*
 * Rewrites the src attributes of img tags in an HTML body so that images not addressed over http
 * point to inline content ids, and derives display names for image files.
 * configureImagesSourceOnHtml collects the src values and builds a map from each old value to its
 * replacement. It then hands that map to HtmlUtils to apply.
 */
package com.lorlarix.footprints.business.notification.template;

import com.lorlarix.footprints.infrastructure.utility.common.HtmlUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

@Component
public class NotificationImagesHelper {

	private static final String CID_LABEL = "cid:";
	private static final String HTML_IMG_LABEL = "img";
	private static final String HTM_SRC_LABEL = "src";

	private static final String EMPTY_VALUE = "";
	private static final String IMAGE_URL = "image/icon?iconName=";
	private static final int IMAGE_PREFIX_LENGTH = 65;
	private static final String HTTP = "http";

	/**
	 * Returns the body unchanged when it has no img src values.
	 */
	public String configureImagesSourceOnHtml(String htmlBody) {

		String htmlEditorValue = htmlBody;
		List<String> imagesSource = HtmlUtils.findHtmlValuesByTagAndAttribute(htmlEditorValue, HTML_IMG_LABEL,
				HTM_SRC_LABEL);

		if (CollectionUtils.isNotEmpty(imagesSource)) {
			Map<String, String> imagesSourceMapToReplaceOnHtml = generateImagesSourceMapToReplaceOnHtml(imagesSource);
			htmlEditorValue = HtmlUtils.replaceAttributeValuesOnHtml(htmlEditorValue, HTML_IMG_LABEL, HTM_SRC_LABEL,
					imagesSourceMapToReplaceOnHtml);
		}

		return htmlEditorValue;

	}

	/**
	 * Drops the first IMAGE_PREFIX_LENGTH characters. A null name is also returned as is, since
	 * the resulting exception is caught.
	 */
	public String getImageDisplayName(String fileName) {
		try {
			return fileName.substring(IMAGE_PREFIX_LENGTH);
		} catch (Throwable throwable) {
			// names shorter than the prefix are returned unchanged
			return fileName;
		}

	}

	/**
	 * Sources starting with "http", which covers "https" too, get no entry and keep their value.
	 * For all other sources, every occurrence of "image/icon?iconName=" is removed and "cid:" is
	 * prepended; for example "image/icon?iconName=logo.png" maps to "cid:logo.png". Duplicate
	 * sources collapse into one map entry.
	 */
	private Map<String, String> generateImagesSourceMapToReplaceOnHtml(Iterable<String> imagesSource) {

		Map<String, String> imagesSourceMapToReplaceHtmltext = new HashMap<String, String>();

		for (String imageSource : imagesSource) {

			if (!imageSource.startsWith(HTTP)) {

				String imageName = imageSource;
				imageName = imageName.replace(IMAGE_URL, EMPTY_VALUE);
				StringBuilder newImageSource = new StringBuilder(CID_LABEL).append(imageName);

				imagesSourceMapToReplaceHtmltext.put(imageSource, newImageSource.toString());
			}

		}

		return imagesSourceMapToReplaceHtmltext;

	}

}
