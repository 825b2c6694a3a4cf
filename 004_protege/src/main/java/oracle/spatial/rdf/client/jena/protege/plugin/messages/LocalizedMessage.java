package oracle.spatial.rdf.client.jena.protege.plugin.messages;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Generic class for retrieving a localized message given an error code and optional message arguments.
 * <pre>
 * Child class which extends LocalizedMessage implements a {@link #getResourceBundleName()}
 * which provides the fully qualified name of the ResourceBundle which contains the localized messages.
 * 
 * The error code should match a key whose value is in an unlocalized message format that
 * may contain variables ({0}, {1}, {2}) to be substituted with the passed in params.
 * 
 * Examples 
 *   1) for this ResourceBundle 
 *   errorKey1=hello world.
 *   errorKey2={0} says hello world
 *   
 *   The following
 *   
 *   LocalizedMessage message = new SomeLocalizedMessage("errorKey1");
 *   message.getMessage() returns "hello world"
 *   
 *   and
 *   
 *   LocalizedMessage message = new SomeLocalizedMessage("errorKey2", "someone"); 
 *   message.getMessage() returns "someone says hello world"
 *   
 * 
 *   2) Note that null can be passed to params but not the ResourceBundle name or the error code.
 * 
 * </pre>
 */
public abstract class LocalizedMessage {

	/**
	 * A null locale means Locale.getDefault() is read each time getMessage runs.
	 */
	private String m_errorCode = null;
	private Locale m_locale = null;
	private Object[] m_params = null;
	
	private static String CANNOT_FIND_BUNDLE_MESSAGE = 
		"Unable to load resource bundle with name: ";
	private static String CANNOT_FIND_RESOURCE_MESSAGE = 
		"Unable to load error message with key: ";
	
	public LocalizedMessage(String errorCode) {
		m_errorCode = errorCode;
	}
	
	public LocalizedMessage(String errorCode, 
			Object parameter) {
		m_errorCode = errorCode;
		// A null parameter still produces a one-element array, and MessageFormat prints it as
		// "null".
		m_params = new Object[1];
		m_params[0] = parameter;
	}
	
	public LocalizedMessage(String errorCode, 
			Object parameter1,
			Object parameter2) {
		m_errorCode = errorCode;
		m_params = new Object[2];
		m_params[0] = parameter1;
		m_params[1] = parameter2;
	}
	
	public LocalizedMessage(String errorCode, 
			Object parameter1,
			Object parameter2,
			Object parameter3) {
		m_errorCode = errorCode;
		m_params = new Object[3];
		m_params[0] = parameter1;
		m_params[1] = parameter2;
		m_params[2] = parameter3;
	}
	
	public LocalizedMessage(
			String errorCode,
			Object[] parameterArray) {
		m_errorCode = errorCode;
		// A null array throws NullPointerException. The copy keeps later changes to the caller's
		// array out of this message.
		int iLength = parameterArray.length;
		m_params = new Object[iLength];
		System.arraycopy(parameterArray, 0, m_params, 0, iLength);
	}
	
	/**
	 * Implementers should override this method to return the fully qualified name of
	 * the ResourceBundle containing the localized messages
	 */
	abstract protected String getResourceBundleName();
	
	/**
	 * Returns the current Locale for this object
	 */
	public Locale getLocale() {
		return m_locale;
	}

	/** 
	 * Sets the Locale used to obtain the correct localized message
	 */
	public void setLocale(Locale locale) {
		m_locale = locale;
	}

	/**
	 *  Returns the message for this object
	 */
	public String getMessage() {
		
		// get the locale if set or use the default Locale
		Locale locale = m_locale != null ? m_locale : Locale.getDefault();
		
		String szMessage = null;
		
		// get the Resource Bundle
		String szBundleName = getResourceBundleName();
		ResourceBundle resBundle = null;
		try {
			// The bundle is looked up on every call. A missing bundle returns readable text
			// instead of throwing.
			resBundle = ResourceBundle.getBundle(szBundleName, locale);
		} catch (MissingResourceException mre) {
			return CANNOT_FIND_BUNDLE_MESSAGE + szBundleName;
		}
		
		// get the formatted message
		try {
			// m_errorCode must not be null. getString then throws NullPointerException, and
			// nothing here catches it.
			szMessage = resBundle.getString(m_errorCode);
			// Without parameters the pattern is returned exactly as stored. With parameters
			// MessageFormat treats single quotes as escapes, so text like 'Save As' would lose its
			// quotes.
			if (m_params != null && m_params.length != 0) {
				szMessage = MessageFormat.format(szMessage, m_params);
			}
				
		} catch (MissingResourceException mre) {
			return CANNOT_FIND_RESOURCE_MESSAGE + m_errorCode;
		}
		
		return szMessage;
	}
	
	/**
	 * Returns the error/message key for this object
	 */
	public String getErrorCode() {
		return m_errorCode;
	}
	
	/**
	 * Returns a string representation of this object
	 */
	@Override
	public String toString() {
		// Every call repeats the bundle lookup and formatting.
		return getMessage();
	}
}
