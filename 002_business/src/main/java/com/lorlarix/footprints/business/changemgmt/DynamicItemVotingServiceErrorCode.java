/*
 * Holds a fixed set of error codes for approval voting. Each constant pairs a code with a default
 * message through @ErrorCodeValue, and some messages contain a {0} slot for a parameter. Because
 * the constructor is private, no other code can create further instances of this class.
 */
package com.lorlarix.footprints.business.changemgmt;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Error codes of change-approval voting.
 */
public final class DynamicItemVotingServiceErrorCode extends ErrorCode {

	/**
	 * Declared for the Serializable contract of ErrorCode; change it only when the serialized form
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * {0} takes a description of the failure.
	 */
	@ErrorCodeValue(code = "Business.Voting.001", defaultMessage = "Voting error: {0}")
	public static final DynamicItemVotingServiceErrorCode ITEM_VOTING_ERROR = new DynamicItemVotingServiceErrorCode();

	/**
	 * {0} takes the number of the item that was not found.
	 */
	@ErrorCodeValue(code = "Business.Voting.002", defaultMessage = "No item found with number {0}.")
	public static final DynamicItemVotingServiceErrorCode ITEM_VOTING_BAD_ITEM_ID = new DynamicItemVotingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Voting.003", defaultMessage = "The e-mail address does not belong to an approver.")
	public static final DynamicItemVotingServiceErrorCode ITEM_VOTING_BAD_EMAIL_ADDRESS = new DynamicItemVotingServiceErrorCode();

	/**
	 * {0} takes the part of the vote that could not be read.
	 */
	@ErrorCodeValue(code = "Business.Voting.004", defaultMessage = "The vote is not clear: {0}")
	public static final DynamicItemVotingServiceErrorCode ITEM_VOTING_BALLOT_NOT_CLEAR = new DynamicItemVotingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Voting.005", defaultMessage = "Voting has not started.")
	public static final DynamicItemVotingServiceErrorCode ITEM_VOTING_VOTING_NOT_STARTED = new DynamicItemVotingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Voting.006", defaultMessage = "Voting has ended.")
	public static final DynamicItemVotingServiceErrorCode ITEM_VOTING_VOTING_ENDED = new DynamicItemVotingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Voting.007", defaultMessage = "Voting failed for an unknown reason.")
	public static final DynamicItemVotingServiceErrorCode ITEM_VOTING_REASON_NOT_KNOWN = new DynamicItemVotingServiceErrorCode();

	/**
	 * {0} takes the user who is not an approver.
	 */
	@ErrorCodeValue(code = "Business.Voting.008", defaultMessage = "User {0} is not an approver.")
	public static final DynamicItemVotingServiceErrorCode ITEM_VOTING_BAD_APPROVER_ID = new DynamicItemVotingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Voting.009", defaultMessage = "The vote has no security id.")
	public static final DynamicItemVotingServiceErrorCode ITEM_VOTING_NOT_FOUND_SECURITY_ID = new DynamicItemVotingServiceErrorCode();

	@ErrorCodeValue(code = "Business.Voting.010", defaultMessage = "The security id of the vote is not valid.")
	public static final DynamicItemVotingServiceErrorCode ITEM_VOTING_NOT_VALID_SECURITY_ID = new DynamicItemVotingServiceErrorCode();

	/**
	 * Message for a vote that arrives without the password its approval requires.
	 */
	@ErrorCodeValue(code = "Business.Voting.011", defaultMessage = "A password is required to vote on this approval.")
	public static final DynamicItemVotingServiceErrorCode CANNOT_VOTE_APPROVAL_PASSWORD_IS_REQUIRED = new DynamicItemVotingServiceErrorCode();

	/**
	 * Only the constants above exist, since no code outside the class can call this constructor.
	 */
	private DynamicItemVotingServiceErrorCode() {
	}

}
