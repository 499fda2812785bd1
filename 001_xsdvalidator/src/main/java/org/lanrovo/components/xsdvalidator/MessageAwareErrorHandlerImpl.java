/*
 * Collects the problems a SAX parser or schema validator reports through the ErrorHandler
 * callbacks. Each callback raises its own counter and appends one escaped element to a list, in
 * call order. Warnings and errors let processing go on, while a fatal error is rethrown after
 * being kept. The counters and hasErrors read the counts, and getErrorMessageAsXML joins the kept
 * elements. Nothing resets an instance, so one handler per validation keeps reports apart.
 */
package org.lanrovo.components.xsdvalidator;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Counts the SAX problems of a parse or a validation and keeps them, in the order reported,
 * for an XML error report.
 */
public class MessageAwareErrorHandlerImpl implements MessageAwareErrorHandler
{
	private int warningCount;

	private int errorCount;

	private int fatalErrorCount;

	/**
	 * The kept problems, each as its report element.
	 */
	private final List<String> problems = new ArrayList<String>();

	/**
	 * Counts and keeps a warning; the parse goes on.
	 */
	public void warning(SAXParseException exception)
	{
		warningCount++;
		keep("warning", exception);
	}

	/**
	 * Counts and keeps an error; the parse goes on.
	 */
	public void error(SAXParseException exception)
	{
		errorCount++;
		keep("error", exception);
	}

	/**
	 * Counts and keeps a fatal error, then throws it, as the document cannot be read on.
	 */
	public void fatalError(SAXParseException exception) throws SAXException
	{
		fatalErrorCount++;
		keep("fatalError", exception);
		// keep runs first, so the report still holds the problem that the caller receives as an
		// exception.
		throw exception;
	}

	public boolean hasErrors()
	{
		// Warnings never count here: a handler that has kept only warnings answers false.
		return errorCount + fatalErrorCount > 0;
	}

	public int getWarningCount()
	{
		return warningCount;
	}

	public int getErrorCount()
	{
		return errorCount;
	}

	public int getFatalErrorCount()
	{
		return fatalErrorCount;
	}

	/**
	 * Returns a root errors element holding one element a kept problem, named by its kind.
	 */
	public String getErrorMessageAsXML()
	{
		if (problems.isEmpty())
		{
			return "<errors/>";
		}
		return "<errors>" + String.join("", problems) + "</errors>";
	}

	/**
	 * Keeps a problem as its report element, with line, column and the escaped message.
	 */
	private void keep(String kind, SAXParseException exception)
	{
		problems.add("<" + kind + " line=\"" + exception.getLineNumber() + "\" column=\""
				+ exception.getColumnNumber() + "\">" + escape(exception.getMessage()) + "</" + kind + ">");
	}

	/**
	 * Escapes the characters that would break the report's markup.
	 */
	private static String escape(String text)
	{
		if (text == null)
		{
			return "";
		}
		// The & is replaced first, so the & of the entities added later is not escaped a second
		// time; e.g. <& becomes &lt;&amp;.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
