/*
 * Stand-in for the class of the same name in the "jec" Exchange Web Services client library,
 * which no public registry serves. Written from how this project calls it: only those members.
 */
package jec.dto;

import java.io.Serializable;

public class ExchangeAddressDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String _address1;
    private String _address2;
    private String _city;
    private String _countryOrRegion;
    private String _postcode;
    private String _provinceOrState;
    private String _street;

    public String getAddress1() {
        return _address1;
    }

    public void setAddress1(String value) {
        _address1 = value;
    }

    public String getAddress2() {
        return _address2;
    }

    public void setAddress2(String value) {
        _address2 = value;
    }

    public String getCity() {
        return _city;
    }

    public void setCity(String value) {
        _city = value;
    }

    public String getCountryOrRegion() {
        return _countryOrRegion;
    }

    public void setCountryOrRegion(String value) {
        _countryOrRegion = value;
    }

    public String getPostcode() {
        return _postcode;
    }

    public void setPostcode(String value) {
        _postcode = value;
    }

    public String getProvinceOrState() {
        return _provinceOrState;
    }

    public void setProvinceOrState(String value) {
        _provinceOrState = value;
    }

    public String getStreet() {
        return _street;
    }

    public void setStreet(String value) {
        _street = value;
    }
}
