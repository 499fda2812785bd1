package org.obrinix.graph.parser;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.XPath;
import org.dom4j.io.SAXReader;
import org.dom4j.xpath.DefaultXPath;

//Bean containing the bean properties of the input SVG
public class SvgParser
{

	// Process Id
	long _processId;

	//Process Instance Id
	long _processInstanceId;
	
	// Input Svg document
	Document _svgDocument = null;
	
	//ProcessInfo Interface
	IProcessInfo _processInfo = null;
	
	//Namespace map
	private Map<String, String> namespaceMap = null;
	
	//Logger
	private static final Log log = LogFactory.getLog(SvgParser.class);
	
	/**
	 * Matched against the class attribute of nested g elements to select step nodes.
	 */
	static public final String NODE_LABEL = "node";
	static public final String EDGE_LABEL = "edge";

	//Font constants
	static public final String FONT_SIZE = "font-size".intern();
	static public final String FONT_SIZE_VALUE = "6.00".intern();

	//Constructor
	public SvgParser(long processId, String svg, IProcessInfo processInfo ) throws Exception
	{
		_processId = processId;
		_processInfo = processInfo;
		initInputSvgBean( svg );
	}

	//Constructor2
	public SvgParser(long processId, long processInstanceId, String svg, IProcessInfo processInfo ) throws Exception
	{
		_processId = processId;
		_processInstanceId = processInstanceId;
		_processInfo = processInfo;
		initInputSvgBean( svg );
	}

	//Parsing of the input Svg Xml
	private void initInputSvgBean( String roughSvg ) throws Exception	
	{
		// Create a SAXReader
		SAXReader reader = new SAXReader();

		// Do not resolve external entities or load external DTDs
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

		// Create a reader from the SVG string
		Reader svgReader = new StringReader( roughSvg );

		// Get the document
		_svgDocument = reader.read(svgReader);
		
		//Adding namespaces
		namespaceMap = new HashMap<String, String>();
		// Every XPath expression here uses the svg prefix. The map is built in the constructor,
		// before any XPath call.
		namespaceMap.put("svg", "http://www.w3.org/2000/svg");
		namespaceMap.put( "xlink", "http://www.w3.org/1999/xlink");
	}

	//Xpath single node 
	private Element evalXPathSingleNode(Element doc, String xPathExpressionString) {
		XPath xPathExpression = new DefaultXPath(xPathExpressionString);
		xPathExpression.setNamespaceURIs(namespaceMap);
		return (Element) xPathExpression.selectSingleNode(doc);
	}
	
	//Xpath multiple nodes
	private  List<Element> evalXPathNodes(Element doc, String xPathExpressionString) {
		XPath xPathExpression = new DefaultXPath(xPathExpressionString);
		xPathExpression.setNamespaceURIs(namespaceMap);
		return xPathExpression.selectNodes(doc);
	}

	//Returns the elements selected by xpath whose attribute has the given value
	public List<Element> getFilteredSourceBeanAttributeAsList(String xpath, String attributeName, String attributeValue )
	{
		List<Element> nodes = new ArrayList<Element>();
		Element root = (Element)_svgDocument.selectSingleNode("/svg");
		List<Element> elements = evalXPathNodes(root, xpath);
		if( elements.size() == 0)
			return nodes;
		else
		{
			Iterator<Element> iter = elements.iterator();
			while( iter.hasNext() )
			{
				Element element = iter.next();
				// Keeps only elements whose attribute value matches exactly, case included.
				if( element.attribute(attributeName).getValue().compareTo(attributeValue) == 0)
					nodes.add(element);
			}
			return nodes;
		}
	}

	//Creates the static formatted SVG for the process mode
	//Rule0: remove version number _v_... offset from the step name with original name
	//Rule1: 	change width
	//Rule2: 	build wellformed link
	//Rule2,5:  modify coordinate (y) of text next to shape
	//Rule3: 	manage SubProcess 
	//Rule4: 	Set javascript function
	public String createProcessSvgString() throws Exception 
	{
		try
		{
			Element svg = (Element)_svgDocument.selectSingleNode("/svg");
			String width = svg.valueOf("@width");
			svg.attribute("width").setValue( getBiggerWidth(width));

			List<Element> elementList = getFilteredSourceBeanAttributeAsList("//svg:g/svg:g", "class", NODE_LABEL);
			String stepName = null;
			for( Element  element  : elementList )
			{
				Element anchor = evalXPathSingleNode(element, "svg:a");
				// Disables navigation so that a click runs only the onclick handler added to the
				// text.
				anchor.attribute("href").setValue( "javascript:void(0)" );

				stepName = evalXPathSingleNode(element, "svg:title").getText();
				Element text = evalXPathSingleNode(element, "svg:a/svg:text");
				// The title is the lookup key; the label text is used only when the title is
				// empty.
				if(stepName == null || stepName.isEmpty())
					stepName = text.getText(); 
				Attribute y = text.attribute("y");
				// Called with the label's original y, before its text is rewritten.
				modifyCoordinateNextText( y.getValue() );
				
				//Setting ID 
				StepInfo step = _processInfo.getStepInfo(stepName);
				
				String originalStepName = step.getOriginalStepName();
				// The node id keeps the full step name used for lookups, while the visible label
				// gets the shortened name.
				element.attribute("id").setValue(stepName);
				
				//Removing GUID
				String decoratedStepName = decorateStepName (originalStepName);
				// A second dot prefix is stripped after decorateStepName. For example,
				// "a.b.Task_v_3" becomes "b.Task" and then "Task".
				int dotPos = decoratedStepName.indexOf('.');
				if (dotPos != -1)
					decoratedStepName = decoratedStepName.substring(dotPos+1);
				
				text.setText( decoratedStepName );
				
				//Setting font of text
				Attribute style = text.attribute("style");
				if( style != null )
					style.setValue(FONT_SIZE + ":" + FONT_SIZE_VALUE + "pt;");
				else if (text.attribute(FONT_SIZE) != null)
					text.attribute(FONT_SIZE).setValue(FONT_SIZE_VALUE);
				else
					text.addAttribute(FONT_SIZE, FONT_SIZE_VALUE);

				//Title
				text.addAttribute("title", "Step");
				
				//Adding onclick function
				text.addAttribute("onclick", "showDetail(evt, " + step.getStepID() + ");" );

				// In process mode (instance id 0), a start step whose state is 1 is painted with
				// the -5 color.
				if ( step.isStartStep() && _processInstanceId == 0 && step.getStepState() == 1 )
					changeNodeState( -5, element );
				
				//SubProcess Managing
				SubProcessInfo subProcess = _processInfo.getSubProcessInfo(stepName);

				if (subProcess != null)
				{ //it's a subprocess
					Element newText = anchor.addElement("text");

					newText.addAttribute("style", text.attributeValue("style"));
					newText.addAttribute("text-anchor",  text.attributeValue("text-anchor"));
					newText.addAttribute("x",  text.attributeValue("x"));
					
					// Places the subprocess name 10 units below the step label; y 44.0 gives 54.0.
					Double subProcessCoordinate = Double.parseDouble(text.attributeValue("y")) + 10;
					newText.addAttribute("y",  subProcessCoordinate.toString() );
					newText.addAttribute("onclick", "showSubProcess(evt, "+ subProcess.getId() + ", " + step.getStepID()+");");
					newText.setText( subProcess.getName());
					// Italic is applied only if the copied style attribute exists, since
					// changeStyle ignores font-style otherwise.
					changeStyle("font-style:", "italic", newText);
					newText.addAttribute("title", "SubProcess");
				}
			}

			//JavaScript code
			Element script = _svgDocument.getRootElement().addElement("script");
			setCDATABean( script );
		}
		catch( Exception ex )
		{
			//Writing of a log error
			log.error("SvgParser::createProcessSvgString: ", ex);

			//Throwing of an exception
			throw ex;
		}
		return _svgDocument.asXML();
	}
	
	//removing "stepGuid_v_versionNumber" part of name, if we get those one
	private String decorateStepName (String stepName) {
		// For example, "g1.Task_v_2" gives "Task". Names without a dot or "_v_" are returned
		// unchanged.
		int dotPos = stepName.indexOf('.');
		if (dotPos != -1)
			stepName = stepName.substring(dotPos+1);
		int versionPos = stepName.indexOf("_v_");
		if (versionPos != -1)
			stepName = stepName.substring(0, versionPos);
		return stepName;
	}

	//Rule2,5 modifies the height of the text following a shape for the process mode
	private void modifyCoordinateNextText( String value ) throws Exception
	{
		List<Element> textList = getFilteredSourceBeanAttributeAsList( "//svg:g/svg:g/svg:a/svg:text", "y", value);

		try 
		{
			// Only labels sharing the same y are spread out; with a single match nothing moves.
			if( textList.size() > 1 )
			{
				double startY = Double.parseDouble( value );
				double distance = 6.0;
				int counter = 0;
				for( Element elem  : textList )
				{
					// Cycles through y, y-6 and y+6. For y "50", four labels get 50.0, 44.0, 56.0
					// and 50.0.
					switch( counter )
					{
					case 0 : 
						counter++;
						elem.attribute("y").setValue( Double.toString( startY ));
						break;
					case 1 : 
						counter++;
						elem.attribute("y").setValue( Double.toString( startY - distance ));
						break;
					case 2 : 
						counter = 0;
						elem.attribute("y").setValue( Double.toString( startY + distance ));
						break;
					}
				}
			}
		}
		catch( Exception ex )
		{
			//Writing of a log error
			log.error("SvgParser::modifyCoordinateNextText: ", ex);

			//Throwing of an exception
			throw ex;
		}
	}

	//Adds the JavaScript functions to the script element
	private void setCDATABean( Element script ) throws Exception
	{
		try
		{
			script.addAttribute("type",  "text/javascript");

			String functionshowDetailString = "function showDetail(evt, stepId){\n\ttop.showDetailStep(stepId);\n}\n";
			String functionshowSubProcessString = "function showSubProcess(evt, processId, stepId){\n";
			// Instance id 0 opens the subprocess detail; otherwise the subprocess instances of the
			// step are listed.
			if (_processInstanceId == 0)
				functionshowSubProcessString += "\ttop.showDetailSubProcess('',processId);\n";
			else
				functionshowSubProcessString += "\ttop.showListSubProcess(stepId);\n";
			functionshowSubProcessString += "}\n";
			script.setText("\n" + functionshowDetailString + "\n" + functionshowSubProcessString );
		}
		catch( Exception ex )
		{
			//Writing of a log error
			log.error("SvgParser::setCDATABean: ", ex);

			//Throwing of an exception
			throw ex;
		}
	}

	//Change width Svg
	private String getBiggerWidth( String width )	
	{
		// Width must carry a pt or in unit, and pt values must be integers for parseInt. For
		// example, "400pt" becomes "470pt" and "5.5in" becomes "7.5in".
		if( width.indexOf( "pt") != -1 )
		{
			String widthTemp = width.substring( 0, width.indexOf( "pt") );
			int newWidth = Integer.parseInt( widthTemp ) + 70;
			return Integer.toString( newWidth ) + "pt";
		}
		else
		{
			String widthTemp = width.substring( 0, width.indexOf( "in") );
			double newWidth = Double.parseDouble( widthTemp ) + 2;	
			return Double.toString( newWidth ) + "in";
		}
	}

	//Creates the formatted SVG for the process instance mode:
	//the process SVG with each node colored by its execution state
	public String createProcessInstanceSvgString() throws Exception 
	{
		// Builds the process SVG first, so labels, ids and the script are in place before the
		// nodes are colored.
		createProcessSvgString();

		List<Element> elementList = getFilteredSourceBeanAttributeAsList( "//svg:g/svg:g", "class", NODE_LABEL);
		for( Element  element  : elementList )
		{
			String stepName = evalXPathSingleNode(element, "svg:title").getText();
			if(stepName == null || stepName.isEmpty())
				stepName = element.attributeValue("id");
			
			//Getting the execution state of the named step
			int executionState = _processInfo.getExecutionStateInstanceService(stepName, _processInstanceId);
            
			//Changing Node State
			changeNodeState(executionState, element);
		}
		return _svgDocument.asXML();
	}

	//This function changes the color of a node and its border color according to the state of the node.
	private void changeNodeState( int state, Element element ) throws Exception
	{
		String newColor = null;
		// Only states -5 to -2 recolor a node; any other state leaves it as drawn.
		switch (state) {
			case -5 :
				newColor = "red";
				break;
			case -4 :
				newColor = "#FFA500";
				break;
			case -3 :
				newColor = "#FFFF99";
				break;
			case -2 : 
				newColor = "#99FF99";
				break;
			default :
				break;
		}
		if (newColor == null) return;

		//Change fill color
		Element shape = evalXPathSingleNode(element, "svg:a/svg:polygon");
		if( shape != null )
		{
			List<Element> nodeList = evalXPathNodes(element, "svg:a/svg:path");
			// A polygon with paths gets fill and border changed, and each path gets the fill too.
			if( nodeList.isEmpty() == false ) //polygon with paths: color the shape, its border and the paths
			{
				changeFillColor( newColor, shape);
				changeStrokeColor( newColor, shape);
				for( Element path  : nodeList )
				{
					changeFillColor( newColor, path);					
				}
			}
			//polygon only
			else
				changeFillColor( newColor, shape );
		}
		else
		{
			//ellipse shape
			shape = evalXPathSingleNode(element, "svg:a/svg:ellipse");
			if( shape != null )
				changeFillColor( newColor, shape );
		}				
	}

	//Change of the fill color
	private void changeFillColor( String newColor, Element node) throws Exception
	{			
		changeStyle("fill:", newColor, node);
	}

	//Change color of border
	private void changeStrokeColor( String newColor, Element node ) throws Exception
	{
		changeStyle("stroke:", newColor, node);
	}
	
	//Change style in a legal way
	private void changeStyle( String attribute, String newStyle, Element node) throws Exception
	{
		// Replaces the value up to the next ';' or the end. For example, "fill:white;stroke:black;" with
		// "fill:" and "red" gives "fill:red;stroke:black;". A missing property is appended
		// instead, as "fill:red;".
		Attribute styleAttr = node.attribute("style");
		String style = (styleAttr != null) ? styleAttr.getValue() : null;
		if( style != null )
		{ 
			int attributePos = style.indexOf(attribute);
			if( attributePos != -1 )
			{
				int attributeEndPos = style.indexOf( ';', attributePos);
				if( attributeEndPos == -1 )
					attributeEndPos = style.length();
				style =  style.substring(0, attributePos) + attribute + newStyle + style.substring(attributeEndPos );
			}
			else
				style += attribute+newStyle+";";
			try 
			{
				node.attribute("style").setValue( style );
			}
			catch( Exception e)
			{
				log.error("SvgParser::changeStyle: ", e);
				throw e;
			}
		}
		else
			if (attribute.startsWith("fill"))
				node.addAttribute("fill", newStyle );
			else if (attribute.startsWith("stroke"))
				node.addAttribute("stroke", newStyle );
	}
}
