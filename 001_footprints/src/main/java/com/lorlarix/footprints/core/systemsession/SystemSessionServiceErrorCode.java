/*
 * Defines the error codes for session failures. Each constant pairs a code string with a default
 * message through @ErrorCodeValue, and most of them describe one forbidden layering of a new
 * session type over an existing one. Some messages carry {0} or {1} placeholders for the
 * parameters passed with the code.
 */
package com.lorlarix.footprints.core.systemsession;

import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCodeValue;

/**
 * The class is final and its constructor is private, so the constants declared here are the only
 * instances.
 */
public final class SystemSessionServiceErrorCode extends ErrorCode {
   private static final long serialVersionUID = -704377592807940406L;

   // Generic system session error 
   @ErrorCodeValue(
      code = "Core.SystemSession.001",
      defaultMessage = "Unexpected System Session error.")
   public static final SystemSessionServiceErrorCode SYSTEM_SESSION_ERROR = new SystemSessionServiceErrorCode();

   /**
    * The {0} placeholder expects one parameter, the user, for example supplied through
    * SystemSessionServiceException(ErrorCode, Object[]).
    */
   @ErrorCodeValue(
         code = "Core.SystemSession.002",
         defaultMessage = "Access to already terminated session for user: {0}.")
   public static final ErrorCode SESSION_TERMINATED_ACCESS = new SystemSessionServiceErrorCode();

   @ErrorCodeValue(
         code = "Core.SystemSession.003",
         defaultMessage = "Session is already expired for user: {0}.")
   public static final ErrorCode SESSION_EXPIRED = new SystemSessionServiceErrorCode();

   /**
    * Used when a session passed for invalidation is not among those being managed.
    */
   @ErrorCodeValue(
         code = "Core.SystemSession.004",
         defaultMessage = "Trying to invalidate not managed session.")
   public static final ErrorCode SESSION_NOT_MANAGED = new SystemSessionServiceErrorCode();

   /**
    * This code and the five that follow reject creating user or guest sessions over existing
    * guest, user or component sessions.
    */
   @ErrorCodeValue(
         code = "Core.SystemSession.005",
         defaultMessage = "User session cannot be created over existing guest session.")
   public static final ErrorCode CREATE_USER_SESSION_OVER_EXISTING_GUEST_SESSION = new SystemSessionServiceErrorCode();

   @ErrorCodeValue(
         code = "Core.SystemSession.006",
         defaultMessage = "Guest session cannot be created over existing guest session.")
   public static final ErrorCode CREATE_GUEST_SESSION_OVER_EXISTING_GUEST_SESSION = new SystemSessionServiceErrorCode();

   @ErrorCodeValue(
         code = "Core.SystemSession.008",
         defaultMessage = "User session cannot be created over existing user session.")
   public static final ErrorCode CREATE_USER_SESSION_OVER_EXISTING_USER_SESSION = new SystemSessionServiceErrorCode();

   @ErrorCodeValue(
         code = "Core.SystemSession.009",
         defaultMessage = "Guest session cannot be created over existing user session.")
   public static final ErrorCode CREATE_GUEST_SESSION_OVER_EXISTING_USER_SESSION = new SystemSessionServiceErrorCode();

   @ErrorCodeValue(
         code = "Core.SystemSession.011",
         defaultMessage = "User session cannot be created over existing component session.")
   public static final ErrorCode CREATE_USER_SESSION_OVER_EXISTING_COMPONENT_SESSION = new SystemSessionServiceErrorCode();

   @ErrorCodeValue(
         code = "Core.SystemSession.012",
         defaultMessage = "Guest session cannot be created over existing component session.")
   public static final ErrorCode CREATE_GUEST_SESSION_OVER_EXISTING_COMPONENT_SESSION = new SystemSessionServiceErrorCode();

   /**
    * Only one on-behalf-of level is allowed, so a second one cannot be stacked over an existing
    * one.
    */
   @ErrorCodeValue(
         code = "Core.SystemSession.013",
         defaultMessage = "On-behalf-of session cannot be created over existing on-behalf-of session.")
   public static final ErrorCode CREATE_ON_BEHALF_OF_SESSION_OVER_EXISTING_ON_BEHALF_OF_SESSION = new SystemSessionServiceErrorCode();

   /**
    * This code and the two that follow forbid impersonation over user, guest or existing
    * impersonation sessions.
    */
   @ErrorCodeValue(
         code = "Core.SystemSession.014",
         defaultMessage = "Impersonation session cannot be created over existing user session.")
   public static final ErrorCode CREATE_IMPERSONATION_SESSION_OVER_EXISTING_USER_SESSION = new SystemSessionServiceErrorCode();

   @ErrorCodeValue(
         code = "Core.SystemSession.015",
         defaultMessage = "Impersonation session cannot be created over guest session.")
   public static final ErrorCode CREATE_IMPERSONATION_SESSION_OVER_EXISTING_GUEST_SESSION = new SystemSessionServiceErrorCode();

   @ErrorCodeValue(
         code = "Core.SystemSession.016",
         defaultMessage = "Impersonation session cannot be created over existing impersonation session.")
   public static final ErrorCode CREATE_IMPERSONATION_SESSION_OVER_EXISTING_IMPERSONATION_SESSION = new SystemSessionServiceErrorCode();

   /**
    * Neither a user session nor a guest session may be created over an impersonation session.
    */
   @ErrorCodeValue(
         code = "Core.SystemSession.017",
         defaultMessage = "User session cannot be created over existing impersonation session.")
   public static final ErrorCode CREATE_USER_SESSION_OVER_EXISTING_IMPERSONATION_SESSION = new SystemSessionServiceErrorCode();

   @ErrorCodeValue(
         code = "Core.SystemSession.018",
         defaultMessage = "Guest session cannot be created over existing impersonation session.")
   public static final ErrorCode CREATE_GUEST_SESSION_OVER_EXISTING_IMPERSONATION_SESSION = new SystemSessionServiceErrorCode();

   /**
    * Wrapping, which is what a parent session link records, is allowed only for component
    * sessions.
    */
   @ErrorCodeValue(
         code = "Core.SystemSession.019",
         defaultMessage = "Only a Component session can wrap sessions.")
   public static final ErrorCode ONLY_COMPONENT_SESSION_CAN_WRAP_SESSIONS = new SystemSessionServiceErrorCode();

   /**
    * {0} names the component that lacks the GUEST_USER attribute.
    */
   @ErrorCodeValue(
         code = "Core.SystemSession.020",
         defaultMessage = "Cannot create Guest session for component with no GUEST_USER attribute: {0} ")
   public static final ErrorCode INVALID_GUEST_COMPONENT = new SystemSessionServiceErrorCode();

   @ErrorCodeValue(
         code = "Core.SystemSession.021",
         defaultMessage = "Execution context does not have a System Session associated with it.")
   public static final ErrorCode UNITIALIZED_SESSION_CONTEXT = new SystemSessionServiceErrorCode();

   /**
    * Takes two parameters: {0} is the session type being created and {1} is the type of the
    * invalidated existing session.
    */
   @ErrorCodeValue(
         code = "Core.SystemSession.022",
         defaultMessage = "Attemping to create a {0} session from an existing {1} session that has been invalidated.")
   public static final ErrorCode EXISTING_SESSION_IS_INVALID = new SystemSessionServiceErrorCode();

   private SystemSessionServiceErrorCode() {
   }

}
