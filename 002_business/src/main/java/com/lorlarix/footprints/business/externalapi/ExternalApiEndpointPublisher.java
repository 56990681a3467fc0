package com.lorlarix.footprints.business.externalapi;

import com.lorlarix.footprints.core.domain.business.settings.ExternalApiSystemConfigurationInfo;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import java.io.IOException;
import java.net.ServerSocket;

import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.Bus;
import org.apache.cxf.jaxws.EndpointImpl;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * Publishes the SOAP API (the bean externalApiService, with its aspects) as a JAX-WS endpoint on CXF's embedded
 * HTTP server at {@code <protocol>://0.0.0.0:<port>/footprints/services/ExternalApiService}, listening on every
 * address of this machine, where protocol and port are those of the API settings (ExternalApiSystemConfigurationInfo,
 * by default http://localhost:8080; their server is the host that links point at). The environment key
 * {@value #PORT_KEY} (footprints-environment.properties or a system property) gives another port; 0 means a free
 * port. The WSDL is served at the address followed by {@code ?wsdl}.
 */
public class ExternalApiEndpointPublisher implements InitializingBean, DisposableBean {

	public static final String PORT_KEY = "ExternalApiPort";

	private static final String APPLICATION_NAME = "footprints";

	private static final String SERVICE_PATH = "services/ExternalApiService";

	private static final Log LOG = LogFactory.getLog();

	@Autowired
	private Bus _bus;

	@Autowired
	private ExternalApiService _externalApiService;

	@Autowired
	private ExternalApiConfigurationService _externalApiConfigurationService;

	@Autowired
	private ExternalApiLoginInterceptor _loginInterceptor;

	@Value("#{environment['" + PORT_KEY + "']}")
	private String _port;

	private EndpointImpl _endpoint;

	private String _address;

	@Override
	public void afterPropertiesSet() throws IOException {
		ExternalApiSystemConfigurationInfo settings = _externalApiConfigurationService.getSystemConfigurationInfo();
		long port = StringUtils.isBlank(_port) ? settings.getPortUrlGeneration().longValue() : Long.parseLong(_port.trim());
		if (port == 0) {
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
		}
		_address = settings.getProtocolUrlGeneration() + "://0.0.0.0:" + port + "/" + APPLICATION_NAME + "/" + SERVICE_PATH;
		_endpoint = new EndpointImpl(_bus, _externalApiService);
		_endpoint.setImplementorClass(AopUtils.getTargetClass(_externalApiService));
		_endpoint.getInInterceptors().add(_loginInterceptor);
		_endpoint.publish(_address);
		LOG.info("The SOAP API is published at " + _address + " (WSDL: " + _address + "?wsdl)");
	}

	/**
	 * @return the address the endpoint listens at
	 */
	public String getAddress() {
		return _address;
	}

	@Override
	public void destroy() {
		if (_endpoint != null) {
			_endpoint.stop();
		}
	}
}
