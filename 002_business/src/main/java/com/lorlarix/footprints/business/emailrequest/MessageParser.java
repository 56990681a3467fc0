package com.lorlarix.footprints.business.emailrequest;

import com.google.common.base.CharMatcher;
import com.lorlarix.footprints.core.domain.business.FieldDefinitionVersion;
import com.lorlarix.footprints.core.domain.business.FieldRole;
import com.lorlarix.footprints.core.domain.business.ItemDefinitionVersion;
import com.lorlarix.footprints.core.domain.core.ResourceLocale;
import com.lorlarix.footprints.core.translation.TranslationHelper;
import com.lorlarix.footprints.core.translation.TranslationNamespace;
import com.lorlarix.footprints.core.translation.TranslationService;
import com.lorlarix.footprints.infrastructure.utility.common.HtmlUtils;
import com.lorlarix.footprints.infrastructure.utility.common.NopUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MessageParser {
   
    private static final String BEGIN_BALLOT = "BEGIN BALLOT======================================================";
    private static final String COMMENTS = "Place any comments below and before END of ballot:";
    private static final String END_BALLOT = "END BALLOT========================================================";
    private static final String BEGIN_ID = "BEGIN ID============";
    private static final String END_ID = "END ID==============";
    private static final int VOTE_COMMENTS_REGEX_GROUP = 4;
    private static final int VOTE_VALUE_REGEX_GROUP = 3;
    private static final int TICKET_INDEX_REGEX_GROUP = 3;
    
    /**
     * KEYS
     */
    private static final String SUBJECT_SIMPLE_PARAMETER_PATTERN_KEY = "SUBJECT_SIMPLE_PARAMETER";
    private static final String SUBJECT_PARAMETER_PATTERN_KEY = "SUBJECT_PARAMETER";
    private static final String HEADER_PARSER_PATTERN_KEY = "HEADER_PARSER_PATTERN";
    
    /**
     * PATTERNS
     */
    private static final String SUBJECT_SIMPLE_PARAMETER_PATTERN_REGEX = "(?i)(\\S+)";
    private static final String SUBJECT_PARAMETER_PATTERN_REGEX = "(?i)(\".*\")";
    private static final String HEADER_PARSER_PATTERN_REGEX = "<FP(\\d+)\\.(\\d+)\\.(\\d+)@";
    
    private final Pattern _whiteSpacePattern = Pattern.compile("\\s");
  
    private static final String CASE_INSENSITIVE_REGEX = "(?i)";
    private static final String PATTERN_MULTILINE_REGEX = "(?m)";
    private static final String EQUALS_VALUE_REGEX = "\\s*=\\s*(.*)";
    private static final String SINGLE_LINE_START_REGEX = "(\\n|^)[\\s]*";
    private static final String SINGLE_LINE_EQUALS_AND_END_OF_LINE_REGEX = "[\\s]*=[\\s]*(\\n|$)";
    private static final String DOT_AS_NEW_LINE_REGEX = "(?s)";
    private static final String VOTE_VALUE_REGEX = "=\\s*(\\S+)\\s*\n*)"; 
    private static final String NEW_LINE_GROUP_REGEX = "(\n*\\s*)(";
    private static final String ALL_CHARACTERS_REGEX_GROUP = "(.*)";
    private static final String VOTE_IDE_GROUP_REGEX = "\n*\\s*(.*)";
    private static final String SUBJECT_VALUE_REGEX_GROUP = "\\s*=(\\s*\\S+)";
    private static final String INSENSITIVE_AND_DOT_AS_NEW_LINE = "(?is)";
    private static final String SUBJECT_VALUE_REPLACE_REGEX = "\\s*=((?:\\s*\\S+.*)+)";
    private static final String MULTI_LINE_FIELD_REGEX = "\\s*=(\\s*(.*))End ";
    private static final String BEGINNING_OF_LINE_REGEX = "^\\s*";
   
    private Map<String, Pattern> _paternsByFuntionality = new HashMap<>();
    
    private static final String SUBJECT_VALUES = "Subject Values: ";
    private static final String BODY_VALUES = "Body Values: ";
    private static final String HEADER_VALUES = "Header Values: ";
    
    @Autowired
    private IncomingEmailLoggingHelper _loggingHelper;

    @Autowired
    private TranslationService _translationService;

    private static final String REGULAR_EXPRESSION_FOR_CLEANING_LINE_BREAKS_IN_OUTLOOK_PLAIN_TEXT_MESSAGES = "(\n|\r)+";

    private static final String START_END_SYMBOL_FOR_ARGUMENT = "\"";
    
    private static final byte START_END_SYMBOLS_IN_REST_OF_SUBJECT = 1;

    public MessageParser() {
        _paternsByFuntionality.put(SUBJECT_SIMPLE_PARAMETER_PATTERN_KEY, Pattern.compile(SUBJECT_SIMPLE_PARAMETER_PATTERN_REGEX));
        _paternsByFuntionality.put(SUBJECT_PARAMETER_PATTERN_KEY, Pattern.compile(SUBJECT_PARAMETER_PATTERN_REGEX));
        _paternsByFuntionality.put(HEADER_PARSER_PATTERN_KEY, Pattern.compile(HEADER_PARSER_PATTERN_REGEX, Pattern.CASE_INSENSITIVE));
    }

    /**
     * Parse subject:
     * This method extracts the special fields and the message subject
     * @param messageSubject
     */
    public Map<String, Object> parseSubject(String messageSubject) {
        Map<String, Object> subjectValuesByArgument = new HashMap<>();
        List<String> fieldNames = getSubjectFieldsNames();
        extractSubjectSpecialFields(subjectValuesByArgument, messageSubject, fieldNames);
        extractSubjectFields(subjectValuesByArgument, (String) subjectValuesByArgument.get(SpecialField.SUBJECT_FROM_EMAIL.name()), fieldNames);
        this._loggingHelper.debug(SUBJECT_VALUES
                + subjectValuesByArgument.toString(), new Object());
        return subjectValuesByArgument;
    }
    
    /**
     * Parse message body:
     * This method extracts the message body
     * @param message
     */
    public Map<String, Object> parseMessageBody(Email message) {
         return parseMessageBody(message, message);
    }

    /**
     * Parse message body:
     * This method extracts the message, descending into multipart contents
     * @param message
     * @param topParentMessage
     */
    private Map<String, Object> parseMessageBody(Email message, Email topParentMessage) {
        Map<String, Object> bodyValuesByArgument = null;

        if (message.isMimeType("multipart/*")) {
            List<Email> emailsMultipart = message.getMailFromMultiPart();
            for (Email email : emailsMultipart) {
                bodyValuesByArgument = parseMessageBody(email, topParentMessage);
                if (bodyValuesByArgument != null) {
                    break;
                }
            }
            return bodyValuesByArgument;
        } else if (message.isMimeType("text/html")) {
            String htmlMessage = (String) message.getContent();
            String messageBody = HtmlUtils.getBodyContentFromHtml(htmlMessage);
            //Removed unwanted line break
            messageBody = messageBody.replace("\n", "");
            //Unescape Html Entities
            messageBody = StringEscapeUtils.unescapeHtml4(messageBody);
            //Removed unwanted HTML Tags
            messageBody = HtmlUtils.removeHtmlTags(messageBody);
            messageBody = messageBody.trim();
            messageBody = escapeUnicodeSpecialChars(messageBody);
            bodyValuesByArgument = parseBody(messageBody);
        }
        else if (message.isMimeType("text/plain") && message.getContent() != null) {
            String plainTextMessage = (String) message.getContent();
            if (message.isSentFromOutlookClient() || ((topParentMessage != null) && topParentMessage.isSentFromOutlookClient())) {
                plainTextMessage = plainTextMessage.replaceAll(REGULAR_EXPRESSION_FOR_CLEANING_LINE_BREAKS_IN_OUTLOOK_PLAIN_TEXT_MESSAGES, "\n");
            }
            plainTextMessage = plainTextMessage.trim();
            plainTextMessage = escapeUnicodeSpecialChars(plainTextMessage);
            bodyValuesByArgument = parseBody(plainTextMessage);
        }
        return bodyValuesByArgument;
    }

    private String escapeUnicodeSpecialChars(String messageBody) {
        messageBody = messageBody.replaceAll("[\u2028\u2029]", System.lineSeparator());
        return messageBody;
    }

    
    /**
     * parse body:
     *  This method extracts the special fields and the body contents
     * @param messageBody
     */
    public Map<String, Object> parseBody(String messageBody) {
        Map<String, Object> bodyValuesByArgument = new HashMap<>();
        List<String> fieldNames = getBodyFieldsNames();
        extractBodySpecialFields(bodyValuesByArgument, messageBody, fieldNames);
        extractVoteIntention(bodyValuesByArgument, (String) bodyValuesByArgument.get(SpecialField.BODY_CONTENTS.name()));
        // The security token is masked so it does not end up in the log
        Map<String, Object> loggedValuesByArgument = new HashMap<>(bodyValuesByArgument);
        if (loggedValuesByArgument.containsKey(SpecialField.SECURITY_TOKEN.name())) {
            loggedValuesByArgument.put(SpecialField.SECURITY_TOKEN.name(), "****");
        }
        this._loggingHelper.debug(BODY_VALUES
                + loggedValuesByArgument.toString(), new Object());
        return bodyValuesByArgument;
    }

    /**
     * This method extracts the special fields from the subject
     * @param valuesByField
     * @param messageSubject
     * @param fieldNames
     */
    private void extractSubjectSpecialFields(Map<String, Object> valuesByField,
            String messageSubject,  List<String> fieldNames) {
        Pattern pattern;
        Matcher matcher;
        String ticketTitle = messageSubject;
        String reservedWordArgument = null;
        for (String fielName : fieldNames) {
            pattern = Pattern.compile(
                    fielName + SUBJECT_VALUE_REGEX_GROUP, Pattern.CASE_INSENSITIVE);
            matcher = pattern.matcher(messageSubject);
            if (matcher.find()) {
                reservedWordArgument = matcher.group(1);
                reservedWordArgument = this._whiteSpacePattern
                        .matcher(reservedWordArgument).replaceAll("");
                valuesByField.put(fielName.toUpperCase(), reservedWordArgument);
            }
            ticketTitle = ticketTitle.replaceAll(
                    INSENSITIVE_AND_DOT_AS_NEW_LINE + fielName
                            + SUBJECT_VALUE_REPLACE_REGEX, "");
        }
        valuesByField.put(SpecialField.SUBJECT_FROM_EMAIL.name(), ticketTitle);
    }

    /**
     * This method extracts the fields from the subject
     * @param valuesByField
     * @param messageSubject
     * @param fieldNames
     */
    private void extractSubjectFields(Map<String, Object> valuesByField,
            String messageSubject, List<String> fieldNames) {
        // fieldNames is not needed to split the subject into arguments
        NopUtils.unused(fieldNames);
        Pattern pattern;
        Matcher matcher;
        String subjectArgument;
        String subjectText = messageSubject;
        int argumentIndex = 0;
        pattern = this._paternsByFuntionality.get(SUBJECT_SIMPLE_PARAMETER_PATTERN_KEY);
        matcher = pattern.matcher(subjectText);
        while (matcher.find()) {
            subjectArgument = matcher.group(1);
            if (subjectArgument.startsWith(START_END_SYMBOL_FOR_ARGUMENT)) {
                if (StringUtils.countMatches(subjectText, START_END_SYMBOL_FOR_ARGUMENT) > START_END_SYMBOLS_IN_REST_OF_SUBJECT) {
                    pattern = this._paternsByFuntionality.get(SUBJECT_PARAMETER_PATTERN_KEY);
                    matcher = pattern.matcher(subjectText);
                    subjectText = matcher.replaceFirst("");
                    valuesByField.put(String.valueOf(argumentIndex), matcher.group(1));
                    pattern = this._paternsByFuntionality.get(SUBJECT_SIMPLE_PARAMETER_PATTERN_KEY);
                    matcher = pattern.matcher(subjectText);
                }
                else {
                    subjectText = matcher.replaceFirst("");
                    valuesByField.put(String.valueOf(argumentIndex), matcher.group(1));
                    matcher = pattern.matcher(subjectText);
                }
            }
            else {
                subjectText = matcher.replaceFirst("");
                valuesByField.put(String.valueOf(argumentIndex), matcher.group(1));
                matcher = pattern.matcher(subjectText);
            }
            argumentIndex++;
        }
    }

    /**
     * This method extracts the special fields from the body
     * @param valuesByField
     * @param messageBody
     * @param fieldNames 
     */
    private void extractBodySpecialFields(Map<String, Object> valuesByField,
            String messageBody, List<String> fieldNames) {
        Pattern pattern;
        Matcher matcher;
        String description = messageBody.replaceAll("[\u200b\u000b]","");
        String reservedWordArgument = null;
        pattern = Pattern.compile(BEGINNING_OF_LINE_REGEX
                                        + SpecialField.SECURITY_TOKEN.name()
                                        + EQUALS_VALUE_REGEX, Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(messageBody);
        if (matcher.find()) {
            reservedWordArgument = matcher.group(1);
            valuesByField.put(SpecialField.SECURITY_TOKEN.name(), reservedWordArgument);
        }
        description = description.replaceAll(CASE_INSENSITIVE_REGEX + PATTERN_MULTILINE_REGEX
                        + BEGINNING_OF_LINE_REGEX + SpecialField.SECURITY_TOKEN.name()
                        + EQUALS_VALUE_REGEX, "");
        List<ResourceLocale> allLocales = this._translationService.getAllLocales();
        for (ResourceLocale locale : allLocales) {
            String labelForLocale = TranslationHelper.getTranslatedLabel(TranslationNamespace.NOTIFICATION_CONSTANTS, "OLD_TEXT_DELIMITER", locale.getCode());
            String oldTextDelimiterRegex = ALL_CHARACTERS_REGEX_GROUP
                                                   +  labelForLocale
                                                   + DOT_AS_NEW_LINE_REGEX + ALL_CHARACTERS_REGEX_GROUP
                                                   + "________________________________________"
                                                   + ALL_CHARACTERS_REGEX_GROUP;
            description = description.replaceAll(
                                oldTextDelimiterRegex, "");
        }
        for (String fieldName : fieldNames) {
            pattern = Pattern.compile(BEGINNING_OF_LINE_REGEX + fieldName + EQUALS_VALUE_REGEX, 
                                        Pattern.MULTILINE | Pattern.CASE_INSENSITIVE );
            matcher = pattern.matcher(description);
            if (matcher.find()) {
                reservedWordArgument = matcher.group(1);
                valuesByField.put(fieldName.toUpperCase(),
                        CharMatcher.whitespace().trimFrom(reservedWordArgument));
            }
            description = description.replaceAll(CASE_INSENSITIVE_REGEX + PATTERN_MULTILINE_REGEX
                            + BEGINNING_OF_LINE_REGEX + fieldName
                            + EQUALS_VALUE_REGEX, "");
        }
        valuesByField.put(SpecialField.BODY_CONTENTS.name(), description);
    }
    
   
    /**
     * Removes the value of the field with the given role from the message body
     * and stores it in the map.
     * @param bodyValuesByArgument
     * @param messageBody
     * @param itemVersion
     * @param fieldRole
     * @param localeCode
     */
    public void removeFieldValueFromMessageBodyAndUpdateMap(Map<String, Object> bodyValuesByArgument,String messageBody,
            ItemDefinitionVersion itemVersion, FieldRole fieldRole, String localeCode) {
        FieldDefinitionVersion fieldVersion = itemVersion.findFieldByFieldRole(fieldRole);
        if (fieldVersion == null) {
            return;
        }
        String fieldName = fieldVersion.getExternalName(localeCode);
        if (fieldName != null) {
            cleanDescriptionField(bodyValuesByArgument,messageBody, fieldName.toUpperCase());
        }
    }
    
    
    /**
     * Extracts a single or multi line field from the message body and stores
     * the remaining body as the body contents.
     * @param bodyValuesByArgument
     * @param messageBody
     * @param fieldName
     */
    public void cleanDescriptionField(Map<String, Object> bodyValuesByArgument,String messageBody, String fieldName) {
        Pattern pattern;
        Matcher matcher;
        String description = messageBody;
        String reservedWordArgument = null;
        boolean wasMultiLineFieldFound = false;
        String quotedFieldName = Pattern.quote(fieldName);
        pattern = Pattern.compile(INSENSITIVE_AND_DOT_AS_NEW_LINE + quotedFieldName + MULTI_LINE_FIELD_REGEX + quotedFieldName,
                            Pattern.UNICODE_CASE );
        matcher = pattern.matcher(description);
        while (matcher.find()) {
            reservedWordArgument = matcher.group(1);
            bodyValuesByArgument.put(fieldName.toUpperCase(), reservedWordArgument.trim());
            pattern = Pattern.compile(INSENSITIVE_AND_DOT_AS_NEW_LINE + quotedFieldName
                    + MULTI_LINE_FIELD_REGEX + quotedFieldName,
                   Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            description = pattern.matcher(description).replaceAll("");
            wasMultiLineFieldFound = true;
        }
        if (!wasMultiLineFieldFound) {            
            pattern = Pattern.compile(SINGLE_LINE_START_REGEX + quotedFieldName
                    + SINGLE_LINE_EQUALS_AND_END_OF_LINE_REGEX, Pattern.MULTILINE | Pattern.CASE_INSENSITIVE
                    | Pattern.UNICODE_CASE);
            matcher = pattern.matcher(description);
            if (matcher.find()) {
                pattern = Pattern.compile(
                        CASE_INSENSITIVE_REGEX
                                + SINGLE_LINE_START_REGEX + quotedFieldName
                                + SINGLE_LINE_EQUALS_AND_END_OF_LINE_REGEX,
                        Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                description = pattern.matcher(description).replaceAll(System.lineSeparator());
            } else {
                pattern = Pattern.compile(BEGINNING_OF_LINE_REGEX
                        + quotedFieldName + EQUALS_VALUE_REGEX,
                        Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

                matcher = pattern.matcher(description);
                while (matcher.find()) {
                    reservedWordArgument = matcher.group(1);
                    bodyValuesByArgument.put(fieldName.toUpperCase(), reservedWordArgument.trim());
                    pattern = Pattern.compile(CASE_INSENSITIVE_REGEX
                            + BEGINNING_OF_LINE_REGEX + quotedFieldName
                            + EQUALS_VALUE_REGEX,
                            Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                    description = pattern.matcher(description).replaceAll("");
                }
            }
            
        }
        bodyValuesByArgument.put(SpecialField.BODY_CONTENTS.name(), description);
    }
    
    
    /**
     * This method extracts the vote intention from the body message
     * @param valuesByField
     * @param messageBody
     */
    private void extractVoteIntention(Map<String, Object> valuesByField, String messageBody) {
        Pattern pattern;
        Matcher matcher;
        String voteFieldKey = new StringBuilder(SpecialField.VOTE.name()).append("=").toString();
        pattern = Pattern.compile(voteFieldKey, Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(messageBody);
        if (matcher.find()) {
            valuesByField.put(SpecialField.VOTE.name(), true);
        }
    }
    
    
    /**
     * This method extracts the vote information from the body
     * @param messageBody
     */
    public Map<String, Object> extractVoteInformation(String messageBody) {
        Map<String, Object> voteValuesByArgument = new HashMap<>();
        Pattern pattern;
        Matcher matcher;
        String voteChoice = null;
        String voteComments = null;
        String id = null;
        pattern = Pattern.compile(DOT_AS_NEW_LINE_REGEX + BEGIN_BALLOT
                + NEW_LINE_GROUP_REGEX + SpecialField.VOTE.name() + VOTE_VALUE_REGEX
                + COMMENTS + ALL_CHARACTERS_REGEX_GROUP + END_BALLOT, Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(messageBody);
        if (matcher.find()) {
            voteChoice =  matcher.group(VOTE_VALUE_REGEX_GROUP);
            voteComments = matcher.group(VOTE_COMMENTS_REGEX_GROUP);
            voteValuesByArgument.put(SpecialField.VOTE.name(),voteChoice);
            voteValuesByArgument.put("VOTE COMMENT",voteComments);
        }
        pattern = Pattern.compile(BEGIN_ID + VOTE_IDE_GROUP_REGEX + END_ID, Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(messageBody);
        if (matcher.find()) {
            id = matcher.group(1);
            voteValuesByArgument.put("id",id);
        }
        return voteValuesByArgument;
    }
    
    
    /**
     * This method extracts the header values of the message
     * @param message
     */
    public Map<String, Object> parseHeader(Email message) {
        Map<String, Object> headerValuesByArgument = new HashMap<>();
        Pattern pattern = this._paternsByFuntionality.get(HEADER_PARSER_PATTERN_KEY);
        Matcher matcher;
        String workSpace = null;;
        String itemType = null;;
        String ticket = null;
        
        String[] referencesHeaders = message.getHeader("In-Reply-To");
        if (referencesHeaders != null && referencesHeaders.length > 0) {
            String messageHeader = referencesHeaders[0];
            matcher = pattern.matcher(messageHeader);
            if (matcher.find()) {
                workSpace = matcher.group(1);
                itemType = matcher.group(2);
                ticket = matcher.group(TICKET_INDEX_REGEX_GROUP);
                
                headerValuesByArgument.put(SpecialField.WORKSPACE.name(),workSpace);
                headerValuesByArgument.put(SpecialField.ITEMTYPE.name(),itemType);
                headerValuesByArgument.put(SpecialField.TICKET.name(),ticket);
            }
        }
        //headersValues of email.
        //FROM
        headerValuesByArgument.put("IncomingEmailConstants.FROM", message.getFrom());
        //CC
        headerValuesByArgument.put("IncomingEmailConstants.CC", message.getCcFieldRecipients());
        //Message-Id
        headerValuesByArgument.put("IncomingEmailConstants.Message-Id", message.getMessageID());
        this._loggingHelper.debug(HEADER_VALUES + headerValuesByArgument.toString(), new Object());
        return headerValuesByArgument;
    }
    
    private List<String> getBodyFieldsNames(){
        List<String> fieldNames = new ArrayList<String>(); 
        fieldNames.add(SpecialField.WS.name());
        fieldNames.add(SpecialField.WORKSPACE.name());
        fieldNames.add(SpecialField.SENDER.name());
        fieldNames.add(SpecialField.ITEMTYPE.name());
        fieldNames.add(SpecialField.TICKET.name());
        fieldNames.add(SpecialField.CONTACT.name());
        return fieldNames;
    }
    
    
    private List<String> getSubjectFieldsNames(){
        List<String> fieldNames = new ArrayList<String>(); 
        fieldNames.add(SpecialField.WORKSPACE.name());
        fieldNames.add(SpecialField.WS.name());
        fieldNames.add(SpecialField.SENDER.name());
        fieldNames.add(SpecialField.VOTE.name());
        fieldNames.add(SpecialField.ITEMTYPE.name());
        fieldNames.add(SpecialField.TICKET.name());
        return fieldNames;
    }
}
