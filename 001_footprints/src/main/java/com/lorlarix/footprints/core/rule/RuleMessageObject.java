/*
 * Carries one rule message as plain serializable properties: a message code, the item field it
 * concerns, that field's external name, display text and extra message data. Every value is set
 * and read through simple accessors with no checks, so any of them may be null.
 */
package com.lorlarix.footprints.core.rule;

import java.io.Serializable;

public class RuleMessageObject implements Serializable {

    private static final long serialVersionUID = 549897530961853806L;
    private String _messageCode;
    private String _itemField;
    private String _itemFieldExternalName;
    private String _text;
    private String _messageData;


    public String getMessageCode() {
        return _messageCode;
    }

    public void setMessageCode(String _messageCode) {
        this._messageCode = _messageCode;
    }

    public String getItemField() {
        return _itemField;
    }

    public void setItemField(String _itemField) {
        this._itemField = _itemField;
    }

    public String getText() {
        return _text;
    }

    public void setText(String _text) {
        this._text = _text;
    }

    public String getMessageData() {
        return _messageData;
    }

    public void setMessageData(String messageData) {
        this._messageData = messageData;
    }

    /**
     * Renders as field=text; for example, item field Status with text Required gives
     * "Status=Required", and a missing field or text prints as null.
     */
    @Override
    public String toString() {
        return getItemField() + "=" + getText();
    }
    public String getItemFieldExternalName()
    {
        return _itemFieldExternalName;
    }

    public void setItemFieldExternalName(String itemFieldExternalName)
    {
        this._itemFieldExternalName = itemFieldExternalName;
    }
}
