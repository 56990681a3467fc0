/*
 * Resolves a system-wide notification keyword to every system administrator's username and primary
 * email address, with one "username = address" entry per line. Both resolve methods ignore the
 * working cache and pass only an HTML flag to a single builder. The flag chooses HTML escaping of
 * each name and address and a "<br>" or "\n" line end. No item is involved, which matches the
 * no-item resolve type returned here.
 */
package com.lorlarix.footprints.business.notification.template;

import com.lorlarix.footprints.core.domain.business.usermanagement.AgentSystemProfile;
import com.lorlarix.footprints.core.domain.business.usermanagement.SystemProfile;
import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.usermanagement.UserManagementService;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("AdministratorsEmailAddressKeyword")
public class AdministratorsEmailAddressKeyword extends BaseKeyword {
	private static final String LABEL = "Administrators Email Address";
	private static final KeywordCategory CATEGORY = KeywordCategory.SYSTEM;
	private static final String NEW_LINE_HTML = "<br>";
	private static final String NEW_LINE_TEXT = "\n";

	@Autowired
	private UserManagementService _userManagementService;

	public AdministratorsEmailAddressKeyword() {
		super(LABEL, CATEGORY);
	}

	@Override
	public KeywordValueResolveType getKeywordValueResolveType() {
		// This matches the overrides in this class, which take only the working cache and no item
		// or user.
		return KeywordValueResolveType.INTERNAL_WITHOUT_DYNAMIC_ITEM;
	}

	@Override
	public String resolveValue(Map<String, Object> keywordsWorkingCache) {
		NopUtils.unused(keywordsWorkingCache);

		return getAdministratorsEmailAddress(false);
	}

	@Override
	public String resolveValueAsHtml(Map<String, Object> keywordsWorkingCache) {
		NopUtils.unused(keywordsWorkingCache);

		return getAdministratorsEmailAddress(true);
	}

	/**
	 * Writes one entry per administrator, in the order the service returns them. Every entry,
	 * including the last, ends with the break, so an empty administrator list gives "". Example: a
	 * single admin "root" with "r@x" yields "root = r@x\n", or "root = r@x<br>" for HTML.
	 */
	private String getAdministratorsEmailAddress(boolean isHtml) {
		StringBuilder values = new StringBuilder();

		List<ApplicationUser> users = _userManagementService.findSystemAdministrators();

		for (ApplicationUser agent : users) {
			SystemProfile systemProfileUser = _userManagementService.findUserSystemProfile(agent);
			// Each administrator's profile must be an AgentSystemProfile, because the cast throws
			// ClassCastException for any other profile type.
			AgentSystemProfile systemProfile = (AgentSystemProfile) systemProfileUser;
			String emailAdministrator = systemProfile.getPrimaryEmail();
			values.append(encode(systemProfileUser.getUsername(), isHtml)).append(" = ")
					.append(encode(emailAdministrator, isHtml));
			if (isHtml) {
				values.append(NEW_LINE_HTML);
			} else {
				values.append(NEW_LINE_TEXT);
			}
		}

		return values.toString();
	}

	private static String encode(String value, boolean isHtml) {
		// Only HTML output is escaped: escapeHtml4 turns "<" and "&" into entities, so "a<b"
		// becomes "a&lt;b". Plain text passes through unchanged.
		return isHtml ? StringEscapeUtils.escapeHtml4(value) : value;
	}
}
