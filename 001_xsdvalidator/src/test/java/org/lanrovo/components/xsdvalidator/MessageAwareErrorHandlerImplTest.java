/*
 * Tests the handler against a real JAXP schema validator. The small schema allows element n with
 * an int attribute id and no children. validate builds a fresh validator and handler for each
 * call. report parses the handler's output back with DOM, so the tests check the report as
 * well-formed markup and read its elements and attributes, not raw text.
 */
package org.lanrovo.components.xsdvalidator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

public class MessageAwareErrorHandlerImplTest
{
	private static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:element name='n'>"
			+ "<xs:complexType><xs:attribute name='id' type='xs:int'/></xs:complexType></xs:element></xs:schema>";

	private static MessageAwareErrorHandlerImpl validate(String xml) throws Exception
	{
		Validator validator = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
				.newSchema(new StreamSource(new StringReader(XSD))).newValidator();
		MessageAwareErrorHandlerImpl handler = new MessageAwareErrorHandlerImpl();
		validator.setErrorHandler(handler);
		validator.validate(new StreamSource(new StringReader(xml)));
		return handler;
	}

	private static NodeList report(MessageAwareErrorHandler handler) throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(handler.getErrorMessageAsXML().getBytes("UTF-8")))
				.getDocumentElement().getChildNodes();
	}

	@Test
	public void countsProblemsOfValidation() throws Exception
	{
		// The test expects three errors, all from the id value that is not an int and the child m
		// that the schema does not allow. None of them is fatal because the markup itself is
		// well-formed.
		MessageAwareErrorHandlerImpl invalid = validate("<n id='x'>\n<m/></n>");
		assertEquals(0, invalid.getWarningCount());
		assertEquals(3, invalid.getErrorCount());
		assertEquals(0, invalid.getFatalErrorCount());
		assertTrue(invalid.hasErrors());

		MessageAwareErrorHandlerImpl valid = validate("<n id='1'/>");
		assertEquals(0, valid.getErrorCount() + valid.getWarningCount() + valid.getFatalErrorCount());
		assertFalse(valid.hasErrors());
		assertEquals("<errors/>", valid.getErrorMessageAsXML());

		// The warning is passed in directly with a null locator: it raises the warning count but
		// leaves hasErrors false.
		valid.warning(new SAXParseException("w", null));
		assertEquals(1, valid.getWarningCount());
		assertFalse(valid.hasErrors());
	}

	@Test
	public void reportListsProblemsInOrderAndParses() throws Exception
	{
		// The attribute holds escaped <, & and a quote, which the parser unescapes. The handler
		// must escape the validator's message quoting that value again, or report could not parse
		// the result.
		MessageAwareErrorHandlerImpl handler = validate("<n id='&lt;&amp;\"'>\n<m/></n>");
		NodeList problems = report(handler);
		assertEquals(3, problems.getLength());
		Element first = (Element) problems.item(0);
		assertEquals("error", first.getTagName());
		assertEquals("1", first.getAttribute("line"));
		assertTrue(first.getTextContent().contains("'<&\"'"), first.getTextContent());
		Element last = (Element) problems.item(2);
		assertEquals("2", last.getAttribute("line"));
		assertEquals("9", last.getAttribute("column"));
		assertTrue(last.getTextContent().contains("cvc-complex-type.2.1"), last.getTextContent());
	}

	@Test
	public void fatalErrorIsCountedKeptAndThrown() throws Exception
	{
		// validate's own handler receives the unclosed n as a fatal error and rethrows it, so the
		// exception escapes validate while that handler stays out of reach. A fresh handler is
		// given the same exception instead.
		SAXParseException thrown = assertThrows(SAXParseException.class, () -> validate("<n id='1'>"));
		MessageAwareErrorHandlerImpl handler = new MessageAwareErrorHandlerImpl();
		assertThrows(SAXParseException.class, () -> handler.fatalError(thrown));
		assertEquals(1, handler.getFatalErrorCount());
		assertTrue(handler.hasErrors());
		Element kept = (Element) report(handler).item(0);
		assertEquals("fatalError", kept.getTagName());
		// The text equals the message exactly, so the escaping done by keep is undone by the DOM
		// parse with nothing lost.
		assertEquals(thrown.getMessage(), kept.getTextContent());
	}
}
