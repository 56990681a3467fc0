/*
 * Declares the error codes that link validators raise through ValidationException. Each constant
 * is paired by its annotation with a code string and a default message. The constructor is
 * private, so the only instances are the constants declared here.
 */
package com.lorlarix.footprints.business.container.link;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * Defines Application Error codes for Link Validation.
 *
 */
public final class ValidationErrorCode extends ErrorCode {

	/**
	 * Fixed so serialized instances stay compatible across builds.
	 */
	private static final long serialVersionUID = -75792251542508216L;

	/**
	 * Raised by GlobalTicketValidator when, on a global link, both items or neither item is
	 * global.
	 */
	@ErrorCodeValue(code = "Application.Validation.001", defaultMessage = "A link could not be created because this link type does not allow tickets of the same type to be linked. For example, global tickets cannot be linked to other global tickets and global links cannot be linked to other global links.")
	public static final ValidationErrorCode REQUIRED_ONE_AS_GLOBAL = new ValidationErrorCode();

    @ErrorCodeValue(code = "Application.Validation.002", defaultMessage = "A link could not be created because this ticket does not match the first role listed in the link type name.")
    public static final ValidationErrorCode WRONG_DIRECTION = new ValidationErrorCode();

    @ErrorCodeValue(code = "Application.Validation.003", defaultMessage = "A link could not be created because a subtask cannot become a master ticket. To make this ticket a master ticket, remove any links to other master tickets.")
    public static final ValidationErrorCode HAS_ALREADY_MASTER_TICKET = new ValidationErrorCode();

    /**
     * Raised by RecursiveLinkValidator when the item id and the definition id match on both ends.
     */
    @ErrorCodeValue(code = "Application.Validation.004", defaultMessage = "A link could not be created because an item cannot be linked to itself.")
    public static final ValidationErrorCode CAN_NOT_LINK_TO_ITSELF = new ValidationErrorCode();

    /**
     * Raised by CardinalityValidator when an item at a SINGLE node already has a link of that
     * type.
     */
    @ErrorCodeValue(code = "Application.Validation.005", defaultMessage = "A link could not be created because only one link is allowed for this link type.")
    public static final ValidationErrorCode CARDINALITY = new ValidationErrorCode();

    @ErrorCodeValue(code = "Application.Validation.006", defaultMessage = "A link could not be created because a master ticket cannot become a subtask.")
    public static final ValidationErrorCode HAS_ALREADY_SUBTASK = new ValidationErrorCode();

    /**
     * Raised by SymmetricLinkValidator when the reverse link of a symmetric type already exists.
     */
    @ErrorCodeValue(code = "Application.Validation.007", defaultMessage = "A link could not be created because a link between these two tickets already exists.")
    public static final ValidationErrorCode DUPLICATED_SYMMETRIC_LINK = new ValidationErrorCode();

	private ValidationErrorCode() {
	}
}
