/*
 * Reads a steps file into a map from step name to its split fields and answers every IProcessInfo
 * query from that map. It prints the process SVG, or the instance SVG when a non-zero instance id
 * is given. Lines with fewer than four fields are skipped. A step name absent from the file makes
 * each lookup fail with a NullPointerException. The state field serves both as the step's state
 * and as its execution state in every instance.
 */
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.obrinix.graph.parser.IProcessInfo;
import org.obrinix.graph.parser.StepInfo;
import org.obrinix.graph.parser.SubProcessInfo;
import org.obrinix.graph.parser.SvgParser;

//Example host: stands in for the workflow engine that hands the process info in.
//Arguments: an SVG file, a steps file and an optional process instance id.
//Steps file, one line a step: name;stepId;state;isStartStep[;subProcessId;subProcessName]
public class ProcessSvg
{
	public static void main( String[] args ) throws Exception
	{
		Map<String, String[]> steps = new HashMap<String, String[]>();
		for( String line : Files.readAllLines( Path.of( args[1] ) ) )
		{
			// split drops trailing empty fields, so a line ending in ';' may still have fewer than
			// six fields and then has no subprocess.
			String[] fields = line.split( ";" );
			if( fields.length >= 4 )
				steps.put( fields[0], fields );
		}
		IProcessInfo processInfo = new IProcessInfo()
		{
			public StepInfo getStepInfo( String stepName )
			{
				String[] f = steps.get( stepName );
				// f[1] is the step id and f[0] the name; the third StepInfo argument is always
				// null here.
				return new StepInfo( f[1], f[0], null, Integer.parseInt( f[2] ), Boolean.parseBoolean( f[3] ) );
			}

			public SubProcessInfo getSubProcessInfo( String stepName )
			{
				String[] f = steps.get( stepName );
				return f.length >= 6 ? new SubProcessInfo( Long.parseLong( f[4] ), f[5] ) : null;
			}

			public int getExecutionStateInstanceService( String stepName, long processInstanceId )
			{
				return Integer.parseInt( steps.get( stepName )[2] );
			}
		};
		String svg = Files.readString( Path.of( args[0] ) );
		// Without a third argument, or with 0, the process view is printed.
		long instanceId = args.length > 2 ? Long.parseLong( args[2] ) : 0;
		if( instanceId == 0 )
			System.out.println( new SvgParser( 1, svg, processInfo ).createProcessSvgString() );
		else
			System.out.println( new SvgParser( 1, instanceId, svg, processInfo ).createProcessInstanceSvgString() );
	}
}
