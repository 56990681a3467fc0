package com.lorlarix.footprints.business.notification.template;

import org.springframework.stereotype.Component;

/**
 * This keyword defines email, for which replies should be sent, when notification is sent
 * regarding some request.
 */
@Component("ReplyEmailKeyword")
public class ReplyEmailKeyword extends BaseKeyword {

    public static final String LABEL = "Reply Email";
    private static final KeywordCategory CATEGORY = KeywordCategory.SYSTEM;

    public ReplyEmailKeyword() {
        super(LABEL, CATEGORY);
    }

    @Override
    public KeywordValueResolveType getKeywordValueResolveType() {
        // No resolve method is overridden here. This class only defines the label, the SYSTEM
        // category and this resolve type.
        return KeywordValueResolveType.EXTERNAL;
    }

}
