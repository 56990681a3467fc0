/*
 * Resolves the attachment-list email keyword for one item into a list of attachment file names, as
 * plain text or as HTML. Both resolve methods call one builder. It uses the attachments already on
 * the item when the item's dependency filter loaded them. Otherwise it loads them through the
 * ACTIVE definition version and keeps them in the per-render working cache under the shared
 * attachments key. Each attachment becomes an entry of name, dot and extension, and only the HTML
 * variant escapes those parts.
 */
package com.lorlarix.footprints.business.notification.template;

import com.lorlarix.footprints.business.container.attachment.ContainerAttachmentService;
import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.notification.NotificationEmailHelper;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.AttachmentInfo;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("AttachmentListKeyword")
public class AttachmentListKeyword extends BaseKeyword {

  private static final String LABEL = "Attachment List";
  private static final KeywordCategory CATEGORY = KeywordCategory.ALL_ITEM_TYPES;

  @Autowired
  private ContainerAttachmentService _containerAttachmentService;
  @Autowired
  private ContainerDefinitionService _containerDefinitionService;
  @Autowired
  private NotificationEmailHelper _notificationEmailHelper;

  public AttachmentListKeyword() {
    super(LABEL, CATEGORY);
  }

  @Override
  public KeywordValueResolveType getKeywordValueResolveType() {
    return KeywordValueResolveType.INTERNAL_WITH_DYNAMIC_ITEM;
  }

  @Override
  public String resolveValue(AggregateDynamicItem dynamicItem, ApplicationUser user, final Map<String, Object> keywordsWorkingCache) {
    NopUtils.unused(new Object[] { user, keywordsWorkingCache });
    // Plain-text path: names and extensions are written unescaped, separated by the helper's
    // plain-text newline.
    return generateTempplateBody(dynamicItem, false, keywordsWorkingCache);
  }

  private String generateTempplateBody(final AggregateDynamicItem dynamicItem, boolean isHtml,
      final Map<String, Object> keywordsWorkingCache) {

    // We use the loaded attachments if present in the dynamicItem's associated DependencyFilter restrictions
    final List<AttachmentInfo> attachments;
    // When the dependency filter loaded attachments, those are used as they stand and the working
    // cache is neither read nor written. Otherwise a later keyword in the same render finds the
    // list under CACHE_KEY_ATTACHMENTS and skips the service call.
    if (dynamicItem.getDependencyFilter() != null && dynamicItem.getDependencyFilter().isLoadingAttachments()) {
      attachments = dynamicItem.getAttachments();
    } else {
      attachments = getFromCache(CACHE_KEY_ATTACHMENTS, keywordsWorkingCache, new Callable<List<AttachmentInfo>>() {
        @Override
        public List<AttachmentInfo> call() throws Exception {
          // Attachments are looked up by the id of the definition version that is ACTIVE for the
          // item's definition, together with the item id.
          ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.findDefinitionVersionByDefinitionIdAndStatus(dynamicItem.getDefinitionId(),
              ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
          return _containerAttachmentService.retrieveAttachmentsForDynamicItem(itemDefinitionVersion.getId(), dynamicItem.getId());
        }
      });
    }

    // The separator comes from the email helper and depends on the output kind, so the same loop
    // serves both variants.
    String newLine = _notificationEmailHelper.getNewLine(isHtml);

    StringBuilder body = new StringBuilder();
    // Each entry is preceded by the separator and followed by ';', so the body starts with a
    // separator. For attachments a.txt and b.pdf the loop yields NL a.txt; NL b.pdf; before
    // trimming.
    for (AttachmentInfo attachmentInfo : attachments) {
      body.append(newLine);
      String name = attachmentInfo.getName();
      String extension = attachmentInfo.getExtension();
      if (isHtml) {
        name = escapeHtml(name);
        extension = escapeHtml(extension);
      }
      body.append(name);
      body.append(".");
      body.append(extension);
      body.append(";");
    }
    // Removes only the last ';', so entries are separated but not terminated. An empty list leaves
    // the builder empty and the keyword resolves to an empty string.
    if (body.length() > 0) {
      body.delete(body.length() - 1, body.length());
    }
    return body.toString();
  }

  /**
   * Replaces the five HTML-significant characters with entities and copies every other character;
   * for example R&D <v2> becomes R&amp;D &lt;v2&gt;. A null input returns null.
   */
  private static String escapeHtml(String text) {
    if (text == null) {
      return null;
    }
    StringBuilder escaped = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&':
          escaped.append("&amp;");
          break;
        case '<':
          escaped.append("&lt;");
          break;
        case '>':
          escaped.append("&gt;");
          break;
        case '"':
          escaped.append("&quot;");
          break;
        case '\'':
          escaped.append("&#39;");
          break;
        default:
          escaped.append(c);
      }
    }
    return escaped.toString();
  }

  @Override
  public String resolveValueAsHtml(AggregateDynamicItem dynamicItem, ApplicationUser user, final Map<String, Object> keywordsWorkingCache) {
    NopUtils.unused(new Object[] { user, keywordsWorkingCache });
    // HTML path: the same builder with escaping switched on and the helper's HTML newline as
    // separator.
    return generateTempplateBody(dynamicItem, true, keywordsWorkingCache);
  }

}
