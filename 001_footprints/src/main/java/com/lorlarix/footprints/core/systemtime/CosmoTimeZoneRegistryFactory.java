package com.lorlarix.footprints.core.systemtime;

import net.fortuna.ical4j.model.TimeZoneRegistry;
import net.fortuna.ical4j.model.TimeZoneRegistryFactory;

/**
 * A simple subclass of {@link TimeZoneRegistryFactory} that creates a new {@link CosmoIcuTimeZoneRegistry}
 * instead of the default registry.  This can be configured in the iCal4j.properties
 * file found on the classpath using "net.fortuna.ical4j.timezone.registry.impl" key.  
 * 
 * The class below is invoked as follows:
 *   TimeZoneRegistry registry = TimeZoneRegistryFactory.getInstance().createRegistry();
 * 
 */
public class CosmoTimeZoneRegistryFactory extends TimeZoneRegistryFactory {

	/**
	 * Every call builds a fresh registry. IcalDateTimeZoneUtils keeps one instance in a static
	 * field and accepts it only if its simple class name is CosmoIcuTimeZoneRegistry.
	 */
	@Override
	public TimeZoneRegistry createRegistry() {
		return new CosmoIcuTimeZoneRegistry();
	}
}
