package org.obrinix.graph.parser;

//Represents step information (for a single version)
public class StepInfo
{

	//Name of step
	private String stepName;
	
	//Name of step without GUID removed
	private String originalStepName;
	
	//An unique id for the step (used in JavaScript)
	private String stepID;
	
	//state of the step (executionstate!), just for instance mode
	private int stepState;
	
	//testing, if this step is the start step
	private boolean isStartStep;
	
	//constructor
	public StepInfo(String stepID, String stepName, String originalStepName, int stepState, boolean isStartStep )
	{
		this.stepID = stepID;
		this.stepName = stepName;
		// A null or empty original name falls back to stepName, so the original name is set
		// whenever stepName is. The setter below skips this fallback and stores whatever it is
		// given.
		if( originalStepName != null && !originalStepName.equalsIgnoreCase("") )
			this.originalStepName = originalStepName;
		else
			this.originalStepName = this.stepName; 
		this.stepState = stepState;
		this.isStartStep = isStartStep;
	}
	
	//returns the step name
	public String getStepName()
	{
		return this.stepName;
	}
	
	//sets the step name
	public void setStepName( String stepName )
	{
		this.stepName = stepName;
	}
	
	//returns the step id
	public String getStepID()
	{
		return this.stepID;
	}
	
	//sets the step id
	public void setStepID( String stepID )
	{
		this.stepID = stepID;
	}
	
	//returns the step state
	public int getStepState()
	{
		return this.stepState;
	}
	
	//sets the step state
	public void setStepState( int stepState )
	{
		// SvgParser reads state 1 on a start step to mark that step in process mode.
		this.stepState = stepState;
	}
	
	//returns if this step is the start step
	public boolean isStartStep()
	{
		return this.isStartStep;
	}
	
	//sets if this step is the start step
	public void setStartStep( boolean isStartStep )
	{
		this.isStartStep = isStartStep;
	}

	//returns the original step name
	public String getOriginalStepName()
	{
		return originalStepName;
	}

	//sets the original step name
	public void setOriginalStepName(String originalStepName)
	{
		this.originalStepName = originalStepName;
	}
}
