/*
 * Package-private contract for a postal address made of seven string fields, each with a getter
 * and a setter.
 */
package com.lorlarix.footprints.core.domain.business.syncing;

interface SyncAddress {
	String getAddress1();

	String getAddress2();

	String getCity();

	String getCountryOrRegion();

	String getPostcode();

	String getProvinceOrState();

	String getStreet();

	void setAddress1(String address1);

	void setAddress2(String address2);

	void setCity(String city);

	void setCountryOrRegion(String countryOrRegion);

	/**
	 * The setter for the value that getPostcode returns is named setPostalcode.
	 */
	void setPostalcode(String postalcode);

	void setProvinceOrState(String provinceOrState);

	void setStreet(String street);

}
