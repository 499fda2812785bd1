/*
 * Validates the second file against a schema built from the first, letting the handler collect
 * each problem. It then prints the three counts, hasErrors and the XML report. Warnings and errors
 * never interrupt validation. A fatal error is rethrown by the handler, and the catch below lets
 * the printing still run.
 */
import java.io.File;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.lanrovo.components.xsdvalidator.MessageAwareErrorHandler;
import org.lanrovo.components.xsdvalidator.MessageAwareErrorHandlerImpl;
import org.xml.sax.SAXException;

/**
 * Example: validates an XML file (second argument) against an XSD file (first argument)
 * and prints the counted problems and the XML error report.
 */
public class ValidateXml
{
	public static void main(String[] args) throws Exception
	{
		SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		// Errors in the XSD itself throw here, before any handler is set, so they are never
		// counted.
		Validator validator = factory.newSchema(new File(args[0])).newValidator();
		MessageAwareErrorHandler handler = new MessageAwareErrorHandlerImpl();
		validator.setErrorHandler(handler);
		try
		{
			validator.validate(new StreamSource(new File(args[1])));
		}
		catch (SAXException e)
		{
			// a fatal error ends the validation; it is counted and kept in the report
		}
		System.out.println("warnings: " + handler.getWarningCount());
		System.out.println("errors: " + handler.getErrorCount());
		System.out.println("fatal errors: " + handler.getFatalErrorCount());
		System.out.println("hasErrors: " + handler.hasErrors());
		System.out.println(handler.getErrorMessageAsXML());
	}
}
