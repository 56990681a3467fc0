package com.lorlarix.footprints.business;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Stores the Spring application context for the business layer, for objects Spring does not create
 * (scheduled jobs, background tasks).
 */
@Component("businessSpringContext")
public final class BusinessSpringContext implements ApplicationContextAware {

	private static ApplicationContext _ApplicationContext;

	private BusinessSpringContext() {
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		_ApplicationContext = applicationContext;
	}

	/**
	 * Returns the business application context; fails if it has not been set yet.
	 */
	public static ApplicationContext getApplicationContext() {
		if (_ApplicationContext == null) {
			throw new IllegalStateException("Spring Application Context for Business Layer has not yet been initialized.");
		}
		return _ApplicationContext;
	}

	/**
	 * Returns the bean of the given type from the business context.
	 */
	public static <T> T getBean(Class<T> beanType) {
		return getApplicationContext().getBean(beanType);
	}

}
