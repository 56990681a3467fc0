package com.lorlarix.footprints.core;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Component;

/**
 * Stores the Spring application context for the entire core layer.
 */
@Component
public final class CoreSpringContext implements ApplicationContextAware, DisposableBean {

	/* Holds the Spring Application Context.  */
	private static ApplicationContext _ApplicationContext;

	/**
	 * Spring creates the single instance through this private constructor; all other code uses the
	 * static methods.
	 */
	private CoreSpringContext() {
	}

	/**
	 * Closes the application context when the core layer shuts down.
	 */
	@Override
	public void destroy() throws Exception {
		if (null != _ApplicationContext && _ApplicationContext instanceof ConfigurableApplicationContext) {
			// The reference must point to an instance of ConfigurableApplicationContext in order to be closed.
			((ConfigurableApplicationContext) _ApplicationContext).close();
		}
		// Cleared even when the context could not be closed, so isInitialized() reports false
		// after shutdown.
		_ApplicationContext = null;
	}

	/**
	 * Initializes the Spring application context for the core layer. This is automatically invoked by the Spring framework.
	 */
	public void setApplicationContext(ApplicationContext applicationContext) {
		// The holder is static, so the context set last by any instance or by init() is the one
		// every caller sees.
		init(applicationContext);
	}

	/**
	 * Initializes the Spring application context for the core layer.
	 */
	public static void init(ApplicationContext applicationContext) {
		// Passing null clears the context, after which getApplicationContext() throws and
		// isInitialized() returns false.
		if (applicationContext == null) {
			_ApplicationContext = null;
		} else {
			_ApplicationContext = applicationContext;
		}
	}

	/**
	 * Returns the Spring Application context for the core layer. Fails if the context has not yet been initialized.
	 */
	public static ApplicationContext getApplicationContext() {
		if (_ApplicationContext == null) {
			throw new IllegalStateException("Spring Application Context for Core Layer has not yet been initialized.");
		}
		return _ApplicationContext;
	}

	/**
	 * Returns true if the Spring application context for the core layer has been set.
	 */
	public static boolean isInitialized() {
		return (_ApplicationContext != null);
	}

	/**
	 * Returns the requested Spring bean from the core Spring context.
	 */
	public static <T> T getBean(Class<T> beanType) {
		// Throws IllegalStateException before any lookup if no context has been set.
		T bean = getApplicationContext().getBean(beanType);
		if (bean == null) {
			throw new IllegalStateException("Could not find corresponding bean of tpe:" + beanType.getName());
		}
		return bean;
	}

}
