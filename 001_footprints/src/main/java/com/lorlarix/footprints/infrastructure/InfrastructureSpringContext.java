package com.lorlarix.footprints.infrastructure;

import java.io.IOException;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.support.ResourcePropertySource;
import org.springframework.stereotype.Component;

/**
 * Component used to save the spring context of the application, after it finished loading for
 * later use during the run-time of the server.
 */
@Component
public class InfrastructureSpringContext implements ApplicationContextAware {
	/** The instance's bootstrap settings, read through {@code #{environment.X}}. */
	public static final String ENVIRONMENT_RESOURCE = "classpath:footprints-environment.properties";

	/**
	 * Static, so code outside Spring beans can reach the context. It is null until Spring creates
	 * this bean and calls setApplicationContext.
	 */
	private static ApplicationContext _ApplicationContext;

	/**
	 * @see org.springframework.context.ApplicationContextAware#setApplicationContext(org.springframework.context.ApplicationContext)
	 */
	@Override
	public synchronized void setApplicationContext(final ApplicationContext applicationContext) {
		// A later call replaces the stored context.
		_ApplicationContext = applicationContext;
	}

	/**
	 * Returns the application context cached by this context.
	 * 
	 * @return the application context cached by this context.
	 */
	public static ApplicationContext getApplicationContext() {
		// Returns null if called before Spring has set the context.
		return _ApplicationContext;
	}

	/**
	 * Creates and refreshes a context of the given bean files, with the environment file as a
	 * property source of its Environment.
	 */
	public static ClassPathXmlApplicationContext createContext(String... configLocations) throws IOException {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext();
		context.getEnvironment().getPropertySources().addFirst(new ResourcePropertySource(ENVIRONMENT_RESOURCE));
		context.setConfigLocations(configLocations);
		context.refresh();
		return context;
	}
}
