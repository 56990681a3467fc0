/*
 * Enumerates the reserved search fields, each with a display name, a GUI field type and an
 * optional database id, and each translated through its EnumTranslationId key. Static helpers
 * return fixed groups of constant names as strings, and getReservedFieldName maps such a name back
 * to its constant, so callers move between strings and constants through name(). The
 * TranslatableEnum methods expose the constant name as the id and the display name as the name.
 */
package com.lorlarix.footprints.core.search.query;

import com.google.common.collect.Lists;
import com.lorlarix.footprints.core.domain.business.FieldGuiType;
import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

import java.util.List;

public enum ReservedFieldName implements TranslatableEnum
{
	@EnumTranslationId("search.reservedfieldname.Age") AGE_OF_TICKET("Age", FieldGuiType.TIMESTAMP, null),
	@EnumTranslationId("search.reservedfieldname.Keyword") KEYWORD("Keyword", FieldGuiType.STRING, null),
	@EnumTranslationId("search.reservedfieldname.Generic_Linking") GENERIC_LINKING("Generic Linking", FieldGuiType.STRING, null),
	@EnumTranslationId("search.reservedfieldname.Date_Activated") DATE_ACTIVATED("Date Activated", FieldGuiType.TIMESTAMP, 2),
	@EnumTranslationId("search.reservedfieldname.Date_Responded_To") DATE_RESPONDED("Date Responded To", FieldGuiType.TIMESTAMP, 3),
	@EnumTranslationId("search.reservedfieldname.Date_Resolved") DATE_RESOLVED("Date Resolved", FieldGuiType.TIMESTAMP, 4),
	@EnumTranslationId("search.reservedfieldname.Date_Closed") DATE_CLOSED("Date Closed", FieldGuiType.TIMESTAMP, 5),
	@EnumTranslationId("search.reservedfieldname.Linked_Items") LINKED_ITEMS("Linked Items", FieldGuiType.STRING, null),
	@EnumTranslationId("search.reservedfieldname.Link_Type") REL_TYPE("Link Type", FieldGuiType.STRING, null),
	@EnumTranslationId("search.reservedfieldname.Role") REL_SIDE("Role", FieldGuiType.STRING, null),
	@EnumTranslationId("search.reservedfieldname.Link_Type_Id") REL_TYPE_ID("Link Type ID", FieldGuiType.STRING, null),
	@EnumTranslationId("search.reservedfieldname.False") FALSE("False field", FieldGuiType.BOOLEAN, null),
	@EnumTranslationId("search.reservedfieldname.Number_Of_Approvers") NUMBER_OF_APPROVERS("Number of Approvers", FieldGuiType.STRING, null),
	@EnumTranslationId("search.reservedfieldname.Number_Of_Approval_Votes") NUMBER_OF_APPROVAL_VOTES("Number of Approval Votes", FieldGuiType.STRING, null),
	@EnumTranslationId("search.reservedfieldname.Number_Of_Rejection_Votes") NUMBER_OF_REJECTION_VOTES("Number of Rejection Votes", FieldGuiType.STRING, null),
	@EnumTranslationId("search.reservedfieldname.Rejection_Votes_Percentage") REJECTION_VOTES_PERCENTAGE("Rejection Votes Percentage", FieldGuiType.STRING, null),
	@EnumTranslationId("search.reservedfieldname.Approval_Votes_Percentage") APPROVAL_VOTES_PERCENTAGE("Approval Votes Percentage", FieldGuiType.STRING, null),
	@EnumTranslationId("search.reservedfieldname.Age_Of_Voting") AGE_OF_VOTING("Age of voting", FieldGuiType.STRING, null),
	@EnumTranslationId("search.reservedfieldname.Container") containerExternalName("Container", FieldGuiType.STRING, null),
	@EnumTranslationId("search.reservedfieldname.Subscribe_To_Global") SUBSCRIBE_TO_GLOBAL("Subscribe", FieldGuiType.STRING, null),
	@EnumTranslationId("search.reservedfieldname.Approvers") APPROVERS("Approvers", FieldGuiType.STRING, null);
	
	private String _fieldName;
	private FieldGuiType _fieldType;
	/**
	 * Set only for the four lifecycle date constants, with values 2 to 5; every other constant
	 * carries null.
	 */
	private Integer _databaseId;
	
	private ReservedFieldName(String fieldName, FieldGuiType fieldType, Integer databaseId)
	{
		_fieldName = fieldName;
		_fieldType = fieldType;
		_databaseId = databaseId;
	}
	
	public String getExternalFieldName()
	{
		return _fieldName;
	}
	
	/**
	 * Returns the lower-cased enum name of the GUI type, so TIMESTAMP gives "timestamp"; the null
	 * check only matters if a constant is declared without a type.
	 */
	public String getFieldType()
	{
		if(_fieldType == null)
		{
			return null;
		}
		
		return _fieldType.name().toLowerCase();
	}
	
	public Integer getDatabaseId()
	{
		return _databaseId;
	}
	
	/**
	 * Returns constant names, not display names, so "KEYWORD" rather than "Keyword". There are six
	 * fixed entries followed by the seven approver names, thirteen in all.
	 */
	public static List<String> getReservedNames()
	{
		List<String> fields = Lists.newArrayList();
		
		for (ReservedFieldName field : Lists.newArrayList(KEYWORD, GENERIC_LINKING, DATE_ACTIVATED, DATE_CLOSED, DATE_RESPONDED, DATE_RESOLVED))
		{
			fields.add(field.name());
		}
		
		fields.addAll(getApproversNames());
		
		return fields;
	}
	
	/**
	 * Lists the four date constants in the order activated, closed, responded, resolved, which
	 * differs from their declaration order; each call builds a new list.
	 */
	public static List<String> getLifeCycleDates()
	{
		List<String> fields = Lists.newArrayList();
		
		for(ReservedFieldName field : Lists.newArrayList(DATE_ACTIVATED, DATE_CLOSED, DATE_RESPONDED, DATE_RESOLVED))
		{
			fields.add(field.name());
		}
		
		return fields;
	}
	
	public static List<String> getApproversNames()
	{
		List<String> fields = Lists.newArrayList();
		
		for(ReservedFieldName field : Lists.newArrayList(NUMBER_OF_APPROVERS, 
				NUMBER_OF_APPROVAL_VOTES, NUMBER_OF_REJECTION_VOTES, APPROVAL_VOTES_PERCENTAGE,
				REJECTION_VOTES_PERCENTAGE, AGE_OF_VOTING, APPROVERS))
		{
			fields.add(field.name());
		}
		
		return fields;
	}
	
	/**
	 * Linear, case-sensitive match against constant names, so "KEYWORD" matches and "Keyword" or
	 * any other display name does not. An unknown or null name returns null.
	 */
	public static ReservedFieldName getReservedFieldName(String name)
	{
		for (ReservedFieldName field : ReservedFieldName.values())
		{
			if(field.name().equals(name))
			{
				return field;
			}
		}
		
		return null;
	}

	/**
	 * Uses the constant name as the identifier, which getReservedFieldName can turn back into the
	 * constant.
	 */
	@Override
	public String getId()
	{
		return this.name();
	}

	@Override
	public String getName()
	{
		return this.getExternalFieldName();
	}
}
