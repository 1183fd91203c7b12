/*
 * Stores one effect's name, start and end time, intensity, order and enabled flag as plain fields;
 * a new effect starts disabled, and the other fields stay zero or null until set.
 */
package com.pribelio.timeline;

public class ClipEffect{
	
	private String name;
	private int startTime;
	private int endTime;
	private boolean enabled;
	private int intensity;
	private int order;
	
	public ClipEffect(){
		enabled = false;
	}
	public void setName(String name) {
		this.name = name;
	}

	public void setEnabled(boolean b) {
		this.enabled = b;
	}

	public void setStartTime(int time) {
		this.startTime = time;
	}
	
	public void setIntensity( int value )
	{
		this.intensity = value;
	}
	
	
	public int getIntensity( ){
		return intensity;
	}
	
	public int getOrder( ){
		return order;
	}	
	
	public void setEndTime( int time )
	{
		this.endTime = time;
	}
	public int getEndTime( ){
		return endTime;
	}	
	public boolean getEnabled( ){
		return enabled;
	}
	public void setOrder( int order ){
		this.order = order;
	}
	public String getName(){
		return name;
	}
	public int getStartTime(){
		return startTime;
	}
}
