package com.lorlarix.footprints.business.emailrequest;

/**
 * Names of the values an incoming e-mail carries besides item fields: where it goes, who sent
 * it, its vote and security token, and the title and description taken from it.
 */
public enum SpecialField {
	WS,
	WORKSPACE,
	ITEMTYPE,
	TICKET,
	SENDER,
	CONTACT,
	VOTE,
	SECURITY_TOKEN,
	SUBJECT_FROM_EMAIL,
	BODY_CONTENTS
}
