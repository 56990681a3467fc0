/*
 * Validates one configured string against a set of pluggable rules, each of which either throws or
 * returns warnings. setParameters reads the string, a default error code, arguments and severity,
 * and a map of rule definitions. Each rule is created reflectively from the class name under
 * "name", its own createInstance reads its settings, and a rule that lacks an error code or
 * severity inherits the command defaults. Rules are kept in a TreeMap, so execute runs them in key
 * order and stops at the first rule that returns warnings. Inside a rule, severity WARNING
 * collects a warning, while any other severity, including none, throws DeploymentException at
 * once.
 */
package com.lorlarix.footprints.infrastructure.deployment.framework.impl.command;

import com.lorlarix.footprints.infrastructure.deployment.framework.api.DeploymentException;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.LocalizableMessage;
import com.lorlarix.footprints.infrastructure.deployment.framework.api.command.DeploymentCommand;
import com.lorlarix.footprints.infrastructure.deployment.framework.impl.DeploymentCommandFactoryImpl;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class CmdRequireString extends DeploymentCommand
{

    private String _string;
    private Severity _severity;
    private String _errorCode;
    private Object[] _errorCodeArgs;
    /**
     * populateResult treats anything but WARNING, including a null severity, like ERROR.
     */
    private enum Severity
    {
        ERROR,
        WARNING;
    }
    /**
     * Keys sort as strings, which fixes the order in which execute runs the rules: for example,
     * "10" runs before "2".
     */
    private Map<String, ValidationRule> _validationRules = new TreeMap<String, ValidationRule>();

    /**
     * @param str The str to set.
     */
    public void setString(String str)
    {
        _string = str;
    }
   
    /**
     * @return Returns the _string.
     */
    public String getString()
    {
        return _string;
    }

    public String getErrorCode()
    {
        return _errorCode;
    }  
    public void setErrorCode(String errorCode)
    {
        _errorCode = errorCode;
    }
    /**
     * @return the _errorCodeArgs
     */
    public Object[] getErrorCodeArgs()
    {
        return _errorCodeArgs;
    }

    /**
     * @param errorCodeArgs the _errorCodeArgs to set
     */
    public void setErrorCodeArgs(Object[] errorCodeArgs)
    {
        this._errorCodeArgs = errorCodeArgs;
    }

    /**
     * @return the _validationRules
     */
    public Map<String, ValidationRule> getValidationRules()
    {
        return _validationRules;
    }
    public void setValidationRules(Map<String, ValidationRule> validationRules)
    {
        _validationRules = validationRules;
    }

    /**
     * @return the _severity
     */
    public Severity getSeverity()
    {
        return _severity;
    }

    /**
     * @param severity the _severity to set
     */
    public void setSeverity(Severity severity)
    {
        this._severity = severity;
    }

    public DeploymentCommand createDeployCommand()
    {
        return new CmdRequireString();
    }

    public void setParameters(Map<String, Object> parameters) throws DeploymentException
    {
        setString((String) parameters.get("string"));
        setErrorCode((String) parameters.get("errorCode"));
        // StringUtils.split returns null for null input and drops empty tokens, so "a,,b" becomes
        // ["a", "b"].
        setErrorCodeArgs(StringUtils.split((String) parameters.get("errorCodeArgs"), ","));
        
        String severity = (String) parameters.get("severity");
        if (severity != null)
        {
            // valueOf needs the exact upper-case name; "warning" throws IllegalArgumentException,
            // which is not caught here.
            setSeverity(Severity.valueOf(severity));
        }
        // If no validationRules entry is given, the null map makes the loop below throw. That
        // exception is wrapped as "Could not parse validation rule", like any rule that fails to
        // load or configure.
        Map<String, Map<String, Object>> validationRules = (Map<String, Map<String, Object>>) parameters.get("validationRules");
        try
        {
	        for (Map.Entry<String, Map<String, Object>> rule : validationRules.entrySet())
	        {
                // A rule class that implements ValidationRule without extending BaseValidationRule
                // fails this cast and is reported through the same wrapped exception.
                BaseValidationRule validationRule = (BaseValidationRule) createValidationRule(rule.getValue());
                // The error code and its arguments are inherited together, and only when the rule
                // has no code of its own. Arguments given on a rule without a code are therefore
                // replaced by the command defaults.
                if (StringUtils.isEmpty(validationRule.getErrorCode()))
                {
                    validationRule.setErrorCode(getErrorCode());
                    validationRule.setErrorCodeArgs(getErrorCodeArgs());
                }
                if (validationRule.getSeverity() == null)
                {
                    validationRule.setSeverity(getSeverity());
                }
	            // Entries are added to the current map, so a repeated key replaces the earlier
	            // rule and rules from earlier calls remain.
	            _validationRules.put(rule.getKey(), validationRule);
	        }
        }
        catch (Throwable e)
        {
            throw new DeploymentException("Could not parse validation rule", e);
        }
    }
    
    public void execute() throws DeploymentException
    {
        // An ERROR-severity rule stops the loop by throwing. A rule returning null or an empty
        // list lets the next rule run, and the first non-empty warning list ends execute.
        for (ValidationRule rule : _validationRules.values())
        {
            List<LocalizableMessage> warnings = rule.validate(_string);
            if (CollectionUtils.isNotEmpty(warnings))
            {
                addWarnings(warnings);
                return;
            }
        }
      }
    
    /**
     * The named class must have a public no-argument constructor. That instance serves only as a
     * factory: createInstance builds the configured rule actually used.
     */
    protected ValidationRule createValidationRule(Map<String, Object> parameters) throws Exception
    {
        String ruleClass = (String) parameters.get("name");
        Class clazz = Class.forName(ruleClass);
        return ((ValidationRule) clazz.newInstance()).createInstance(parameters);
    }
    static
    {
        DeploymentCommandFactoryImpl.getDeploymentCommandFactoryImpl().register(CmdRequireString.class.getName(), new CmdRequireString());
    }
    
    /**
     * Rules act as prototypes: createInstance returns a new configured rule, and validate returns
     * warnings or throws.
     */
    public static interface ValidationRule
    {
        ValidationRule createInstance(Map<String, Object> parameters) throws Exception;
        List<LocalizableMessage> validate(String string) throws DeploymentException;
    }
    
    public static class BaseValidationRule implements ValidationRule
    {
        private String _errorCode;
        private Object[] _errorCodeArgs;
        private Severity _severity;
        /**
         * getResult returns this same list, so warnings added by populateResult collect here for
         * the rule instance.
         */
        private List<LocalizableMessage> _warnings = new ArrayList<LocalizableMessage>();
        public String getErrorCode()
        {
            return _errorCode;
        }  
        public void setErrorCode(String errorCode)
        {
            _errorCode = errorCode;
        }
        /**
         * @return the _errorCodeArgs
         */
        public Object[] getErrorCodeArgs()
        {
            return _errorCodeArgs;
        }

        /**
         * @param errorCodeArgs the _errorCodeArgs to set
         */
        public void setErrorCodeArgs(Object[] errorCodeArgs)
        {
            this._errorCodeArgs = errorCodeArgs;
        }

        /**
         * @return the _severity
         */
        public Severity getSeverity()
        {
            return _severity;
        }

        /**
         * @param severity the _severity to set
         */
        public void setSeverity(Severity severity)
        {
            this._severity = severity;
        }

        /**
         * Instantiating this.getClass() creates the runtime subclass, which is why subclasses can
         * cast the result of super.createInstance to their own type.
         */
        public BaseValidationRule createInstance(Map<String, Object> parameters) throws Exception
        {
            BaseValidationRule instance = this.getClass().newInstance();
            String severity = (String) parameters.get("severity");
            if (severity != null)
            {
                instance.setSeverity(Severity.valueOf(severity));
            }
            instance.setErrorCode((String) parameters.get("errorCode"));
            instance.setErrorCodeArgs(StringUtils.split((String) parameters.get("errorCodeArgs"), ","));
            return instance;
        }
        /**
         * The base rule checks nothing and returns null, which execute treats as no warnings.
         */
        public List<LocalizableMessage> validate(String string) throws DeploymentException
        {
        	NopUtils.unused(string);
        	return null;
        }
        protected void populateResult(String defaultMessage, String errorCode, Object[] errorCodeArgs) throws DeploymentException
        {
            // WARNING records a localizable warning and returns normally. Every other severity
            // ends validation by throwing with the same message, code and arguments.
            if (Severity.WARNING.equals(_severity))
            {
                _warnings.add(new LocalizableMessage(null, defaultMessage, errorCode, errorCodeArgs));
                return;
            }
            throw new DeploymentException(defaultMessage, errorCode, null, errorCodeArgs);
        }
        protected List<LocalizableMessage> getResult()
        {
            return _warnings;
        }
    }
    
    public static class EmptyValidationRule extends BaseValidationRule
    {
         
        public List<LocalizableMessage> validate(String string) throws DeploymentException
        {
            // isBlank fails null, empty and whitespace-only input: for example, "   " is rejected.
            if (StringUtils.isBlank(string))
            {
                populateResult("Input string is required", getErrorCode(), getErrorCodeArgs());
            }
            return getResult();
        }
        
    }
    
    public static class PatternValidationRule extends BaseValidationRule
    {
        private String _pattern;
        
        /**
         * @return the _pattern
         */
        public String getPattern()
        {
            return _pattern;
        }
        /**
         * @param pattern the _pattern to set
         */
        public void setPattern(String pattern)
        {
            _pattern = pattern;
        }


        @Override
        public PatternValidationRule createInstance(Map<String, Object> parameters) throws Exception
        {
            PatternValidationRule result = (PatternValidationRule) super.createInstance(parameters);
            result._pattern = (String) parameters.get("pattern");
            if (result._pattern == null)
            {
                // A pattern rule without a pattern is rejected at setup, before any string is
                // checked.
                throw new IllegalStateException("Pattern is required");
            }
            return result;
        }
    
        public List<LocalizableMessage> validate(String string) throws DeploymentException
        {
            // Pattern.matches requires the whole string to match, and null is checked as the empty
            // string. For example, "[a-z]+" rejects "abc1".
            if (!Pattern.matches(_pattern, StringUtils.defaultString(string)))
            {
                populateResult("Input string does not match pattern", getErrorCode(), getErrorCodeArgs());
            }
            return getResult();
        }
    }
    
    public static class RepeatCharsSequenceValidationRule extends BaseValidationRule
    {
        private int _maxRepeatChars;

        public RepeatCharsSequenceValidationRule createInstance(Map<String, Object> parameters) throws Exception
        {
            RepeatCharsSequenceValidationRule result = (RepeatCharsSequenceValidationRule) super.createInstance(parameters);
            
            // NumberUtils.toInt yields 0 for a missing or non-numeric value. With 0, any non-empty
            // string fails, because its longest run is at least 1.
            result._maxRepeatChars = NumberUtils.toInt((String) parameters.get("maxRepeatChars"));
            return result;
        }
    
        public List<LocalizableMessage> validate(String string) throws DeploymentException
        {
            if (getMaxCharRepeatSequence(string) > _maxRepeatChars)
            {
                populateResult("Input string repeated chars excedded", getErrorCode(), getErrorCodeArgs());
            }
            return getResult();
        }
        /**
         * @return the _maxRepeatChars
         */
        public int getMaxRepeatChars()
        {
            return _maxRepeatChars;
        }
        /**
         * @param maxRepeatChars the _maxRepeatChars to set
         */
        public void setMaxRepeatChars(int maxRepeatChars)
        {
            _maxRepeatChars = maxRepeatChars;
        }

        /**
         * The method returns the length of the longest run of one repeated character. It takes
         * each distinct character in turn and walks that character's runs.
         */
        private int getMaxCharRepeatSequence(String string)
        {
            if (string == null)
            {
                // A null string counts as having no runs. An empty string also returns 0, because
                // its character set is empty.
                return 0;
            }
            Set<Character> charSet = new HashSet<Character>();
            for (char ch : string.toCharArray())
            {
                charSet.add(ch);
            }
            int result = 0;
            int curCharMaxCount = 0;
            for (Character ch : charSet)
            {
                int curGroupCount = 0;
                curCharMaxCount = 0; //current max sequence count for character ch
                // Trace for "aabaaa" and 'a': the run at 0 has length 2, so the search resumes at
                // index 2 and finds 'a' at 3. That run reaches the end, giving length 3, after
                // which indexOf returns -1 and the loop ends. The result is 3.
                int fromIndex = string.indexOf(ch);
                while (fromIndex >= 0 && fromIndex < string.length())
                {
                    String fromString = string.substring(fromIndex);
                    // indexOfAnyBut gives the offset of the first different character, which
                    // equals the run length. Subtracting 1 gives the run's last index, and the
                    // result is -2 when the rest of the string is all this character.
                    int fromStringLastIndex = StringUtils.indexOfAnyBut(fromString, String.valueOf(ch)) - 1;
                    if (fromStringLastIndex < 0)
                    {
                        //it is last sequence of ch repeat in the stirng
                        fromStringLastIndex = fromString.length() - 1;
                    }
                    curGroupCount = fromStringLastIndex + 1;
                    if (curGroupCount > curCharMaxCount)
                    {
                        //new current max count
                        curCharMaxCount = curGroupCount;
                    }
                    // The search jumps past the run just measured, so each run is counted once.
                    fromIndex = string.indexOf(ch, fromIndex + curGroupCount);
                }
                if (result < curCharMaxCount)
                {
                    result = curCharMaxCount;
                }
            }
            return result;
        }
        
    }
    
    public static class CharsCountValidationRule extends BaseValidationRule
    {
        private int _minLowerLetters;
        private int _minUpperLetters;
        private int _minLetters;
        private int _minSpecialChars;
        private int _minNumbers;
        private String _letterPattern;
        private String _speciaCharPattern;
        /**
         * The default special characters are the inclusive character-code range 32 to 126, the
         * printable ASCII characters from space to tilde.
         */
        private static final int CHAR_LOWER_SPECIAL_CHAR = 32;
        private static final int CHAR_UPPER_SPECIAL_CHAR = 126;

        @Override
        public CharsCountValidationRule createInstance(Map<String, Object> parameters) throws Exception
        {
            CharsCountValidationRule result = (CharsCountValidationRule) super.createInstance(parameters);
            // Minimums missing from the parameters become 0, which means no requirement for that
            // category.
            result._minLetters = NumberUtils.toInt((String) parameters.get("minLetters"));
            result._minLowerLetters = NumberUtils.toInt((String) parameters.get("minLowerLetters"));
            result._minUpperLetters = NumberUtils.toInt((String) parameters.get("minUpperLetters"));
            result._minNumbers = NumberUtils.toInt((String) parameters.get("minNumbers"));
            result._minSpecialChars = NumberUtils.toInt((String) parameters.get("minSpecialChars"));
            result._letterPattern = (String) parameters.get("letterPattern");
            result._speciaCharPattern = (String) parameters.get("speciaCharPattern");
            return result;
        }
    
        public List<LocalizableMessage> validate(String string) throws DeploymentException
        {
            boolean result = true;
            int lowerLettersCount = 0;
            int upperLettersCount = 0;
            int numbersCount = 0;
            int specialCharsCount = 0;
            // A null string is treated as empty.
            for (char ch : StringUtils.defaultString(string).toCharArray())
            {
                // Each character falls into at most one category, tested in the order lower,
                // upper, digit, special. For example, "Ab1!" counts one of each. Letters and
                // digits never count as special, even though they lie in the default range.
                if (isLetter(ch) && Character.isLowerCase(ch))
                {
                    lowerLettersCount++;
                }
                else if (isLetter(ch) && Character.isUpperCase(ch))
                {
                    upperLettersCount++;
                }
                else if (Character.isDigit(ch))
                {
                    numbersCount++;
                }
                else if (isSpecialChar(ch))
                {
                    specialCharsCount++;
                }
            }
            // minLetters is compared against the sum of lower-case and upper-case letters only. A
            // character that matches the letter test but has no case is not counted toward it.
            result = lowerLettersCount >= _minLowerLetters
                    && upperLettersCount >= _minUpperLetters
                    && numbersCount >= _minNumbers
                    && upperLettersCount + lowerLettersCount >= _minLetters
                    && specialCharsCount >= _minSpecialChars;
            if (!result)
            {
                populateResult("Input string does not contain all required symbols", getErrorCode(), getErrorCodeArgs());
            }
            return getResult();
        }

        /**
         * @return the minLowerLetters
         */
        public int getMinLowerLetters()
        {
            return _minLowerLetters;
        }

        /**
         * @param minLowerLetters the minLowerLetters to set
         */
        public void setMinLowerLetters(int minLowerLetters)
        {
            _minLowerLetters = minLowerLetters;
        }

        /**
         * @return the minUpperLetters
         */
        public int getMinUpperLetters()
        {
            return _minUpperLetters;
        }

        /**
         * @param minUpperLetters the minUpperLetters to set
         */
        public void setMinUpperLetters(int minUpperLetters)
        {
            _minUpperLetters = minUpperLetters;
        }

        /**
         * @return the minLetters
         */
        public int getMinLetters()
        {
            return _minLetters;
        }

        /**
         * @param minLetters the minLetters to set
         */
        public void setMinLetters(int minLetters)
        {
            _minLetters = minLetters;
        }

        /**
         * @return the minSpecialChars
         */
        public int getMinSpecialChars()
        {
            return _minSpecialChars;
        }

        /**
         * @param minSpecialChars the minSpecialChars to set
         */
        public void setMinSpecialChars(int minSpecialChars)
        {
            _minSpecialChars = minSpecialChars;
        }

        /**
         * @return the minNumbers
         */
        public int getMinNumbers()
        {
            return _minNumbers;
        }

        /**
         * @param minNumbers the minNumbers to set
         */
        public void setMinNumbers(int minNumbers)
        {
            _minNumbers = minNumbers;
        }
        /**
         * @return the _letterPattern
         */
        public String getLetterPattern()
        {
            return _letterPattern;
        }
        /**
         * @param letterPattern the _letterPattern to set
         */
        public void setLetterPattern(String letterPattern)
        {
            _letterPattern = letterPattern;
        }
        /**
         * @return the _speciaCharPattern
         */
        public String getSpeciaCharPattern()
        {
            return _speciaCharPattern;
        }
        /**
         * @param speciaCharPattern the _speciaCharPattern to set
         */
        public void setSpeciaCharPattern(String speciaCharPattern)
        {
            _speciaCharPattern = speciaCharPattern;
        }

        private boolean isLetter(char ch)
        {
            boolean result = false;
            if (_letterPattern != null)
            {
                // String.matches needs the pattern to match the whole single-character string, and
                // it compiles the pattern again for every character.
                result = String.valueOf(ch).matches(_letterPattern);
            }
            else
            {
                result = Character.isLetter(ch);
            }
            return result;
        }
        private boolean isSpecialChar(char ch)
        {
            boolean result = false;
            if (_speciaCharPattern != null)
            {
                result = String.valueOf(ch).matches(_speciaCharPattern);
            }
            else
            {
                result = (ch >= CHAR_LOWER_SPECIAL_CHAR && ch <= CHAR_UPPER_SPECIAL_CHAR);
            }
            return result;
        }
        
    }
    
}
