/*
 * System profile for customers, built with UserType.CUSTOMER. Its auth type accessors only call
 * the parent, with the setter named setCustomerAuthenticationType and the getter named
 * getCustomerLoginType.
 */
package com.lorlarix.footprints.core.domain.business.usermanagement;

public class CustomerSystemProfile extends SystemProfile {

	private static final long serialVersionUID = -2575650889815639999L;

	public CustomerSystemProfile() {
		super(UserType.CUSTOMER);
	}

	@Override
	public void setCustomerAuthenticationType(CustomerAuthenticationType customerLoginType) {
		super.setCustomerAuthenticationType(customerLoginType);
	}

	@Override
	public CustomerAuthenticationType getCustomerLoginType() {
		return super.getCustomerLoginType();
	}

}
