package com.lorlarix.footprints.infrastructure.utility.common;

import org.apache.commons.lang3.StringUtils;

/**
 * Contains the initialization data.
 *
 */
public final class InitializationData implements Cloneable
{
	private String _data0;
	private String _data1;	
	private String _data2;
	private String _data3;
	private String _data4;
	/** The key's encryption strength/length. */
	private int _encryptionStrength;
	
	public String getData0()
	{
		return _data0;
	}
	
	public String getData1()
	{
		return _data1;
	}
	
	public String getData2()
	{
		return _data2;
	}		
	
	public String getData3()
	{
		return _data3;
	}	
	
	public String getData4()
	{
		return _data4;
	}
	
	public void setData4(String data4)
	{
		_data4 = data4;
	}
	
	protected void setData3(String data3)
	{
		_data3 = data3;
	}
	
    public int getEncryptionStrength()
    {
        return _encryptionStrength;
    }	
   
	protected InitializationData()
    {
		super();        
    }
	
    public InitializationData(InitializationData data)
    {
        super();
        // Copies data0, data1, data2 and the strength only, so data3 and data4 stay null in the
        // copy. A null source leaves every string null and the strength at 0.
        if (data != null) {
    		_data0 = data.getData0();
    		_data1 = data.getData1();
    		_data2 = data.getData2();
    		_encryptionStrength = data.getEncryptionStrength();
        }    		
    }

    public InitializationData(String data0,
    						  String data1,
    						  String data2,
    						  int encryptionStrength)
    {
        super();
        _data0 = data0;
        _data1 = data1;
        _data2 = data2;
        _encryptionStrength = encryptionStrength;
    }
    
    /**
	 * Checks whether this instance has valid data. 
	 * In any case if the value does not exist or is empty then it is invalid. 
	 * 
	 * @return True if this instance has valid data, false otherwise.
	 */
	protected boolean isValid()
    {
        // data3 and data4 play no part in validity; the strength must also pass
        // EncryptionUtils.isSupportedStrengthValue.
        return StringUtils.isNotBlank(_data0) &&
               StringUtils.isNotBlank(_data1) &&
               StringUtils.isNotBlank(_data2) &&
               EncryptionUtils.isSupportedStrengthValue(_encryptionStrength);
    }
	
	/**
	 * Creates and returns a copy of this object.
	 *
	 * @return A copy of this instance.
	 * 
	 * @throws CloneNotSupportedException 
	 * 			If the object's class does not support the Cloneable interface. 
	 * 			Subclasses that override the clone method can also throw this 
	 * 			exception to indicate that an instance cannot be cloned.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// A shallow copy that takes every field, including data3 and data4, unlike the copy
		// constructor.
		return super.clone();
	}
}
