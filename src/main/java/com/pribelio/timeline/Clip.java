/*
 * Holds one timeline clip's label, path, duration, index, layer and effect list. Constructing a
 * clip flips the shared static toggled flag whenever TimelineState.mergeCount is non-zero, and
 * TimelineState.mergeFrom reads that flag to decide whether to stop after its first clip
 * comparison.
 */
package com.pribelio.timeline;

import java.util.ArrayList;

public class Clip{

	public static boolean toggled;
	private String label;
	private int duration;
	private int index;
	private String path;
	private int layer=0; 
	/**
	 * Null until setEffects is called; getEffects returns the stored list itself.
	 */
	private ArrayList<ClipEffect> effects=null;
	public Clip(){
		boolean	flag=toggled;
		if(TimelineState.mergeCount!=0){
			toggled=!flag;
		}
	}
	public void setEffects(ArrayList<ClipEffect> effects) {
		this.effects = effects;
	}
	public void setLabel( String label ) {
		this.label = label;
	}	
	public void setPath( String path ) {
		this.path = path;
	}	
	public void setDuration( int duration )
	{
		this.duration = duration;
	}
	public void setIndex( int index )
	{
		this.index = index;
	}	
	public void setLayer( int layer )
	{
		this.layer = layer;
	}	
	
	public String getLabel(){ return label; }
	public String getPath(){ return path; }
	public Integer getIndex( ){ return index; }
	public ArrayList<ClipEffect> getEffects(){ return effects; }	
	public int getDuration( ){ return duration; }
	public int getLayer() {
		return layer;
	}
}
