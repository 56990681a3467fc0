/*
 * Resolves the WF ballot link email keyword to the VIEW URL of the item's record, either as bare
 * text or as an HTML anchor. Both variants look up the ACTIVE definition version for the item's
 * definition. They then ask the URL service for a record URL for that version, item and user. When
 * no active version is found they return an empty string. Neither variant reads or writes the
 * keywords working cache, so each call repeats the lookup.
 */
package com.lorlarix.footprints.business.notification.template;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.business.url.UrlService;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.rule.operation.action.UrlRecordOperationType;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("BallotLinkKeyword")
public class BallotLinkKeyword extends BaseKeyword {

  private static final String LABEL = "WF Ballot Link";
  private static final KeywordCategory CATEGORY = KeywordCategory.CHANGE_MANAGEMENT;

  @Autowired
  private UrlService _urlService;
  @Autowired
  private ContainerDefinitionService _containerDefinitionService;

  @Override
  public KeywordValueResolveType getKeywordValueResolveType() {
    return KeywordValueResolveType.INTERNAL_WITH_DYNAMIC_ITEM;
  }

  @Override
  public String resolveValue(AggregateDynamicItem dynamicItem, ApplicationUser user, final Map<String, Object> keywordsWorkingCache) {
    NopUtils.unused(new Object[] { user, keywordsWorkingCache });
    ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.findDefinitionVersionByDefinitionIdAndStatus(dynamicItem.getDefinitionId(),
        ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
    // With no active version there is no record URL to build, so the keyword resolves to an empty
    // string instead of calling the URL service.
    if (itemDefinitionVersion != null) {
      return _urlService.getRecordUrl(itemDefinitionVersion, dynamicItem.getId(), UrlRecordOperationType.VIEW, user);
    }
    return "";
  }

  @Override
  public String resolveValueAsHtml(AggregateDynamicItem dynamicItem, ApplicationUser user, final Map<String, Object> keywordsWorkingCache) {
    NopUtils.unused(new Object[] { user, keywordsWorkingCache });
    ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService.findDefinitionVersionByDefinitionIdAndStatus(dynamicItem.getDefinitionId(),
        ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
    if (itemDefinitionVersion != null) {
      String url = _urlService.getRecordUrl(itemDefinitionVersion, dynamicItem.getId(), UrlRecordOperationType.VIEW, user);
      // The same URL is both the href and the visible link text; for a URL u the result is <a
      // href="u">u</a>.
      return "<a href=\"" + url + "\">" + url + "</a>";
    }
    return "";
  }

  /**
   * Supplies the fixed label and the change-management category that BaseKeyword returns.
   */
  public BallotLinkKeyword() {
    super(LABEL, CATEGORY);
  }
}
