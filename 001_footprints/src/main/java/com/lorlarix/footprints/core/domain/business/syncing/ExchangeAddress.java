/*
 * Adapts a library address DTO to the SyncAddress interface by forwarding every getter and setter
 * to one wrapped DTO. Either a fresh DTO is created with all seven fields set to empty strings, or
 * a caller's DTO is wrapped by reference, in which case the setters change that caller's object
 * and getAddress returns it.
 */
package com.lorlarix.footprints.core.domain.business.syncing;

import jec.dto.ExchangeAddressDTO;

public class ExchangeAddress implements SyncAddress {
    private ExchangeAddressDTO _address;

    public ExchangeAddress() {
        _address = new ExchangeAddressDTO();
        // Each field is set to an empty string, so getters on a new address return "" instead of
        // whatever the DTO starts with.
        _address.setAddress1("");
        _address.setAddress2("");
        _address.setCity("");
        _address.setCountryOrRegion("");
        _address.setPostcode("");
        _address.setProvinceOrState("");
        _address.setStreet("");
    }

    public ExchangeAddress(ExchangeAddressDTO address) {
        _address = address;
    }

    public ExchangeAddressDTO getAddress() {
        return _address;
    }

    public String getAddress1() {
        return _address.getAddress1();
    }

    public String getAddress2() {
        return _address.getAddress2();
    }

    public String getCity() {
        return _address.getCity();
    }

    public String getCountryOrRegion() {
        return _address.getCountryOrRegion();
    }

    public String getPostcode() {
        return _address.getPostcode();
    }

    public String getProvinceOrState() {
        return _address.getProvinceOrState();
    }

    public String getStreet() {
        return _address.getStreet();
    }

    public void setAddress1(String address1) {
        _address.setAddress1(address1);
    }

    public void setAddress2(String address2) {
        _address.setAddress2(address2);
    }

    public void setCity(String city) {
        _address.setCity(city);
    }

    public void setCountryOrRegion(String countryOrRegion) {
        _address.setCountryOrRegion(countryOrRegion);
    }

    public void setProvinceOrState(String provinceOrState) {
        _address.setProvinceOrState(provinceOrState);
    }

    public void setStreet(String line) {
        _address.setStreet(line);
    }

    /**
     * This setter is named setPostalcode yet writes the DTO's postcode field, the same one
     * getPostcode reads.
     */
    public void setPostalcode(String postalCode) {
        _address.setPostcode(postalCode);
    }
}
