/*
 * Keeps one token and tenant id pair per thread in a ThreadLocal. get returns null until create
 * runs on the current thread, and again after clear. A second create on the same thread throws
 * until clear removes the value. Code running on pooled threads must therefore clear when it is
 * done, or the next task on that thread fails to create its own context.
 */
package com.lorlarix.footprints.core.security;

public final class SecurityContext {
        // ThreadLocal to keep the context with the current thread
        private static final ThreadLocal<SecurityContext> VALUE = new ThreadLocal<SecurityContext>();

        private static void set(final SecurityContext value) {
            VALUE.set(value);
        }

        public static SecurityContext get() {
            return VALUE.get();
        }

        // Fields

        private int _token;

        private void setToken(final int token) {
            _token = token;
        }

        public int getToken() {
            return _token;
        }

        private int _tenantId;

        private void setTenantId(final int tenantId) {
            _tenantId = tenantId;
        }

        public int getTenantId() {
            return _tenantId;
        }

        // Constructors

        private SecurityContext() {

        }

        // Creates the context for the current thread; fails if one already exists
        public static void create(final int securityToken, final int tenantId) {

            if (get() != null) {
                throw new SecurityException(
                        "Attemping to reinitialize security token in same thread with existing Token ="
                                + get().getToken()
                                + " and TenantId ="
                                + get().getTenantId());
            }

            // The setters are private and are called only here, so a stored context cannot change
            // afterwards.
            final SecurityContext context = new SecurityContext();
            context.setToken(securityToken);
            context.setTenantId(tenantId);
            set(context);

        }

        // Call this when done with Security Context via SecurityContext.clear
        public static void clear() {

            VALUE.remove();

        }

}
