/*
 * Value holder for the id and name of a step's subprocess, set once in the constructor and never
 * changed. IProcessInfo.getSubProcessInfo returns it, or null.
 */
package org.obrinix.graph.parser;

//Represents the subprocess started by a step
public class SubProcessInfo
{

	//Process id of the subprocess
	private long id;
	
	//Name of the subprocess
	private String name;
	
	//constructor
	public SubProcessInfo( long id, String name )
	{
		this.id = id;
		this.name = name;
	}
	
	//returns the subprocess id
	public long getId()
	{
		return this.id;
	}
	
	//returns the subprocess name
	public String getName()
	{
		return this.name;
	}
}
