/*
 * Stand-in for the data class of the same name in the "jec" Exchange Web Services client library,
 * which no public registry serves. Written from how this project calls it: only those members.
 */
package jec.dto;

import java.io.Serializable;

/**
 * Holds a contact's fields as plain values behind getters and setters that store and return them
 * unchanged, with no checks or defaults beyond Java's null and zero.
 */
public class EWSContactDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String _assistantName;
    private String _birthday;
    private String _body;
    private int _bodyType;
    private ExchangeAddressDTO _businessAddress;
    private String _businessFax;
    private String _businessHomePage;
    private String _businessPhone;
    private String _businessPhone2;
    private String _categoriesStr;
    private String _changeKey;
    private String _companyName;
    private String _department;
    private String _emailAddress1;
    private String _emailAddress1DisplayName;
    private String _emailAddress2;
    private String _emailAddress2DisplayName;
    private String _emailAddress3;
    private String _emailAddress3DisplayName;
    private String _fileAs;
    private String _firstName;
    private String _galMailboxEmailAddress;
    private String _galMailboxMailboxType;
    private String _galMailboxName;
    private String _galMailboxRoutingType;
    private ExchangeAddressDTO _homeAddress;
    private String _homeFax;
    private String _homePhone;
    private String _homePhone2;
    private String _id;
    private String _imAddress1;
    private String _imAddress2;
    private String _imAddress3;
    private String _initials;
    private String _itemClass;
    private String _jobTitle;
    private String _lastModifiedName;
    private String _lastModifiedTime;
    private String _manager;
    private String _middleName;
    private String _mobilePhone;
    private String _nickName;
    private ExchangeAddressDTO _otherAddress;
    private int _postalAddressIndex;
    private String _surname;

    public String getAssistantName() {
        return _assistantName;
    }

    public void setAssistantName(String value) {
        _assistantName = value;
    }

    public String getBirthday() {
        return _birthday;
    }

    public void setBirthday(String value) {
        _birthday = value;
    }

    public String getBody() {
        return _body;
    }

    public void setBody(String value) {
        _body = value;
    }

    public int getBodyType() {
        return _bodyType;
    }

    public void setBodyType(int value) {
        _bodyType = value;
    }

    public ExchangeAddressDTO getBusinessAddress() {
        return _businessAddress;
    }

    public void setBusinessAddress(ExchangeAddressDTO value) {
        _businessAddress = value;
    }

    public String getBusinessFax() {
        return _businessFax;
    }

    public void setBusinessFax(String value) {
        _businessFax = value;
    }

    public String getBusinessHomePage() {
        return _businessHomePage;
    }

    public void setBusinessHomePage(String value) {
        _businessHomePage = value;
    }

    public String getBusinessPhone() {
        return _businessPhone;
    }

    public void setBusinessPhone(String value) {
        _businessPhone = value;
    }

    public String getBusinessPhone2() {
        return _businessPhone2;
    }

    public void setBusinessPhone2(String value) {
        _businessPhone2 = value;
    }

    public String getCategoriesStr() {
        return _categoriesStr;
    }

    public void setCategoriesStr(String value) {
        _categoriesStr = value;
    }

    public String getChangeKey() {
        return _changeKey;
    }

    public void setChangeKey(String value) {
        _changeKey = value;
    }

    public String getCompanyName() {
        return _companyName;
    }

    public void setCompanyName(String value) {
        _companyName = value;
    }

    public String getDepartment() {
        return _department;
    }

    public void setDepartment(String value) {
        _department = value;
    }

    public String getEmailAddress1() {
        return _emailAddress1;
    }

    public void setEmailAddress1(String value) {
        _emailAddress1 = value;
    }

    public String getEmailAddress1DisplayName() {
        return _emailAddress1DisplayName;
    }

    public void setEmailAddress1DisplayName(String value) {
        _emailAddress1DisplayName = value;
    }

    public String getEmailAddress2() {
        return _emailAddress2;
    }

    public void setEmailAddress2(String value) {
        _emailAddress2 = value;
    }

    public String getEmailAddress2DisplayName() {
        return _emailAddress2DisplayName;
    }

    public void setEmailAddress2DisplayName(String value) {
        _emailAddress2DisplayName = value;
    }

    public String getEmailAddress3() {
        return _emailAddress3;
    }

    public void setEmailAddress3(String value) {
        _emailAddress3 = value;
    }

    public String getEmailAddress3DisplayName() {
        return _emailAddress3DisplayName;
    }

    public void setEmailAddress3DisplayName(String value) {
        _emailAddress3DisplayName = value;
    }

    public String getFileAs() {
        return _fileAs;
    }

    public void setFileAs(String value) {
        _fileAs = value;
    }

    public String getFirstName() {
        return _firstName;
    }

    public void setFirstName(String value) {
        _firstName = value;
    }

    public String getGalMailboxEmailAddress() {
        return _galMailboxEmailAddress;
    }

    public void setGalMailboxEmailAddress(String value) {
        _galMailboxEmailAddress = value;
    }

    public String getGalMailboxMailboxType() {
        return _galMailboxMailboxType;
    }

    public void setGalMailboxMailboxType(String value) {
        _galMailboxMailboxType = value;
    }

    public String getGalMailboxName() {
        return _galMailboxName;
    }

    public void setGalMailboxName(String value) {
        _galMailboxName = value;
    }

    public String getGalMailboxRoutingType() {
        return _galMailboxRoutingType;
    }

    public void setGalMailboxRoutingType(String value) {
        _galMailboxRoutingType = value;
    }

    public ExchangeAddressDTO getHomeAddress() {
        return _homeAddress;
    }

    public void setHomeAddress(ExchangeAddressDTO value) {
        _homeAddress = value;
    }

    public String getHomeFax() {
        return _homeFax;
    }

    public void setHomeFax(String value) {
        _homeFax = value;
    }

    public String getHomePhone() {
        return _homePhone;
    }

    public void setHomePhone(String value) {
        _homePhone = value;
    }

    public String getHomePhone2() {
        return _homePhone2;
    }

    public void setHomePhone2(String value) {
        _homePhone2 = value;
    }

    public String getId() {
        return _id;
    }

    public void setId(String value) {
        _id = value;
    }

    public String getImAddress1() {
        return _imAddress1;
    }

    public void setImAddress1(String value) {
        _imAddress1 = value;
    }

    public String getImAddress2() {
        return _imAddress2;
    }

    public void setImAddress2(String value) {
        _imAddress2 = value;
    }

    public String getImAddress3() {
        return _imAddress3;
    }

    public void setImAddress3(String value) {
        _imAddress3 = value;
    }

    public String getInitials() {
        return _initials;
    }

    public void setInitials(String value) {
        _initials = value;
    }

    public String getItemClass() {
        return _itemClass;
    }

    public void setItemClass(String value) {
        _itemClass = value;
    }

    public String getJobTitle() {
        return _jobTitle;
    }

    public void setJobTitle(String value) {
        _jobTitle = value;
    }

    public String getLastModifiedName() {
        return _lastModifiedName;
    }

    public void setLastModifiedName(String value) {
        _lastModifiedName = value;
    }

    public String getLastModifiedTime() {
        return _lastModifiedTime;
    }

    public void setLastModifiedTime(String value) {
        _lastModifiedTime = value;
    }

    public String getManager() {
        return _manager;
    }

    public void setManager(String value) {
        _manager = value;
    }

    public String getMiddleName() {
        return _middleName;
    }

    public void setMiddleName(String value) {
        _middleName = value;
    }

    public String getMobilePhone() {
        return _mobilePhone;
    }

    public void setMobilePhone(String value) {
        _mobilePhone = value;
    }

    public String getNickName() {
        return _nickName;
    }

    public void setNickName(String value) {
        _nickName = value;
    }

    public ExchangeAddressDTO getOtherAddress() {
        return _otherAddress;
    }

    public void setOtherAddress(ExchangeAddressDTO value) {
        _otherAddress = value;
    }

    public int getPostalAddressIndex() {
        return _postalAddressIndex;
    }

    public void setPostalAddressIndex(int value) {
        _postalAddressIndex = value;
    }

    public String getSurname() {
        return _surname;
    }

    public void setSurname(String value) {
        _surname = value;
    }

}
