/*
 * Decides whether a feed URL may be fetched. The URL must parse as http or https, and its host
 * must not be this machine, either by name or by any address it resolves to. The local host name
 * and IP address come from EnvironmentUtils. Two static flags, set through the simulate methods,
 * make those lookups return null so the failure branch can be exercised; the flags are shared by
 * every caller in the JVM.
 */
package com.lorlarix.footprints.core.externalfeed;

import com.lorlarix.footprints.infrastructure.utility.common.EnvironmentUtils;
import com.lorlarix.footprints.infrastructure.utility.common.Log;
import com.lorlarix.footprints.infrastructure.utility.common.LogFactory;

import org.apache.commons.lang3.StringUtils;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

public final class ExternalFeedUtils {

	private static final Log LOG = LogFactory.getLog();
	private static final String LOOPBACK = "127.0.0.1";
	private static final String LOCALHOST = "localhost";
	private static final String HTTP = "http";
	private static final String HTTPS = "https";
	private static boolean _IsSimulateHostNameError = false;
	private static boolean _IsSimulateHostIpError = false;
	
	protected ExternalFeedUtils() {
	}
	
	/**
	 * @param feedUrl the feed URL to check
	 * @return true if the URL uses http and does not point to the local host
	 */
	public static boolean isValidFeedUrl(String feedUrl) {
		if (StringUtils.isBlank(feedUrl)) {
			return false;
		}

		String hostname = getlocalHostname();		
		String ipaddress = getlocalHostIpAddress();
				
		// Without both local identities the comparisons below cannot run, so the URL is rejected
		// rather than accepted.
		if (hostname == null || ipaddress == null) {
			LOG.error("Could not validate RSS Feed URL. Java API is not " +
			          "returning valid host name or IP address information.");
			return false;
		}

		String feedUrlValue = feedUrl.trim().toLowerCase();

		URL url;
		try {
			url = new URL(feedUrlValue);
		} catch (MalformedURLException e) {
			return false;
		}

		String protocol = url.getProtocol();
		String host = url.getHost();
		if (!(HTTP.equals(protocol) || HTTPS.equals(protocol)) || StringUtils.isBlank(host)) {
			return false;
		}

		if (host.equals(LOCALHOST) ||
		    host.equals(LOOPBACK) ||
		    host.equals(hostname) ||
		    host.equals(ipaddress)) {
			return false;
		}

		InetAddress[] addresses;
		try {
			// The name is resolved because it may differ from every local name and still point to
			// this machine. A host that cannot be resolved is rejected.
			addresses = InetAddress.getAllByName(host);
		} catch (UnknownHostException e) {
			return false;
		}

		// A name can resolve to several addresses, and a single local one rejects the whole URL.
		for (InetAddress address : addresses) {
			if (address.isLoopbackAddress() ||
			    address.isAnyLocalAddress() ||
			    address.isLinkLocalAddress() ||
			    ipaddress.equals(address.getHostAddress()) ||
			    isLocalInterfaceAddress(address)) {
				return false;
			}
		}
		return true;
	}

	private static boolean isLocalInterfaceAddress(InetAddress address) {
		try {
			// A non-null interface means the address is bound to this machine. A SocketException
			// counts as not local, so a URL that passed the earlier checks is then accepted.
			return NetworkInterface.getByInetAddress(address) != null;
		} catch (SocketException e) {
			return false;
		}
	}
	
	/**
	 * to manage UT
	 */
	protected static String getlocalHostname() {
		if (_IsSimulateHostNameError) {
			return null;
		}

		String hostname = EnvironmentUtils.getHostname();
		if (hostname != null) {
			hostname = hostname.toLowerCase();
		}
		
		return hostname;
	}
	
	/**
	 * to manage UT
	 */
	protected static String getlocalHostIpAddress() {
		
		if (_IsSimulateHostIpError) {
			return null;
		}
				
		return EnvironmentUtils.getIpAddress();
	}
	
	protected static void simulateHostNameError(boolean simulateError) {
		_IsSimulateHostNameError = simulateError;
	}
	
	protected static void simulateHostIpError(boolean simulateError) {
		_IsSimulateHostIpError = simulateError;
	}
}
