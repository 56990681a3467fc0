/*
 * Error codes for the external feed service, each a constant of this type annotated with a code
 * string and a default message. The class is final and its constructor is private, so these seven
 * constants are the only instances. Callers tell the errors apart by reference. The codes cover
 * provider failures, bad request parameters, an unreachable or invalid provider, an unsupported
 * feed type, a wrong response format and a rejected feed URL.
 */
package com.lorlarix.footprints.core.externalfeed;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

public final class ExternalFeedServiceErrorCode extends ErrorCode {

	private static final long serialVersionUID = 5371926906766061108L;
	
	@ErrorCodeValue(
		code = "Core.ExternalFeed.001",
		defaultMessage = "Error occurred at the external feed provider."
	)
	public static final ErrorCode EXTERNAL_FEED_PROVIDER_ERROR = new ExternalFeedServiceErrorCode();
	
	@ErrorCodeValue(
		code = "Core.ExternalFeed.002",
		defaultMessage = "Wrong parameters were requested from feed provider."
	)
	public static final ErrorCode EXTERNAL_FEED_CLIENT_ERROR = new ExternalFeedServiceErrorCode();

	@ErrorCodeValue(
		code = "Core.ExternalFeed.003",
		defaultMessage = "The feed provider URL may be invalid or the server "
						+ "could not process the provider error."
	)
	public static final ErrorCode UNKNOWN_EXCEPTION_FROM_FEED_PROVIDER = new ExternalFeedServiceErrorCode();
	
	@ErrorCodeValue(
		code = "Core.ExternalFeed.004",
		defaultMessage = "Wrong URL for feed provider."
	)
	public static final ErrorCode INVALID_FEED_PROVIDER = new ExternalFeedServiceErrorCode();

	@ErrorCodeValue(
		code = "Core.ExternalFeed.005",
		defaultMessage = "Feed Type is not supported."
	)
	public static final ErrorCode FEED_TYPE_NOT_SUPPORTED = new ExternalFeedServiceErrorCode();

	@ErrorCodeValue(
		code = "Core.ExternalFeed.006",
		defaultMessage = "Wrong data format was received from feed provider."
	)
	public static final ErrorCode WRONG_DATA_FORMAT = new ExternalFeedServiceErrorCode();
	
	/**
	 * The {0} slot in the message takes the first entry of the parameters array given with this
	 * code.
	 */
	@ErrorCodeValue(
		code = "Core.ExternalFeed.007",
		defaultMessage = "Invalid feed URL {0}"
	)
	public static final ErrorCode INVALID_FEED_URL = new ExternalFeedServiceErrorCode();

	
	private ExternalFeedServiceErrorCode() { }
}
