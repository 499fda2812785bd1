package org.obrinix.graph.parser;

//Process information handed in by the workflow engine that knows the process's steps
public interface IProcessInfo
{
	//returns the step information of the named step
	public StepInfo getStepInfo( String stepName );

	//returns the subprocess of the named step, or null when the step is no subprocess
	public SubProcessInfo getSubProcessInfo( String stepName );

	//returns the execution state of the named step in the given process instance
	public int getExecutionStateInstanceService( String stepName, long processInstanceId );
}
