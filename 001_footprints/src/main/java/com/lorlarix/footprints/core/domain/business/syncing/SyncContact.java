/*
 * Declares the properties of a contact taking part in syncing, as setter and getter pairs on top
 * of ExchangeSyncronizableObject. Most values are plain Strings, the birthday included, so any
 * parsing or formatting is left to implementations. Only the body type and the postal address
 * index are ints, and the home, business and other addresses are nested SyncAddress objects. No
 * call order is imposed, since each setter only pairs with the getter for the same property.
 */
package com.lorlarix.footprints.core.domain.business.syncing;

/**
 * Extending ExchangeSyncronizableObject lets a contact be handled anywhere that base type is
 * accepted, such as an element of SyncTaskList.
 */
public interface SyncContact extends ExchangeSyncronizableObject {

	void setAssistantName(String assistantName);

	String getAssistantName();

	void setBirthday(String birthday);

	String getBirthday();

	void setBody(String body);

	String getBody();

	/**
	 * An int, unlike the String fields around it; the interface gives no fixed set of allowed
	 * values.
	 */
	void setBodyType(int bodyType);

	int getBodyType();

	void setBusinessFax(String businessFax);

	String getBusinessFax();

	void setBusinessHomePage(String businessHomePage);

	String getBusinessHomePage();

	void setBusinessPhone(String businessPhone);

	String getBusinessPhone();

	void setBusinessPhone2(String businessPhone2);

	String getBusinessPhone2();

	void setCompanyName(String companyName);

	String getCompanyName();

	void setDepartment(String department);

	String getDepartment();

	/**
	 * Three numbered email slots, each with its own display name pair; nothing here ties a slot to
	 * another or demands they be filled in order.
	 */
	void setEmailAddress1(String emailAddress1);

	String getEmailAddress1();

	void setEmailAddress1DisplayName(String emailAddress1DisplayName);

	String getEmailAddress1DisplayName();

	void setEmailAddress2(String emailAddress2);

	String getEmailAddress2();

	void setEmailAddress2DisplayName(String emailAddress2DisplayName);

	String getEmailAddress2DisplayName();

	void setEmailAddress3(String emailAddress3);

	String getEmailAddress3();

	void setEmailAddress3DisplayName(String emailAddress3DisplayName);

	String getEmailAddress3DisplayName();

	void setFileAs(String fileAs);

	String getFileAs();

	void setFirstName(String firstName);

	String getFirstName();

	void setGalMailboxEmailAddress(String galMailboxEmailAddress);

	String getGalMailboxEmailAddress();

	void setGalMailboxMailboxType(String galMailboxMailboxType);

	String getGalMailboxMailboxType();

	void setGalMailboxName(String galMailboxName);

	String getGalMailboxName();

	void setGalMailboxRoutingType(String galMailboxRoutingType);

	String getGalMailboxRoutingType();

	void setHomeFax(String homeFax);

	String getHomeFax();

	void setHomePhone(String homePhone);

	String getHomePhone();

	void setHomePhone2(String homePhone2);

	String getHomePhone2();

	/**
	 * Instant-messaging addresses use three numbered slots like the emails, but without display
	 * names.
	 */
	void setImAddress1(String imAddress1);

	String getImAddress1();

	void setImAddress2(String imAddress2);

	String getImAddress2();

	void setImAddress3(String imAddress3);

	String getImAddress3();

	void setInitials(String initials);

	String getInitials();

	void setItemClass(String itemClass);

	String getItemClass();

	void setJobTitle(String jobTitle);

	String getJobTitle();

	void setLastModifiedName(String lastModifiedName);

	String getLastModifiedName();

	void setManager(String manager);

	String getManager();

	void setMiddleName(String middleName);

	String getMiddleName();

	void setMobilePhone(String mobilePhone);

	String getMobilePhone();

	void setNickName(String nickName);

	String getNickName();

	/**
	 * An int index kept apart from the three SyncAddress properties below; nothing in this
	 * interface links its value to one of them.
	 */
	void setPostalAddressIndex(int postalAddressIndex);

	int getPostalAddressIndex();

	void setSurname(String surname);

	String getSurname();

	/**
	 * Categories are carried as one String; any splitting into single categories happens outside
	 * this interface.
	 */
	void setCategoriesStr(String categoriesStr);

	String getCategoriesStr();

	/**
	 * Each address is a whole SyncAddress object, so setting one replaces every field of that
	 * address at once.
	 */
	void setHomeAddress(SyncAddress homeAddress);

	SyncAddress getHomeAddress();

	void setBusinessAddress(SyncAddress businessAddress);

	SyncAddress getBusinessAddress();

	void setOtherAddress(SyncAddress otherAddress);

	SyncAddress getOtherAddress();
}
