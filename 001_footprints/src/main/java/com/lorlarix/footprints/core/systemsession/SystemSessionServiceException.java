/*
 * Carries the failures of the system session service as an application exception built from an
 * ErrorCode, optional message parameters and an optional cause, or from another
 * ApplicationException. Each constructor simply passes its arguments to the matching
 * ApplicationException constructor.
 */
package com.lorlarix.footprints.core.systemsession;

import com.lorlarix.footprints.infrastructure.framework.error.ApplicationException;
import com.lorlarix.footprints.infrastructure.framework.error.ErrorCode;

public class SystemSessionServiceException extends ApplicationException {
   private static final long serialVersionUID = 631660337820031896L;

   /**
    * The no-argument constructor is protected, so outside code has to supply an error code or an
    * existing exception.
    */
   protected SystemSessionServiceException() {
   }

   /**
    * Wraps an existing ApplicationException by passing it to the superclass constructor.
    */
   public SystemSessionServiceException(ApplicationException applicationException) {
      super(applicationException);
   }

   public SystemSessionServiceException(ErrorCode errorCode, Object[] parameters, Throwable throwable) {
      super(errorCode, parameters, throwable);
   }

   public SystemSessionServiceException(ErrorCode errorCode, Object[] parameters) {
      super(errorCode, parameters);
   }

   public SystemSessionServiceException(ErrorCode errorCode, Throwable throwable) {
      super(errorCode, throwable);
   }

   public SystemSessionServiceException(ErrorCode errorCode) {
      super(errorCode);
   }

}
