/*
 * Maps six constants to XACML function URNs. toString returns the URN instead of the constant
 * name, so string concatenation and logging show the URN, while name() still gives the Java name.
 */
package com.lorlarix.footprints.core.security;

public enum SecurityFunctionType {
	OR("urn:oasis:names:tc:xacml:1.0:function:or"),
	NOT("urn:oasis:names:tc:xacml:1.0:function:not"),
	AT_LEAST_ONE_MEMBER_OF(
			"urn:oasis:names:tc:xacml:1.0:function:string-at-least-one-member-of"),
	STRING_EQUAL(
			"urn:oasis:names:tc:xacml:1.0:function:string-equal"),
	STRING_BAG(
			"urn:oasis:names:tc:xacml:1.0:function:string-bag"),
	STRING_ONLY_ONE(
			"urn:oasis:names:tc:xacml:1.0:function:string-one-and-only");

	private final String _id;

	private SecurityFunctionType(String id) {
		_id = id;
	}

	public String getId() {
		return _id;
	}

	@Override
	public String toString() {
		return getId();
	}
}
