/*
 * Each step opens its own JNDI connection and closes it before returning. A missing entry or a
 * rejected bind becomes BadCredentialsException. Other directory failures, such as an unreachable
 * server or a failed search, become AuthenticationServiceException, so callers can tell bad
 * credentials from an outage.
 */
package com.lorlarix.footprints.core.security.authentication;

import com.lorlarix.footprints.core.domain.core.ApplicationUser;
import com.lorlarix.footprints.core.domain.core.authentication.AuthenticationMethod;
import com.lorlarix.footprints.core.domain.core.authentication.AuthenticationMethodType;
import com.lorlarix.footprints.infrastructure.utility.net.LdapSecurityType;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Scope;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import java.util.Hashtable;

/**
 * The LDAP method: the user's entry is searched under the method's base DN by its authentication
 * attribute (bound with the method's distinguished name and password, or anonymously), then the
 * directory must accept a bind with that entry's DN and the given password.
 */
@Component
@Scope(BeanDefinition.SCOPE_PROTOTYPE)
public class LdapAuthenticationProvider extends AbstractEnabledBasedAuthenticationProvider {

	/**
	 * The JNDI LDAP provider factory of the JDK; each bind builds a fresh InitialDirContext from
	 * it.
	 */
	private static final String LDAP_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";

	@Override
	public Authentication authenticate(final Authentication authentication) {
		final ApplicationUser user = getApplicationUser(authentication);
		final String password = getPassword(authentication);
		if (password.isEmpty()) {
			// an empty password would be an anonymous bind
			throw new BadCredentialsException("Bad credentials");
		}
		final AuthenticationMethod method = getAuthenticationMethod();
		// The name from the incoming request drives the directory search.
		final String userDn = findUserDn(method, authentication.getName());
		if (userDn == null) {
			throw new BadCredentialsException("Bad credentials");
		}
		try {
			// The bound context only proves the password, so it is closed at once. JNDI reports a
			// rejected bind as AuthenticationException, which must be caught before its superclass
			// NamingException.
			bind(method, userDn, password).close();
		} catch (AuthenticationException ex) {
			throw new BadCredentialsException("Bad credentials", ex);
		} catch (NamingException ex) {
			throw new AuthenticationServiceException("LDAP server could not be reached", ex);
		}
		return createSuccessAuthentication(user, authentication);
	}

	private static String findUserDn(final AuthenticationMethod method, final String login) {
		DirContext context = null;
		NamingEnumeration<SearchResult> results = null;
		try {
			final String bindDn = method.getLdapDistinguishedName();
			// A blank service DN takes the anonymous path in bind, which sends no credentials.
			context = StringUtils.isBlank(bindDn) ? bind(method, null, null) : bind(method, bindDn, method.getLdapPassword());
			final SearchControls controls = new SearchControls();
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// An empty attribute list asks for no attributes, since only the entry's DN is needed.
			controls.setReturningAttributes(new String[0]);
			// The login goes in as filter argument {0}, which JNDI encodes as an attribute value,
			// while the attribute name is concatenated. For example, attribute uid and login abc
			// give (uid=abc).
			results = context.search(method.getLdapBaseDn(),
					"(" + method.getLdapAuthenticationAttribute() + "={0})", new Object[] { login }, controls);
			if (!results.hasMore()) {
				return null;
			}
			// Only the first match is used; getNameInNamespace gives the full DN needed for the
			// second bind.
			return results.next().getNameInNamespace();
		} catch (NamingException ex) {
			throw new AuthenticationServiceException("LDAP search failed", ex);
		} finally {
			// Enumeration and context are closed on every path. Close failures are swallowed so
			// they do not mask the result or the original exception.
			if (results != null) {
				try {
					results.close();
				} catch (NamingException ex) {
					// closing only
				}
			}
			if (context != null) {
				try {
					context.close();
				} catch (NamingException ex) {
					// closing only
				}
			}
		}
	}

	private static DirContext bind(final AuthenticationMethod method, final String dn, final String password) throws NamingException {
		final Hashtable<String, Object> environment = new Hashtable<String, Object>();
		final boolean ssl = LdapSecurityType.LDAPS.getId().equals(method.getLdapSecurityType());
		environment.put(Context.INITIAL_CONTEXT_FACTORY, LDAP_CONTEXT_FACTORY);
		environment.put(Context.PROVIDER_URL, (ssl ? "ldaps://" : "ldap://") + method.getLdapServerAddress() + ":"
				+ method.getLdapServerPort());
		// A null DN selects authentication none with no principal. A non-null DN uses simple
		// authentication, with a null password sent as an empty string.
		if (dn == null) {
			environment.put(Context.SECURITY_AUTHENTICATION, "none");
		} else {
			environment.put(Context.SECURITY_AUTHENTICATION, "simple");
			environment.put(Context.SECURITY_PRINCIPAL, dn);
			environment.put(Context.SECURITY_CREDENTIALS, password == null ? "" : password);
		}
		return new InitialDirContext(environment);
	}

	@Override
	public AuthenticationMethodType getAuthenticationType() {
		return AuthenticationMethodType.LDAP;
	}
}
