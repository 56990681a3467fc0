package com.lorlarix.footprints.infrastructure.framework.error;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * This class manages any Throwable that occurs when trying to translate exceptions
 * according to the method's annotation.
 * 
 * <p/>
 * In the case when some other exception occurs during translation, this exception will be thrown preserving the
 * encountered exception.
 * 
 */
public class ServiceErrorHandlingException extends ApplicationException
{
    private static final long serialVersionUID = -7421016668416833052L;
    /**
     * The throwable the service originally threw; the inherited cause is the failure hit while
     * translating it.
     */
    private Throwable _serviceException;
    
    
    /**
     * @return the _serviceException
     */
    public Throwable getServiceException()
    {
        return _serviceException;
    }
    
    
    /**
     * @param serviceException the _serviceException to set
     */
    private void setServiceException(Throwable serviceException)
    {
        _serviceException = serviceException;
    }



    /**
     * Only this constructor records a service exception; with the others, the overrides below add
     * nothing to the base output.
     */
    public ServiceErrorHandlingException(Throwable cause, Throwable serviceException)
    {
        // cause becomes the chained cause. serviceException is not chained and is only appended by
        // the overrides.
        super(ErrorCode.EXCEPTION_HANDLING_ERROR, cause);

        setServiceException(serviceException);
    }


    public ServiceErrorHandlingException()
    {
        super(ErrorCode.EXCEPTION_HANDLING_ERROR);
    }
    
    
    public ServiceErrorHandlingException(ApplicationException applicationException)
    {
        super(applicationException);
    }
    
    
    public ServiceErrorHandlingException(ErrorCode errorCode)
    {
        super(errorCode);
    }


    public ServiceErrorHandlingException(ErrorCode errorCode, Object[] parameters)
    {
        super(errorCode, parameters);
    }


    public ServiceErrorHandlingException(ErrorCode errorCode, Throwable throwable)
    {

        super(errorCode, throwable);
    }
    

    public ServiceErrorHandlingException(ErrorCode errorCode, Object[] parameters, Throwable throwable)
    {
        super(errorCode, parameters, throwable);
    }

    
    /*
     * Overrides
     */

    
    /* (non-Javadoc)
     * @see com.lorlarix.footprints.infrastructure.framework.error.ApplicationException#getLocalizedMessage()
     */
    @Override
    public String getLocalizedMessage()
    {
        // Gives the base text, then "; " and the service exception's text, as in "Failed; disk
        // full". A null text from the service exception appears as "null".
        StringBuilder localizedMessage = new StringBuilder(super.getLocalizedMessage());

        // Add the encapsulated exception's localized message.
        if (getServiceException() != null)
        {
            localizedMessage.append("; ");
            localizedMessage.append(getServiceException().getLocalizedMessage());
        }
        
        return localizedMessage.toString();
    }
    
    
    
    /* (non-Javadoc)
     * @see com.lorlarix.footprints.infrastructure.framework.error.ApplicationException#getMessage()
     */
    @Override
    public String getMessage()
    {
        // Same layout as getLocalizedMessage, built from getMessage on both sides.
        StringBuilder message = new StringBuilder(super.getMessage());
        
        // Add the encapsulated exception's another message.
        if (getServiceException() != null)
        {
            message.append("; ");
            message.append(getServiceException().getMessage());
        }
        
        return message.toString();
    }
    
    
    
    /* (non-Javadoc)
     * @see com.lorlarix.footprints.infrastructure.framework.error.ApplicationException#toString()
     */
    @Override
    public String toString()
    {
        StringBuilder description = new StringBuilder(super.toString());

        // Add the message for desired exception.
        if (getServiceException() != null)
        {
            // The result reads like "Failed; While processing: java.io.IOException: disk full".
            description.append("; While processing: ");
            description.append(getServiceException().toString());
        }
        
        return description.toString();
    }
    
    
    
    
    /* (non-Javadoc)
     * @see com.lorlarix.footprints.infrastructure.framework.error.ApplicationException#printStackTrace()
     */
    @Override
    public void printStackTrace()
    {
        // Print the basic exception stack.
        super.printStackTrace(System.err);
        
        // Now add the encapsulated exception's stack trace.
        if (getServiceException() != null)
        {
            // The service exception is printed as a separate trace after the base one, since it is
            // not part of the cause chain.
            getServiceException().printStackTrace();
        }
    }
    
    
    
    

    /* (non-Javadoc)
     * @see com.lorlarix.footprints.infrastructure.framework.error.ApplicationException#printStackTrace(java.io.PrintStream)
     */
    @Override
    public void printStackTrace(PrintStream s)
    {
        // Print the basic exception stack.
        super.printStackTrace(s);
        
        // Now add the encapsulated exception's stack trace.
        if (getServiceException() != null)
        {
            // Written to the same stream right after the base trace.
            getServiceException().printStackTrace(s);
        }
    }
    
    
    
    
    
    /* (non-Javadoc)
     * @see com.lorlarix.footprints.infrastructure.framework.error.ApplicationException#printStackTrace(java.io.PrintWriter)
     */
    @Override
    public void printStackTrace(PrintWriter s)
    {
        // Print the basic exception stack.
        super.printStackTrace(s);
        
        // Now add the encapsulated exception's stack trace.
        if (getServiceException() != null)
        {
            getServiceException().printStackTrace(s);
        }
    }
    
}
