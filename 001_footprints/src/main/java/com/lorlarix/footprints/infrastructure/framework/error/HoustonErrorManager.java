/*
 * Maps error code ids to article numbers read from a classpath properties file. Every lookup goes
 * through getHoustonErrorsMapping. On first use it loads the file into one shared properties
 * object under double-checked locking, and the volatile flag lets later calls skip the lock once
 * loading has succeeded.
 */
package com.lorlarix.footprints.infrastructure.framework.error;

import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;
import com.lorlarix.footprints.infrastructure.utility.common.SortedProperties;

import java.io.InputStream;

public final class HoustonErrorManager
{
	private static final Log LOG = LogFactory.getLog();
	private static final SortedProperties HOUSTON_ERRORS_MAPPING = new SortedProperties();
	
	private static final String HOUSTON_ERRORS_MAPPING_FILE = "houston-errors.properties";
	private static volatile boolean _IsMappingInitialized = false;
	private static Object _MappingInitializationLock = new Object();
	
	private static String _HoustonErrorsMappingFileName = HOUSTON_ERRORS_MAPPING_FILE;
	
	
	/**
	 * Disallow creating instances of this class.
	 */
	protected HoustonErrorManager()
	{
		
	}
	
	
    /**
     * Clearing the flag makes the next lookup load again, from the new file name, into the same
     * shared properties object.
     */
    protected static void setHoustonErrorsMappingFileName(String houstonErrorsMappingFileName)
    {
        _HoustonErrorsMappingFileName = houstonErrorsMappingFileName;
        
        _IsMappingInitialized = false;
    }
	
	
	public static String getArticleNumber(String errorCodeId)
	{
		// An unmapped id gives an empty string; isErrorCodeMapped tells that apart from a key
		// mapped to an empty value.
		return getHoustonErrorsMapping().getProperty(errorCodeId, "");
	}
	
	
	public static boolean isErrorCodeMapped(String errorCodeId)
	{
	    return getHoustonErrorsMapping().getProperty(errorCodeId) != null;
	}

	
	
	private static SortedProperties getHoustonErrorsMapping()
	{
		initializeMapping();
		
		return HOUSTON_ERRORS_MAPPING;
	}
	
	
	protected static void initializeMapping()
	{
		if (!_IsMappingInitialized)
		{
			synchronized (_MappingInitializationLock)
			{
				if (!_IsMappingInitialized)
				{
					InputStream istream = null;
					try
					{
						// The leading slash resolves the name from the classpath root.
						istream = HoustonErrorManager.class.getResourceAsStream("/" + _HoustonErrorsMappingFileName);
						HOUSTON_ERRORS_MAPPING.load(istream);
						
						_IsMappingInitialized = true;
					}
					catch (Throwable th)
					{
						// Any failure, including a missing resource, is wrapped here and leaves
						// the flag false, so the next lookup tries to load again.
						throw new ErrorFrameworkException(ErrorFrameworkErrorCode.CANNOT_LOAD_HOUSTON_ERRORS, th);
					}
					finally
					{
						try
						{
							if (istream != null)
                            {
                                istream.close();
                            }
						}
						catch (Throwable th2)
						{
							th2.getClass();
						}
					}
				}
			}
		}
	}
}
