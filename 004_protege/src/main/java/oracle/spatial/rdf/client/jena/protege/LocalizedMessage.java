package oracle.spatial.rdf.client.jena.protege;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localized message fetched from resource bundle.
 */
public abstract class LocalizedMessage
{
	/**
	 *  error code
	 */
	private String m_errorCode;

	/**
	 * The locale.
	 */
	private Locale m_locale;

	/**
	 * The parameters.
	 */
	private Object m_params[];


	/**
	 * Returned with the bundle name or key appended when the lookup fails, so getMessage never
	 * passes a MissingResourceException to its caller.
	 */
	private static String CANNOT_FIND_BUNDLE_MESSAGE = "Unable to load resource bundle with name: ";
	private static String CANNOT_FIND_RESOURCE_MESSAGE = "Unable to load error message with key: ";
	
	/**
	 * The constructor.
	 * 
	 * @param code   the message code, the key in the resource bundle
	 */
	public LocalizedMessage(String code)
	{
		m_errorCode = code;
	}


	/**
	 * The constructor.
	 * 
	 * @param code   the message code - the key in resource bundle
	 * @param param1  value to be used to substitute first parameter in message text
	 */
	public LocalizedMessage(String code, Object param1 )
	{
		m_errorCode = code;
		m_params = new Object[1];
		m_params[0] = param1;
	}

	/**
	 * The constructor.
	 * 
	 * @param code   the message code - the key in resource bundle
	 * @param param1  value to be used to substitute first parameter in message text
	 * @param param2  value to be used to substitute second parameter in message text
	 */
	public LocalizedMessage(String code,
			Object param1, Object param2 )
	{
		m_errorCode = code;
		m_params = new Object[2];
		m_params[0] = param1;
		m_params[1] = param2;
	}

	/**
	 * The constructor.
	 * 
	 * @param code   the message code 
	 * @param param1  value to be used to substitute first parameter in message text
	 * @param param2  value to be used to substitute second parameter in message text
	 * @param param3  value to be used to substitute third parameter in message text
	 */
	public LocalizedMessage(String code,
			Object param1, Object param2, Object param3 )
	{
		m_errorCode = code;
		m_params = new Object[3];
		m_params[0] = param1;
		m_params[1] = param2;
		m_params[2] = param3;
	}


	/**
	 * The constructor.
	 * 
	 * @param code   the message code - the key in resource bundle
	 * @param params  array of parameters to substitute in message text
	 */
	public LocalizedMessage(String code, Object[] params)
	{
		m_errorCode = code;
		// A null params array throws NullPointerException here; the copy keeps later changes to
		// the caller's array out of this message.
		int iSize = params.length;

		m_params = new Object[iSize];
		System.arraycopy(params, 0, m_params, 0, iSize);
	}


	
	/**
	 * Returns resource bundle name. The subclasses must provide the
	 * bundle name.
	 * 
	 * @return  resource bundle name
	 */
	protected abstract String getResourceBundleName();
	
	
	/**
	 * Get the locale.
	 * 
	 * @return  locale
	 */
	public Locale getLocale()
	{
		return m_locale;
	}

	/**
	 * Set the locale.
	 * 
	 * @param locale the locale
	 */
	public void setLocale(Locale locale)
	{
		m_locale = locale;
	}


	/**
	 * Get the message.
	 * 
	 * @return the message
	 */
	public String getMessage()
	{
		// A null locale falls back to the JVM default on every call, so a later default change is
		// picked up.
		Locale i_locale = m_locale != null ? m_locale : Locale.getDefault();
		
		String szRBName = getResourceBundleName();
		
		ResourceBundle rb = null;
		
		try
		{
			rb = 
				ResourceBundle.getBundle(szRBName ,i_locale );
		}
		catch(MissingResourceException mrb)
		{
			return CANNOT_FIND_BUNDLE_MESSAGE + szRBName; 
		}
		
		String szRC;
		
		try
		{
			szRC = 
				rb.getString(m_errorCode);
								
			// Only with parameters is the text run through MessageFormat; e.g. "Model {0} saved"
			// with "M1" gives "Model M1 saved". Without parameters, braces and single quotes come
			// out as stored.
			if ((m_params != null) && (m_params.length != 0))
				szRC = MessageFormat.format(szRC, m_params);
	
		
		}
		catch(MissingResourceException mr)
		{
			// Only a missing key is caught here; an IllegalArgumentException from a malformed
			// pattern propagates.
			return CANNOT_FIND_RESOURCE_MESSAGE + m_errorCode;
		}		

		
		return szRC;
	}

	/**
	 * Get the error code.
	 * 
	 * @return  error code
	 */
	public String getErrorCode()
	{
		return m_errorCode;
	}


	/**
	 * Get string representation of the message.
	 */
	public String toString()
	{
		// The bundle is looked up again on each call.
		return getMessage();
	}
	
}
