package com.lorlarix.footprints.infrastructure.framework.error;

/**
 * 
 * This class provides app developers and framework creators with a
 * generic exception type for transaction management exception
 * encapsulation use.
 * 
 * 
 * 
 */
public class GenericServiceException
    extends ApplicationException
{
    private static final long serialVersionUID = -6471987868187935104L;

	/**
	 * Protected, so only subclasses and package code can create an instance without an error code.
	 */
	protected GenericServiceException()
	{
		
	}
    
	public GenericServiceException(ApplicationException applicationException)
	{
		super(applicationException);
	}
	
	public GenericServiceException(ErrorCode errorCode)
	{
	    super(errorCode);
	}
	
	
	public GenericServiceException(ErrorCode errorCode, Object[] parameters)
	{
		super(errorCode, parameters);
	}
	
	
	/**
	 * ServiceErrorHandlingAspect uses this constructor when the annotated exception class is not
	 * an ApplicationException.
	 */
	public GenericServiceException(ErrorCode errorCode, Throwable throwable)
	{
	    
		super(errorCode, throwable);
	}
	
	public GenericServiceException(ErrorCode errorCode, Object[] parameters, Throwable throwable)
	{
		super(errorCode, parameters, throwable);
	}
        
}
