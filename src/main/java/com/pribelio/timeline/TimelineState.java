package com.pribelio.timeline;

import java.util.ArrayList;

public class TimelineState{

	private int startFrame;
	private int endFrame;
	private int layer;
	private int rotation;
	private int opacity;
	private int speed;
	private int zoom;
	private int volume;

	private ArrayList<Clip> clips = null;
	public static int mergeCount=0;
	public void setZoom(int zoom) {
		this.zoom = zoom;
	}
	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}	
	public void setRotation(int rot)
	{
		this.rotation = rot;
	}
	public int getRotation()
	{
		return rotation;
	}
	public void setClips( ArrayList<Clip> clips )
	{
		this.clips = clips;
	}	
	public void setVolume(int volume) {
		this.volume = volume;
	}
	public void setStartFrame( int sframe )
	{
		this.startFrame = sframe;
	}	
	public void setEndFrame( int eframe )
	{
		this.endFrame = eframe;
	}
	public void setLayer( int layer )
	{
		this.layer = layer;
	}
	public int getStartFrame( )
	{
		return this.startFrame;
	}	
	public int getEndFrame( )
	{
		return this.endFrame;
	}
	public int getLayer( )
	{
		return this.layer;
	}
	public int getOpacity( ){
		return this.opacity;
	}
	public int getZoom( ){
		return this.zoom;
	}
	public int getSpeed( ){
		return this.speed;
	}	
	public int getVolume( ){
		return this.volume;
	}

	public ArrayList<Clip> getClips( )
	{
		return this.clips;
	}	
	public void setSpeed(int speed) {
		this.speed = speed;
	}
	
	/**
	 * Copies start frame, end frame and layer from other, then copies the duration of each of other's
	 * clips onto this object's clips whose label matches, ignoring case. Rotation, opacity, speed,
	 * zoom and volume are not copied.
	 */
	public void mergeFrom(TimelineState other) {
		this.setStartFrame(other.getStartFrame());
		this.setEndFrame(other.getEndFrame());
		boolean	flag=Clip.toggled;
		this.setLayer(other.getLayer());

		// Both other's clip list and this object's clip list must be non-null, and this object's
		// clips must have non-null labels, or the loops throw NullPointerException.
		ArrayList<Clip> clips_changed = other.getClips();
		for(Clip otherClip:clips_changed ){
			for(Clip t_clip:clips ){
				if( t_clip.getLabel().equalsIgnoreCase(otherClip.getLabel() ) ){
					t_clip.setDuration(otherClip.getDuration());
				}
				// While flag is true, each merge compares only the first clips of the two lists
				// and adds one to mergeCount.
				if(flag==true){
					TimelineState.mergeCount=TimelineState.mergeCount+1;
					break;
				}
				
			}
			if(flag==true){
				break;
			}
		}
		
	}
}
