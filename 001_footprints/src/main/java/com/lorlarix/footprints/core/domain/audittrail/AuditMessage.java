/*
 * Audit entry holding a template code and up to eight string parameters, which getLocalizedMessage
 * fills into the translated template text. Parameters reach the fixed array either through the
 * constructors, which cut each one to its allowed length, or through the numbered setters, which
 * store values as given. The template code given to a constructor is kept apart from the
 * AuditMessageTemplate object, and only the latter feeds getLocalizedMessage. So a template must
 * be set with setAuditMessageTemplate before a message is built.
 */
package com.lorlarix.footprints.core.domain.audittrail;

import com.lorlarix.footprints.core.audittrail.NotAuditable;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.translation.TranslationHelper;
import com.lorlarix.footprints.core.translation.TranslationNamespace;

import org.apache.commons.lang3.StringUtils;

@NotAuditable
public class AuditMessage extends AuditEntryMessage {

	private static final long serialVersionUID = -1523303723437163498L;

	/**
	 * Size of the parameter array and the limit on how many constructor arguments are kept.
	 */
	private static final int MAX_PARAMETERS_COUNT = 8;

    /**
     * Zero-based array indexes behind the one-based names of the accessors.
     */
    private static final int PARAMETER_0 = 0;
    private static final int PARAMETER_1 = 1;
    private static final int PARAMETER_2 = 2;
    private static final int PARAMETER_3 = 3;
    private static final int PARAMETER_4 = 4;
    private static final int PARAMETER_5 = 5;
    private static final int PARAMETER_6 = 6;
    private static final int PARAMETER_7 = 7;

    // Maximum length of each parameter: 4000 for the first one, 255 for the others
    private static final int[] PARAMETER_LENGTH = {4000, 255, 255, 255, 255, 255, 255, 255};

	private AuditMessageTemplate _auditMessageTemplate;

	/**
	 * Unset slots stay null and show as a single space in the localized message.
	 */
	private String[] _parameters = new String[MAX_PARAMETERS_COUNT];

    // Template code given at construction time
    private String _templateCodeDTO;

    /**
     * Returns the raw code passed to a constructor, which may differ from the code of the attached
     * template.
     */
    public String getTemplateCodeDTO() {
        return this._templateCodeDTO;
    }

    /**
     * @return the audit message template encapsulates the templateText and provides the templateCode value
     */
    public AuditMessageTemplate getAuditMessageTemplate() {
        return _auditMessageTemplate;
    }

    /**
     * Set the template used to generate the message
     *
     * @param auditMessageTemplate
     *            A previously defined {@link AuditMessageTemplate}
     */
    public void setAuditMessageTemplate(final AuditMessageTemplate auditMessageTemplate) {
        this._auditMessageTemplate = auditMessageTemplate;
    }

	public String getParameter1() {
		return this._parameters[PARAMETER_0];
	}

	public String getParameter2() {
		return this._parameters[PARAMETER_1];
	}

	public String getParameter3() {
		return this._parameters[PARAMETER_2];
	}

	public String getParameter4() {
		return this._parameters[PARAMETER_3];
	}

	public String getParameter5() {
		return this._parameters[PARAMETER_4];
	}

	public String getParameter6() {
		return this._parameters[PARAMETER_5];
	}

	public String getParameter7() {
		return this._parameters[PARAMETER_6];
	}

	public String getParameter8() {
		return this._parameters[PARAMETER_7];
	}

    /**
     * Unlike the constructors, the setters store the value without shortening it to the length
     * limit.
     */
    public void setParameter1(String parameter) {
    	this._parameters[PARAMETER_0] = parameter;
    }

    public void setParameter2(String parameter) {
    	this._parameters[PARAMETER_1] = parameter;
    }

    public void setParameter3(String parameter) {
    	this._parameters[PARAMETER_2] = parameter;
    }

    public void setParameter4(String parameter) {
    	this._parameters[PARAMETER_3] = parameter;
    }

    public void setParameter5(String parameter) {
    	this._parameters[PARAMETER_4] = parameter;
    }

    public void setParameter6(String parameter) {
    	this._parameters[PARAMETER_5] = parameter;
    }

    public void setParameter7(String parameter) {
    	this._parameters[PARAMETER_6] = parameter;
    }

    public void setParameter8(final String parameter) {
        this._parameters[PARAMETER_7] = parameter;
    }

    /**
     * Placeholders {0} to {7} map to parameters 1 to 8, and every occurrence of each is replaced.
     * A null parameter becomes one space, so "Set {0} to {1}" with only the first parameter "A"
     * gives "Set A to  ". Replacements run in index order, so a value that itself contains a later
     * placeholder such as {3} is substituted again.
     */
    public String getLocalizedMessage() {

    	String finalMessage="";
    	// Fails with a NullPointerException when no template has been set, which is the state
    	// after each constructor.
    	final String messageTemplate = TranslationHelper.getTranslatedLabel(TranslationNamespace.AUDIT_TRAIL, this.getAuditMessageTemplate().getTemplateCode());
    	finalMessage=messageTemplate;

    	if (this.getParameter1()!= null) {
    		finalMessage = StringUtils.replace(finalMessage, "{0}", this.getParameter1());
    	} else {
    		finalMessage = StringUtils.replace(finalMessage, "{0}", " ");
    	}
    	if (this.getParameter2()!= null) {
    		finalMessage = StringUtils.replace(finalMessage, "{1}", this.getParameter2());
    	} else {
    		finalMessage = StringUtils.replace(finalMessage, "{1}", " ");
    	}
    	if (this.getParameter3()!= null) {
    		finalMessage = StringUtils.replace(finalMessage, "{2}", this.getParameter3());
    	} else {
    		finalMessage = StringUtils.replace(finalMessage, "{2}", " ");
    	}
    	if (this.getParameter4()!= null) {
    		finalMessage = StringUtils.replace(finalMessage, "{3}", this.getParameter4());
    	} else {
    		finalMessage = StringUtils.replace(finalMessage, "{3}", " ");
    	}
    	if (this.getParameter5()!= null) {
    		finalMessage = StringUtils.replace(finalMessage, "{4}", this.getParameter5());
    	} else {
    		finalMessage = StringUtils.replace(finalMessage, "{4}", " ");
    	}
    	if (this.getParameter6()!= null) {
    		finalMessage = StringUtils.replace(finalMessage, "{5}", this.getParameter6());
    	} else {
    		finalMessage = StringUtils.replace(finalMessage, "{5}", " ");
    	}
    	if (this.getParameter7()!= null) {
    		finalMessage = StringUtils.replace(finalMessage, "{6}", this.getParameter7());
    	} else {
    		finalMessage = StringUtils.replace(finalMessage, "{6}", " ");
    	}
    	if (this.getParameter8()!= null) {
    		finalMessage = StringUtils.replace(finalMessage, "{7}", this.getParameter8());
    	} else {
    		finalMessage = StringUtils.replace(finalMessage, "{7}", " ");
    	}
    	return finalMessage;
    }


    /**
     * Keeps at most the first eight arguments and drops the rest. Each one is shortened with
     * StringUtils.abbreviate to its PARAMETER_LENGTH limit: a 300-character second argument
     * becomes 252 characters plus "...", 255 in all.
     */
    public AuditMessage(final String templateCode, final String... parameters) {
        this._templateCodeDTO = templateCode;
        copyParameters(parameters);
    }

    /**
     * Parameters are copied first, so the field's internal name then overwrites any eighth
     * argument, and it is stored without abbreviation.
     */
    public AuditMessage(final String templateCode, final FieldDefinitionVersion fieldVersion, String... parameters) {
        this._templateCodeDTO = templateCode;
        copyParameters(parameters);

        //when a field version is given, its internal name is stored as the last parameter
        if (fieldVersion != null) {
            setParameter8(fieldVersion.getInternalName());
        }
    }

    public AuditMessage() {
    }

    /**
     * A null array is skipped, and null elements stay null because abbreviate returns null for
     * them.
     */
    private void copyParameters(final String... parameters) {
        if (parameters != null) {
            for (int i = 0; i < Math.min(MAX_PARAMETERS_COUNT, parameters.length); i++) {
                this._parameters[i] = StringUtils.abbreviate(parameters[i], PARAMETER_LENGTH[i]);
            }
        }
    }


}
