/*
 * Four fixed screen rotations, each with an approximate angle in radians and a landscape code,
 * plus mutable display flags: real landscape, inverted, front camera and scale. Enum constants are
 * single shared instances, so any setter call changes that flag for every holder of the constant.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2;

public enum Orientation {

	ANGLE_0(0, 1),

	/**
	 * ANGLE_90 and ANGLE_270 carry code 0, so isLandscape returns true for them only.
	 */
	ANGLE_90(1.570795f, 0),

	ANGLE_180(3.14159f, 1),

	ANGLE_270(4.712385f, 0);

	private boolean realLandscape = false;
	private boolean inverted =  false;
	private boolean frontCamera = false;
	private float radians;
	private int landscapeCode;
	private float scale = 0.0f;

	//0=landscape;1=portrait
	Orientation(float radians, int landscapeCode) {
		this.radians = radians;
		this.landscapeCode = landscapeCode;
	}

	/**
	 * Any value other than 90, 180 or 270 maps to ANGLE_0, so -90 or 450 both give ANGLE_0.
	 */
	public static Orientation fromDegrees(int degrees){
		switch (degrees){
			case 90:
				return ANGLE_90;
			case 180:
				return ANGLE_180;
			case 270:
				return ANGLE_270;
			case 0:
			default:
				return ANGLE_0;
		}
	}

	public float getRadians(){
		return radians;
	}

	public void setRealLandscape(boolean realLandscape){
		this.realLandscape = realLandscape;
	}

	public boolean isRealLandscape() {
		return this.realLandscape;
	}

	public boolean isLandscape(){
		return landscapeCode == 0;
	}

	public void setInverted( boolean inverted ) {
		this.inverted = inverted;
	}

	public void setFrontCamera( boolean frontCamera ) {
		this.frontCamera = frontCamera;
	}

	public boolean isFrontCamera() {
		return this.frontCamera;
	}

	public void setScale( float scale ) {
		this.scale  = scale;
	}

	public float getScale() {
		return this.scale;
	}

	public boolean isInverted() {
		return this.inverted;
	}

	@Override
	public String toString() {
		return "Orientation:[ "+radians+", Real Landscape:"+realLandscape+", "+
				"Landscape:"+isLandscape()+", Front Camera:"+frontCamera+", Inverted:"+inverted+" ]";
	}
}
