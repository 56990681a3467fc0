package com.lorlarix.footprints.infrastructure.utility.common;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.commons.lang3.StringUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Encoder;

/**
 * OWASP ESAPI utility wrapper.
 *
 */
public final class EsapiUtils
{
	/** Validation type for HTTP URI. */
	private static final String HTTPURI_VALIDATION = "HTTPURI";
	/** The validation context name for URL. */
	private static final String URL_VALIDATION_CONTEXT = "URLContext";
	/** The maximum URL length. */
	private static final int MAXIMUM_URL_LENGTH = 255;
	
	
	
    /**
     * Runs once when the class is first loaded, so every encode and validate method finds ESAPI
     * already set up.
     */
    static // Initialize the ESAPI instance.
    {
        initialize();
    }
	

    protected EsapiUtils()
    {
        super();
    }

    /**
     * Initializes ESAPI while discarding anything it writes to the standard output and error streams.
     */
    public static void initialize()
    {
    	PrintStream originalOut = System.out;
    	PrintStream originalErr = System.err;
    	ByteArrayOutputStream out = new ByteArrayOutputStream();        
    	PrintStream ps = new PrintStream(out);
    	
    	// The redirection covers only ESAPI.authenticator(), the call that triggers ESAPI's
    	// startup. Everything printed during it goes to an in-memory buffer that is then dropped.
    	try {    
    		System.setOut(ps);
    		System.setErr(ps);
    		ESAPI.authenticator();
    	} finally {
    	    ps.close();
    	    // Puts back the streams captured before the redirection, also when ESAPI fails to start.
    	    System.setOut(originalOut);
    	    System.setErr(originalErr);
    	}
    }
    /**
     * Encode a string for HTML and return the encoded string.
     * 
     * @param html
     *            The HTML string to encode.
     * 
     * @return The encoded HTML string.
     */
    public static String encodeForHtml(String html)
    {
        // Null, empty and whitespace-only input all return "" instead of encoded whitespace.
        if (StringUtils.isBlank(html)) {
            return "";
        }

        Encoder encoder = ESAPI.encoder();
        return encoder.encodeForHTML(html);
    }

    /**
     * Encodes a given href link so that we can display it safely inside html.
     *
     * @param rawLink
     *            - the raw link to be encoded.
     * @return - the link encoded.
     */
    public static String encodeHrefLink(String rawLink)
    {
        // Null, empty and whitespace-only input all return "".
        if (StringUtils.isBlank(rawLink)) {
            return "";
        }

        Encoder encoder = ESAPI.encoder();
        return encoder.encodeForHTMLAttribute(rawLink);
    }

    /**
     * Validates whether a given URL is valid using the OWASP ESAPI security
     * framework.
     * 
     * @param url
     *            - URL being validated.
     * @return true - if the URL is valid. Otherwise returns false.
     */
    public static boolean isValidUrl(String url)
    {
        // Blank URLs are rejected before ESAPI is called. Otherwise the URL must match the HTTPURI
        // rule and be at most 255 characters. The final false means a null value is not allowed.
        if (StringUtils.isBlank(url)) {
            return false;
        }

        // Use the OWASP ESAPI security framework to validate the URL.
        return ESAPI.validator().isValidInput(URL_VALIDATION_CONTEXT, url, HTTPURI_VALIDATION, MAXIMUM_URL_LENGTH,
                false);
    }
}
