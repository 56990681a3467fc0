/*
 * Exports and looks up RMI services through Spring's remoting beans. Both sides name the service
 * after the interface's simple name, so exporter and client must use interfaces with the same
 * simple name for the URL to resolve.
 */
package com.lorlarix.footprints.infrastructure.utility.common;

import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;

import org.springframework.remoting.rmi.RmiProxyFactoryBean;
import org.springframework.remoting.rmi.RmiServiceExporter;

public final class RmiUtils {

    protected RmiUtils() {

    }

    public static RmiServiceExporter registerService(Class           serviceInterface
                                                    ,Object          serviceImplementation
                                                    ,int             rmiPort
                                                    ,RMIClientSocketFactory socketFactory)
            throws RemoteException {

        // Export Service

        RmiServiceExporter rmiServiceExporter = new RmiServiceExporter();

        // The simple name becomes the last path segment that `getService` builds into the lookup
        // URL.
        rmiServiceExporter.setServiceName(serviceInterface.getSimpleName());
        rmiServiceExporter.setService(serviceImplementation);
        rmiServiceExporter.setServiceInterface(serviceInterface);
        
        // A port of 0 leaves the exporter's default registry port in place.
        if (rmiPort != 0) {
            rmiServiceExporter.setRegistryPort(rmiPort);
        }
        
        rmiServiceExporter.setRegistryClientSocketFactory(socketFactory);

        // Calling this outside a Spring container performs the export right away; it raises the
        // `RemoteException` this method declares.
        rmiServiceExporter.afterPropertiesSet();

        return rmiServiceExporter;
    }

    public static Object getService(Class  serviceInterface
                                   ,String serviceHostName
                                   ,String servicePort) {

        // Get RMI Service

        String serviceURL = "rmi://"
                          + serviceHostName
                          + ":"
                          + servicePort
                          + "/"
                          + serviceInterface.getSimpleName();

        RmiProxyFactoryBean factoryBean = new RmiProxyFactoryBean();

        factoryBean.setServiceUrl(serviceURL);
        factoryBean.setServiceInterface(serviceInterface);

        // This initializes the proxy outside a container; `getObject` then returns a proxy
        // implementing `serviceInterface`, which callers cast.
        factoryBean.afterPropertiesSet();

        return factoryBean.getObject();
    }
    
}
