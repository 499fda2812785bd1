/*
 * Adds query methods to the SAX ErrorHandler callbacks, returning warning, error and fatal-error
 * counts and a message string as XML.
 */
package org.lanrovo.components.xsdvalidator;

import org.xml.sax.ErrorHandler;

public interface MessageAwareErrorHandler extends ErrorHandler
{
	public boolean hasErrors();

	public int getWarningCount();
	
	public int getErrorCount();
	
	public int getFatalErrorCount();

	public String getErrorMessageAsXML();

}
