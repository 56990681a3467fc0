/*
 * Lists the four authentication method types, each with an English description and a translation
 * key, and resolves a stored id back to a constant by its exact name.
 */
package com.lorlarix.footprints.core.domain.core.authentication;

import com.lorlarix.footprints.core.translation.EnumTranslationHelper;
import com.lorlarix.footprints.core.translation.EnumTranslationId;
import com.lorlarix.footprints.core.translation.TranslatableEnum;

public enum AuthenticationMethodType implements TranslatableEnum {

    @EnumTranslationId("core.authentication.methodtype.internal")
    INTERNAL("FootPrints Internal Authentication"),

    @EnumTranslationId("core.authentication.methodtype.ldap")
    LDAP("LDAP Authentication"),

    @EnumTranslationId("core.authentication.methodtype.webserver")
    WEBSERVER("Web Server Authentication"),

    @EnumTranslationId("core.authentication.methodtype.webservice")
    WEBSERVICE("Web Service Authentication");

    private String _description;

    @Override
    public String getId() {
        // The id is the constant name, such as LDAP, which is the form the method type setting
        // uses for its allowed values.
        return name();
    }

    @Override
    public String getName() {
        // Returns the English description, so LDAP has id LDAP but name LDAP Authentication.
        return getDescription();
    }

    public String getDescription() {
        return _description;
    }

    public String getTranslatedDescription(){
        return EnumTranslationHelper.getTranslatedName(this);
    }

    AuthenticationMethodType(String description)
    {
        _description = description;
    }

    /**
     * Scans values() in declaration order for a constant whose name equals id exactly. The match
     * is case-sensitive, and a null or unknown id returns null instead of throwing, because
     * getId() is the receiver of equals.
     */
    public static AuthenticationMethodType getById(String id)
    {
        for(AuthenticationMethodType authenticationMethodType : AuthenticationMethodType.values())
        {
            if(authenticationMethodType.getId().equals(id))
                return authenticationMethodType;
        }

        return null;
    }
}
