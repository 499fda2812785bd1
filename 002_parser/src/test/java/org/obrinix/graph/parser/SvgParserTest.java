/*
 * Tests SvgParser on small hand-built SVG documents with a fake IProcessInfo whose answers depend
 * only on substrings of the step name. Each test builds a parser with leading argument 1, and with
 * instance id 9 for instance output. Each test checks substrings of the serialised result. The
 * expected strings therefore fix attribute order, double quoting and number formats exactly.
 */
package org.obrinix.graph.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.dom4j.Element;
import org.junit.jupiter.api.Test;

public class SvgParserTest
{
	//A step of the old Graphviz layout: the a element directly in the node's g
	private static String node( String title, String y, String shape )
	{
		return "<g id='n' class='node'><title>" + title + "</title><a xlink:href='x'>" + shape
				+ "<text text-anchor='middle' x='10' y='" + y + "' style='font-size:14.00pt;'>" + title + "</text></a></g>";
	}

	private static final String ELLIPSE = "<ellipse style='fill:white;stroke:black;'/>";
	private static final String POLYGON = "<polygon style='fill:white;stroke:black;'/>";
	private static final String PATH = "<path style='fill:none;stroke:black;'/>";

	private static String svg( String width, String nodes )
	{
		return "<svg width='" + width + "' xmlns='http://www.w3.org/2000/svg' xmlns:xlink='http://www.w3.org/1999/xlink'>"
				+ "<g id='graph0' class='graph'>" + nodes + "<g id='e' class='edge'><title>e</title></g></g></svg>";
	}

	//Steps by name: a.g1.Start_v_1 (start, state 1, state -5 in instances), g2.Sub_v_3 (subprocess, -4), g3.Plain (-2)
	private static final IProcessInfo PROCESS_INFO = new IProcessInfo()
	{
		public StepInfo getStepInfo( String stepName )
		{
			// The step id is "id" plus the name's length: a.g1.Start_v_1 has 14 characters and
			// gives id14, which the onclick handler is expected to carry.
			return new StepInfo( "id" + stepName.length(), stepName, null, 1, stepName.contains( "Start" ) );
		}

		public SubProcessInfo getSubProcessInfo( String stepName )
		{
			return stepName.contains( "Sub" ) ? new SubProcessInfo( 77, "child" ) : null;
		}

		public int getExecutionStateInstanceService( String stepName, long processInstanceId )
		{
			return stepName.contains( "Start" ) ? -5 : stepName.contains( "Sub" ) ? -4 : -2;
		}
	};

	private static final String NODES = node( "a.g1.Start_v_1", "10", ELLIPSE ) + node( "g2.Sub_v_3", "40", POLYGON + PATH )
			+ node( "g3.Plain", "70", POLYGON );

	@Test
	public void processSvgHasClickableRelabelledSteps() throws Exception
	{
		// The test expects the width of 400pt to become 470pt, the start step's ellipse to turn
		// red, its g to take the step name as id, and its link to become javascript:void(0).
		String out = new SvgParser( 1, svg( "400pt", NODES ), PROCESS_INFO ).createProcessSvgString();
		assertTrue( out.contains( "width=\"470pt\"" ), out );
		assertTrue( out.contains( "<g id=\"a.g1.Start_v_1\" class=\"node\">" ), out );
		assertTrue( out.contains( "<a xlink:href=\"javascript:void(0)\"><ellipse style=\"fill:red;stroke:black;\"/>" ), out );
		assertTrue( out.contains( "style=\"font-size:6.00pt;\" title=\"Step\" onclick=\"showDetail(evt, id14);\">Start</text>" ), out );
		// A subprocess step is expected to get a second, italic label at y 50.0 for a node text at
		// 40. The label carries subprocess id 77 and step id id10, since g2.Sub_v_3 has 10
		// characters.
		assertTrue( out.contains( ">Sub</text><text style=\"font-size:6.00pt;font-style:italic;\" text-anchor=\"middle\" x=\"10\" y=\"50.0\""
				+ " onclick=\"showSubProcess(evt, 77, id10);\" title=\"SubProcess\">child</text>" ), out );
		// Outside instance output only the start step's shape changes colour; the subprocess
		// polygon and path keep their styles.
		assertTrue( out.contains( "<polygon style=\"fill:white;stroke:black;\"/><path style=\"fill:none;stroke:black;\"/>" ), out );
		assertTrue( out.contains( "<script type=\"text/javascript\">\nfunction showDetail(evt, stepId){\n\ttop.showDetailStep(stepId);\n}\n\n"
				+ "function showSubProcess(evt, processId, stepId){\n\ttop.showDetailSubProcess('',processId);\n}\n</script>" ), out );
	}

	@Test
	public void instanceSvgColorsNodesByState() throws Exception
	{
		// The instance width of 5.5in is expected as 7.5in. Shapes take the colour of their step's
		// instance state: -5 red, -4 #FFA500 on fill and stroke except the path's stroke, and -2
		// #99FF99 on fill only.
		String out = new SvgParser( 1, 9, svg( "5.5in", NODES ), PROCESS_INFO ).createProcessInstanceSvgString();
		assertTrue( out.contains( "width=\"7.5in\"" ), out );
		assertTrue( out.contains( ">Plain</text>" ), out );
		assertTrue( out.contains( "<ellipse style=\"fill:red;stroke:black;\"/>" ), out );
		assertTrue( out.contains( "<polygon style=\"fill:#FFA500;stroke:#FFA500;\"/><path style=\"fill:#FFA500;stroke:black;\"/>" ), out );
		assertTrue( out.contains( "<polygon style=\"fill:#99FF99;stroke:black;\"/>" ), out );
		// The instance script calls showListSubProcess instead of showDetailSubProcess.
		assertTrue( out.contains( "\ttop.showListSubProcess(stepId);\n" ), out );

		//A last style property without ';', and shapes with neither style nor fill
		String bare = node( "g2.Sub_v_3", "40", "<polygon style='fill:white;stroke:black'/><path/>" ) + node( "g3.Plain", "70", "<ellipse/>" );
		// The colour is expected to be written into the style even when its last property has no
		// ';'. Shapes with no style get a fill attribute instead.
		out = new SvgParser( 1, 9, svg( "1pt", bare ), PROCESS_INFO ).createProcessInstanceSvgString();
		assertTrue( out.contains( "<polygon style=\"fill:#FFA500;stroke:#FFA500\"/><path fill=\"#FFA500\"/>" ), out );
		assertTrue( out.contains( "<ellipse fill=\"#99FF99\"/>" ), out );
	}

	@Test
	public void filteredListKeepsExactAttributeMatches() throws Exception
	{
		// Only g3's class changes case, so an exact, case-sensitive match keeps two of the three
		// node groups. The edge group, also a g inside a g, has class edge and is dropped too.
		String nodes = NODES.replace( "class='node'><title>g3", "class='Node'><title>g3" );
		List<Element> found = new SvgParser( 1, svg( "1pt", nodes ), PROCESS_INFO )
				.getFilteredSourceBeanAttributeAsList( "//svg:g/svg:g", "class", "node" );
		assertEquals( 2, found.size() );
		assertEquals( "a.g1.Start_v_1", found.get( 0 ).elementText( "title" ) );
		assertEquals( "g2.Sub_v_3", found.get( 1 ).elementText( "title" ) );
	}

	@Test
	public void labelsSharingOneYAreSpread() throws Exception
	{
		// Three labels share y 50: the first stays, and the next two are expected 6 units above
		// and below it. D, alone at 20, keeps its y text unchanged, without a decimal. All four
		// names are three characters long, hence id3 each time.
		String nodes = node( "a.A", "50", ELLIPSE ) + node( "b.B", "50", ELLIPSE ) + node( "c.C", "50", ELLIPSE ) + node( "d.D", "20", ELLIPSE );
		String out = new SvgParser( 1, svg( "1pt", nodes ), PROCESS_INFO ).createProcessSvgString();
		assertTrue( out.contains( "y=\"50.0\" style=\"font-size:6.00pt;\" title=\"Step\" onclick=\"showDetail(evt, id3);\">A<" ), out );
		assertTrue( out.contains( "y=\"44.0\" style=\"font-size:6.00pt;\" title=\"Step\" onclick=\"showDetail(evt, id3);\">B<" ), out );
		assertTrue( out.contains( "y=\"56.0\" style=\"font-size:6.00pt;\" title=\"Step\" onclick=\"showDetail(evt, id3);\">C<" ), out );
		assertTrue( out.contains( "y=\"20\" style=\"font-size:6.00pt;\" title=\"Step\" onclick=\"showDetail(evt, id3);\">D<" ), out );
	}
}
