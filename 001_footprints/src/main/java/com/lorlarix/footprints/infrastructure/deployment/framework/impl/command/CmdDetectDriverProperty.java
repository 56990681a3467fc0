/*
 * Asks a JDBC driver which connection properties it supports for a URL and stores the answer as a
 * serialized string result, optionally narrowed to one property name. setParameters fills the URL,
 * the driver class and the name filter. execute loads the driver class, looks up the driver for
 * the URL through DriverManager and passes the property array to populateResult. populateResult
 * filters the array, copies each entry into the nested serializable holder through toSerializable,
 * and stores the string under RESULT_KEY.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;
import com.lorlarix.footprints.infrastructure.utility.common.SerializationUtils;

import java.io.Serializable;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.collections4.Transformer;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Detects JDBC drivers properties for a database URL, and returns an ArrayList with
 * serialized java.sql.DriverPropertyInfo records.
 *  
 * <pre>
 * Example:
 * "CmdDetectDriverProperty",
 * {
 *   method:          "runCommand",
 *   command:         "CmdDetectDriverProperty",
 *   parameters:      
 *   {
 *     url:           "jdbc:mysql:",
 *     driverClass:   "com.mysql.jdbc.Driver",
 *     propertyName:  "user",
 *   }
 * },
 * </pre>
 * 
 * @see com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand
 */
public class CmdDetectDriverProperty extends DeploymentCommand
{
    // Result key
    public static final String RESULT_KEY = "results";
    
    /**
     * When _propertyName is null no filtering happens; otherwise only entries whose name equals it
     * exactly are kept.
     */
    private String             _url;
    private String             _driverClass;
    private String             _propertyName;
    
    static
    {
        DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdDetectDriverProperty.class.getName(), new CmdDetectDriverProperty());
    }
    
    
    /**
     * Get the JDBC URL value.
     * 
     * @return the JDBC URL value
     */
    public String getUrl()
    {
        return _url;
    }
    
    
    /**
     * Set the JDBC URL value.
     * 
     * @param url  the JDBC URL value
     */
    public void setUrl(String url)
    {
        _url = url;
    }
    
    
    /**
     * Get the JDBC driver class value.
     * 
     * @return the JDBC driver class value
     */
    public String getDriverClass()
    {
        return _driverClass;
    }
    
    
    /**
     * Set the JDBC driver class value.
     * 
     * @param driverClass  the JDBC driver class value
     */
    public void setDriverClass(String driverClass)
    {
        _driverClass = driverClass;
    }
    
    
    /**
     * Get the filter on the JDBC property name.
     * 
     * @return the filter on the JDBC property name
     */
    public String getPropertyName()
    {
        return _propertyName;
    }
    
    
    /**
     * Set the filter on the JDBC property name.
     * @param propertyName  the filter on the JDBC property name
     */
    public void setPropertyName(String propertyName)
    {
        _propertyName = propertyName;
    }
    
    
    public void setParameters(Map<String,Object> parameters)
    {
        setUrl((String)parameters.get("url"));
        setDriverClass((String)parameters.get("driverClass"));
        setPropertyName((String) parameters.get("propertyName"));
    }
    
    
    public void execute()  throws DeploymentException
    {
        try
        {
            // Loading the class runs its static initializer, which is the standard way a JDBC
            // driver registers itself with DriverManager so that getDriver can find it.
            Class.forName(getDriverClass());
            
            // getDriver picks a registered driver that accepts the URL, and throws SQLException
            // when none does, which the second catch reports.
            Driver driver = DriverManager.getDriver(getUrl());
            
            Properties properties = new Properties();
            
            // An empty Properties is passed, so the driver describes its properties without any
            // values supplied by the caller.
            DriverPropertyInfo[] driverProperties = driver.getPropertyInfo(getUrl(), properties);
            
            populateResult(driverProperties);
        }
        catch(ClassNotFoundException e)
        {
            // The driver class name and the cause's message are appended directly, with no
            // separator between them.
            throw new DeploymentException("Could not load driver[" + getDriverClass() + "]" + e.getLocalizedMessage(), e);
        }
        catch(SQLException e)
        {
            throw new DeploymentException("Could not read driver properties" + e.getLocalizedMessage(), e);
        }
        catch(Throwable e)
        {
            // Any other failure, including one from populateResult or from serialization, is
            // wrapped with its own localized message.
            throw new DeploymentException(e.getLocalizedMessage(), e);
        }
    }
    
    
    public DeploymentCommand createDeployCommand()
    {
        return new CmdDetectDriverProperty();
    }
    
    
    
    protected void populateResult(DriverPropertyInfo[] properties) throws Exception
    {
        String result = null;
        
        // With a null or empty array, result stays null, and setResult is still called with that
        // null, so the key is set after every successful run.
        if(properties != null && properties.length > 0)
        {

            // Arrays.asList returns a fixed-size list that cannot drop elements, so the array is
            // copied into an ArrayList that CollectionUtils.filter can shrink in place.
            List<DriverPropertyInfo> resultList = new ArrayList<DriverPropertyInfo>(Arrays.asList(properties));
            
            if(_propertyName != null)
            {
                // Matching is exact and case-sensitive: with the filter user, an entry named User
                // is dropped. If nothing matches, an empty list is still serialized rather than
                // null.
                CollectionUtils.filter(resultList, new Predicate()
                {
                    public boolean evaluate(Object object)
                    {
                        return _propertyName.equals(((DriverPropertyInfo)object).name);
                    }
                });
            }
            
            // The list is converted to serializable holders first and then turned into a string by
            // SerializationUtils.
            result = SerializationUtils.serializeToString(toSerializable(resultList));
        }

        setResult(RESULT_KEY, result);
    }
    
    
    /**
     * DriverPropertyInfo does not implement Serializable, so each entry is copied field by field
     * into DriverPropertyInfoSerializable in list order; the choices array is shared by reference,
     * not copied.
     */
    private Serializable toSerializable(List<DriverPropertyInfo> driverPropertyInfoList)
    {
        return new ArrayList<DriverPropertyInfoSerializable>(CollectionUtils.collect(driverPropertyInfoList, new Transformer()
        {
            @Override
            public Object transform(Object input)
            {
                DriverPropertyInfo src = (DriverPropertyInfo)input;
                
                DriverPropertyInfoSerializable dest = new DriverPropertyInfoSerializable();
                
                dest._name = src.name;
                dest._description = src.description;
                dest._value = src.value;
                dest._choices = src.choices;
                dest._required = src.required;
                
                return dest;
            }
        }));
    }
    
    
    /**
     * Serializable mirror of the five public fields of DriverPropertyInfo; the fixed
     * serialVersionUID ties stored strings to this class layout.
     */
    public static class DriverPropertyInfoSerializable implements Serializable
    {
        private static final long serialVersionUID = 5440669176141015736L;
        
        private String            _name;
        private String            _description;
        private boolean           _required;
        private String            _value;
        private String[]          _choices;
        
        
        public String getName()
        {
            return _name;
        }
        
        
        public void setName(String name)
        {
            _name = name;
        }
        
        
        public String getDescription()
        {
            return _description;
        }
        
        
        public void setDescription(String description)
        {
            _description = description;
        }
        
        
        public boolean getRequired()
        {
            return _required;
        }
        
        
        public void setRequired(boolean required)
        {
            _required = required;
        }
        
        
        public String getValue()
        {
            return _value;
        }
        
        
        public void setValue(String value)
        {
            _value = value;
        }
        
        
        public String[] getChoices()
        {
            return _choices;
        }
        
        
        public void setChoices(String[] choices)
        {
            _choices = choices;
        }
        
        
        @Override
        public String toString()
        {
            // Reflection-based output prints the class and every field, so logged results show all
            // five values without custom formatting.
            return ToStringBuilder.reflectionToString(this);
        }
        
    }
}
