/*
 * Base for profiles with fixed configuration ownership. Every instance reports the user-profile
 * owner type, the business user-management category and the business area, and its own id as owner
 * id. The three constructors pass straight to the matching Profile constructors.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

import com.lorlarix.footprints.core.domain.core.ConfigurationAreaType;
import com.lorlarix.footprints.core.domain.core.ConfigurationCategoryType;
import com.lorlarix.footprints.core.domain.core.ConfigurationOwnerType;

public abstract class ConfigurableProfile extends Profile {

	private static final long serialVersionUID = 2737472942987954163L;

	public ConfigurableProfile() {
	}

	public ConfigurableProfile(Profile profile) {
		super(profile);
	}

	public ConfigurableProfile(UserType type) {
		super(type);
	}

	@Override
	public ConfigurationOwnerType getOwnerType() {
		return ConfigurationOwnerType.USER_PROFILE;
	}

	@Override
	public ConfigurationCategoryType getCategory() {
		return ConfigurationCategoryType.BUSINESS_USER_MGMT;
	}

	@Override
	public ConfigurationAreaType getArea() {
		return ConfigurationAreaType.BUSINESS;
	}

	@Override
	public Long getOwnerId() {
		// Owner id and profile id are the same value, so configuration keyed by owner follows the
		// profile's id.
		return getId();
	}

}
