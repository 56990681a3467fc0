/*
 * Adapts a wrapped EwsContact to the SyncContact contract by forwarding every getter and setter to
 * it. The contact holds all field state, and this class holds none of its own beyond the PIM id
 * inherited from ExchangeItem. Addresses are handled differently: reads wrap the contact's address
 * in a fresh ExchangeAddress, and writes unwrap an ExchangeAddress back to its underlying address.
 * Status, change key, id and last-modified time follow the same delegating path as the other
 * fields.
 */
package com.lorlarix.footprints.core.domain.business.syncing;

import jec.dto.EWSContactDTO;

public class ExchangeContact extends ExchangeItem implements SyncContact {
	/**
	 * The one backing object. Every accessor reads or writes it directly, so two ExchangeContact
	 * instances built on the same EwsContact see each other's changes.
	 */
	private EwsContact _contact;
	
	/**
	 * Returns the live wrapped contact, typed as its EWSContactDTO supertype, so edits made
	 * through it show in this wrapper's getters.
	 */
	public EWSContactDTO getContact() {
		return _contact;
	}

	/**
	 * Starts from a new EwsContact so the setters have a target to fill.
	 */
	public ExchangeContact() {
		_contact = new EwsContact();
	}

	/**
	 * Keeps the given contact by reference, not as a copy. A null contact is stored as is, and any
	 * later accessor call then throws NullPointerException.
	 */
	public ExchangeContact(EwsContact contact) {
		_contact = contact;
	}

	public String getAssistantName() {
		return _contact.getAssistantName();
	}

	public String getBirthday() {
		return _contact.getBirthday();
	}

	public String getBody() {
		return _contact.getBody();
	}

	/**
	 * Body type is passed through as the raw int the contact stores. Unlike task importance and
	 * task status, no mapping to an enum happens here.
	 */
	public int getBodyType() {
		return _contact.getBodyType();
	}

	/**
	 * Each call builds a new ExchangeAddress around the contact's current business address, so two
	 * calls return distinct wrapper objects. Compare their contents, not the wrappers.
	 */
	public SyncAddress getBusinessAddress() {
		return new ExchangeAddress(_contact.getBusinessAddress());
	}

	public String getBusinessFax() {
		return _contact.getBusinessFax();
	}

	public String getBusinessHomePage() {
		return _contact.getBusinessHomePage();
	}

	public String getBusinessPhone() {
		return _contact.getBusinessPhone();
	}

	public String getBusinessPhone2() {
		return _contact.getBusinessPhone2();
	}

	public String getCategoriesStr() {
		return _contact.getCategoriesStr();
	}

	/**
	 * The change key is read from the wrapped contact, just like its id. Both are plain strings
	 * held there, not in this class.
	 */
	public String getChangeKey() {
		return _contact.getChangeKey();
	}

	public String getCompanyName() {
		return _contact.getCompanyName();
	}

	public String getDepartment() {
		return _contact.getDepartment();
	}

	/**
	 * There are three email slots, each with its own display-name getter. They are independent
	 * fields, and none falls back to another.
	 */
	public String getEmailAddress1() {
		return _contact.getEmailAddress1();
	}

	public String getEmailAddress1DisplayName() {
		return _contact.getEmailAddress1DisplayName();
	}

	public String getEmailAddress2() {
		return _contact.getEmailAddress2();
	}

	public String getEmailAddress2DisplayName() {
		return _contact.getEmailAddress2DisplayName();
	}

	public String getEmailAddress3() {
		return _contact.getEmailAddress3();
	}

	public String getEmailAddress3DisplayName() {
		return _contact.getEmailAddress3DisplayName();
	}

	public String getFileAs() {
		return _contact.getFileAs();
	}

	public String getFirstName() {
		return _contact.getFirstName();
	}

	public String getGalMailboxEmailAddress() {
		return _contact.getGalMailboxEmailAddress();
	}

	public String getGalMailboxMailboxType() {
		return _contact.getGalMailboxMailboxType();
	}

	public String getGalMailboxName() {
		return _contact.getGalMailboxName();
	}

	public String getGalMailboxRoutingType() {
		return _contact.getGalMailboxRoutingType();
	}

	/**
	 * Same wrapping as the business address: a fresh ExchangeAddress on every call.
	 */
	public SyncAddress getHomeAddress() {
		return new ExchangeAddress(_contact.getHomeAddress());
	}

	public String getHomeFax() {
		return _contact.getHomeFax();
	}

	public String getHomePhone() {
		return _contact.getHomePhone();
	}

	public String getHomePhone2() {
		return _contact.getHomePhone2();
	}

	/**
	 * This is the wrapped contact's own id, separate from the PIM id kept by ExchangeItem. setId
	 * does not touch the PIM id, and setPimId does not touch this one.
	 */
	public String getId() {
		return _contact.getId();
	}

	public String getImAddress1() {
		return _contact.getImAddress1();
	}

	public String getImAddress2() {
		return _contact.getImAddress2();
	}

	public String getImAddress3() {
		return _contact.getImAddress3();
	}

	public String getInitials() {
		return _contact.getInitials();
	}

	public String getItemClass() {
		return _contact.getItemClass();
	}

	public String getJobTitle() {
		return _contact.getJobTitle();
	}

	public String getLastModifiedName() {
		return _contact.getLastModifiedName();
	}

	/**
	 * The modification time is a String here, not a Date. It is returned exactly as the contact
	 * stores it, with no parsing.
	 */
	public String getLastModifiedTime() {
		return _contact.getLastModifiedTime();
	}

	public String getManager() {
		return _contact.getManager();
	}

	public String getMiddleName() {
		return _contact.getMiddleName();
	}

	public String getMobilePhone() {
		return _contact.getMobilePhone();
	}

	public String getNickName() {
		return _contact.getNickName();
	}

	public SyncAddress getOtherAddress() {
		return new ExchangeAddress(_contact.getOtherAddress());
	}

	/**
	 * The index is forwarded unchanged. No range check happens here, so any int the contact
	 * accepts is stored.
	 */
	public int getPostalAddressIndex() {
		return _contact.getPostalAddressIndex();
	}

	public String getSurname() {
		return _contact.getSurname();
	}

	public void setAssistantName(String assistantName) {
		_contact.setAssistantName(assistantName);
	}

	public void setBirthday(String birthday) {
		_contact.setBirthday(birthday);
	}

	public void setBody(String body) {
		_contact.setBody(body);
	}

	public void setBodyType(int bodyType) {
		_contact.setBodyType(bodyType);
	}

	/**
	 * Only an ExchangeAddress is accepted: the cast throws ClassCastException for any other
	 * SyncAddress implementation. A null argument fails with NullPointerException when getAddress
	 * is called on it. The contact stores the unwrapped address, so the wrapper itself is not
	 * retained.
	 */
	public void setBusinessAddress(SyncAddress businessAddress) {
		_contact.setBusinessAddress(((ExchangeAddress)businessAddress).getAddress());
	}

	public void setBusinessFax(String businessFax) {
		_contact.setBusinessFax(businessFax);
	}

	public void setBusinessHomePage(String businessHomePage) {
		_contact.setBusinessHomePage(businessHomePage);
	}

	public void setBusinessPhone(String businessPhone) {
		_contact.setBusinessPhone(businessPhone);
	}

	public void setBusinessPhone2(String businessPhone2) {
		_contact.setBusinessPhone2(businessPhone2);
	}

	public void setCategoriesStr(String categories) {
		_contact.setCategoriesStr(categories);
	}

	public void setChangeKey(String changeKey) {
		_contact.setChangeKey(changeKey);
	}

	public void setCompanyName(String companyName) {
		_contact.setCompanyName(companyName);
	}

	public void setDepartment(String department) {
		_contact.setDepartment(department);
	}

	public void setEmailAddress1(String emailAddress1) {
		_contact.setEmailAddress1(emailAddress1);
	}

	public void setEmailAddress1DisplayName(String emailAddress1DisplayName) {
		_contact.setEmailAddress1DisplayName(emailAddress1DisplayName);
	}

	public void setEmailAddress2(String emailAddress2) {
		_contact.setEmailAddress2(emailAddress2);
	}

	public void setEmailAddress2DisplayName(String emailAddress2DisplayName) {
		_contact.setEmailAddress2DisplayName(emailAddress2DisplayName);
	}

	public void setEmailAddress3(String emailAddress3) {
		_contact.setEmailAddress3(emailAddress3);
	}

	public void setEmailAddress3DisplayName(String emailAddress3DisplayName) {
		_contact.setEmailAddress3DisplayName(emailAddress3DisplayName);
	}

	public void setFileAs(String fileAs) {
		_contact.setFileAs(fileAs);
	}

	public void setFirstName(String firstName) {
		_contact.setFirstName(firstName);
	}

	public void setGalMailboxEmailAddress(String galMailboxEmailAddress) {
		_contact.setGalMailboxEmailAddress(galMailboxEmailAddress);
	}

	public void setGalMailboxMailboxType(String galMailboxMailboxType) {
		_contact.setGalMailboxMailboxType(galMailboxMailboxType);
	}

	public void setGalMailboxName(String galMailboxName) {
		_contact.setGalMailboxName(galMailboxName);
	}

	public void setGalMailboxRoutingType(String galMailboxRoutingType) {
		_contact.setGalMailboxRoutingType(galMailboxRoutingType);
	}

	/**
	 * Same cast-and-unwrap rule as setBusinessAddress: a non-ExchangeAddress or a null argument
	 * fails.
	 */
	public void setHomeAddress(SyncAddress homeAddress) {
		_contact.setHomeAddress(((ExchangeAddress)homeAddress).getAddress());
	}

	public void setHomeFax(String homeFax) {
		_contact.setHomeFax(homeFax);
	}

	public void setHomePhone(String homePhone) {
		_contact.setHomePhone(homePhone);
	}

	public void setHomePhone2(String homePhone2) {
		_contact.setHomePhone2(homePhone2);
	}

	public void setId(String id) {
		_contact.setId(id);
	}

	public void setImAddress1(String imAddress1) {
		_contact.setImAddress1(imAddress1);
	}

	public void setImAddress2(String imAddress2) {
		_contact.setImAddress2(imAddress2);
	}

	public void setImAddress3(String imAddress3) {
		_contact.setImAddress3(imAddress3);
	}

	public void setInitials(String initials) {
		_contact.setInitials(initials);
	}

	public void setItemClass(String itemClass) {
		_contact.setItemClass(itemClass);
	}

	public void setJobTitle(String jobTitle) {
		_contact.setJobTitle(jobTitle);
	}

	public void setLastModifiedName(String lastModifiedName) {
		_contact.setLastModifiedName(lastModifiedName);
	}

	public void setLastModifiedTime(String lastModifiedTime) {
		_contact.setLastModifiedTime(lastModifiedTime);
	}

	public void setManager(String manager) {
		_contact.setManager(manager);
	}

	public void setMiddleName(String middleName) {
		_contact.setMiddleName(middleName);
	}

	public void setMobilePhone(String mobilePhone) {
		_contact.setMobilePhone(mobilePhone);
	}

	public void setNickName(String nickName) {
		_contact.setNickName(nickName);
	}

	/**
	 * Same cast-and-unwrap rule as the other address setters.
	 */
	public void setOtherAddress(SyncAddress otherAddress) {
		_contact.setOtherAddress(((ExchangeAddress)otherAddress).getAddress());
	}

	public void setPostalAddressIndex(int postalAddressIndex) {
		_contact.setPostalAddressIndex(postalAddressIndex);
	}

	public void setSurname(String surname) {
		_contact.setSurname(surname);
	}

	/**
	 * Sync status is read straight from the wrapped contact. ExchangeTask, by contrast, reads a
	 * calendar status field from its task.
	 */
	public SyncItemStatus getStatus() {
		return _contact.getStatus();
	}

	public void setStatus(SyncItemStatus status) {
		_contact.setStatus(status);
	}
}
