/*
 * Resolves a per-item keyword to one "Label=value" line for each field of the item's active
 * definition version that has a non-null value on the item. Both resolve variants ignore the user
 * and the cache, and delegate with an HTML flag that controls escaping and the line break.
 * Created-by and updated-by fields are the one special case. When the item was loaded without
 * those user fields, their raw value is parsed as a numeric user id and replaced by that user's
 * name.
 */
package com.lorlarix.footprints.business.notification.template;

import com.lorlarix.footprints.business.container.definition.ContainerDefinitionService;
import com.lorlarix.footprints.core.domain.AggregateDynamicItem;
import com.lorlarix.footprints.core.domain.business.DefinitionVersionStatus;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.usermanagement.UserUtils;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("AllItemFieldsKeyword")
public class AllItemFieldsKeyword extends BaseKeyword {
	private static final String LABEL = "All Item Fields";
	private static final KeywordCategory CATEGORY = KeywordCategory.ALL_ITEM_TYPES;
	private static final String NEW_LINE_HTML = "<br>";
	private static final String NEW_LINE_TEXT = "\n";

	@Autowired
	private ContainerDefinitionService _containerDefinitionService;

	public AllItemFieldsKeyword() {
		super(LABEL, CATEGORY);
	}

	@Override
	public KeywordValueResolveType getKeywordValueResolveType() {
		return KeywordValueResolveType.INTERNAL_WITH_DYNAMIC_ITEM;
	}

	@Override
	public String resolveValue(AggregateDynamicItem dynamicItem, ApplicationUser user,
			Map<String, Object> keywordsWorkingCache) {
		NopUtils.unused(user, keywordsWorkingCache);

		return getAllItemFields(dynamicItem, false);
	}

	@Override
	public String resolveValueAsHtml(AggregateDynamicItem dynamicItem, ApplicationUser user,
			Map<String, Object> keywordsWorkingCache) {
		NopUtils.unused(user, keywordsWorkingCache);

		return getAllItemFields(dynamicItem, true);
	}

	private String getAllItemFields(AggregateDynamicItem dynamicItem, boolean isHtml) {
		ItemDefinitionVersion itemDefinitionVersion = _containerDefinitionService
				.findDefinitionVersionByDefinitionIdAndStatus(dynamicItem.getDefinitionId(),
						ItemDefinitionVersion.class, DefinitionVersionStatus.ACTIVE);
		StringBuilder values = new StringBuilder();
		Map<String, Object> ticketValuesByFieldName = dynamicItem.getDynamicFieldValuesByFieldName();
		// This is false when the item has no dependency filter, so in that case the created-by and
		// updated-by values are always looked up as user ids.
		boolean isUserCreatedByAndUserUpdatedByLoaded = dynamicItem.getDependencyFilter() != null
				&& dynamicItem.getDependencyFilter().isLoadingUpdatedByCreatedByFields();
		// Lines follow this Set's iteration order.
		Set<FieldDefinitionVersion> fields = itemDefinitionVersion.findFieldDefinitionVersions();

		for (FieldDefinitionVersion fieldDefVersion : fields) {
			// Missing or null values are skipped, so no empty "Label=" lines appear.
			if (ticketValuesByFieldName.get(fieldDefVersion.getInternalName()) != null) {
				values.append(encode(fieldDefVersion.getExternalName(), isHtml));
				// There is no space after "=", unlike the contact keyword's "= " separator.
				values.append("=");
				// Example: a CREATED_BY value 42 with the flag false gives the name of user 42.
				// With the flag true, the value's toString() is printed as is. When the id is
				// parsed, a non-numeric value makes Long.valueOf throw NumberFormatException.
				if (!isUserCreatedByAndUserUpdatedByLoaded && (fieldDefVersion.getFieldRole() == FieldRole.ATTRIBUTE_CREATED_BY
						|| fieldDefVersion.getFieldRole() == FieldRole.ATTRIBUTE_UPDATED_BY)) {
					String username = UserUtils.getAnyUserNameById(
							Long.valueOf(ticketValuesByFieldName.get(fieldDefVersion.getInternalName()).toString()));
					values.append(encode(username, isHtml));
				} else {
					values.append(encode(ticketValuesByFieldName.get(fieldDefVersion.getInternalName()).toString(),
							isHtml));
				}

				if (isHtml) {
					values.append(NEW_LINE_HTML);
				} else {
					values.append(NEW_LINE_TEXT);
				}
			}
		}

		return values.toString();
	}

	/**
	 * This escapes the label and value only for HTML output.
	 */
	private static String encode(String value, boolean isHtml) {
		return isHtml ? StringEscapeUtils.escapeHtml4(value) : value;
	}
}
