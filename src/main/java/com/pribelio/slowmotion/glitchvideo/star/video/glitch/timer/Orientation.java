/*
 * Four rotation constants, each with an angle in radians (multiples of about π/2) and a landscape
 * flag, plus mutable camera and display flags. Enum constants are single shared objects, so these
 * flags persist across every user of the enum until they are set again. RenderPipeline clears them
 * on all four constants when it is built.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer;

public enum  Orientation {
    /**
     * The landscape flag is 1 for 0 and 180 degrees and 0 for 90 and 270 degrees.
     */
    ANGLE_0(0,+1),
    ANGLE_90(+1.570795f,0),
    ANGLE_180(+3.141590f,+1),
    ANGLE_270(+4.712385f,0);
    private float angle;
    private int landscapeFlag;
    private boolean realLandscape = false;
    private boolean inverted = false;
    private boolean frontCamera = false;
    private boolean reversed = false;
    private float rotationDelta = 0f;

    Orientation(float degree, int landscapeFlag) {
        this.angle = degree;
        this.landscapeFlag = landscapeFlag;
    }

    /**
     * Any value other than 0, 90, 180 or 270 falls back to ANGLE_0; for example, 45 gives ANGLE_0.
     */
    public static Orientation fromDegrees(int degree) {
        switch (degree) {
            case 0:
                return ANGLE_0;
            case 90:
                return ANGLE_90;
            case 180:
                return ANGLE_180;
            case 270:
                return ANGLE_270;
            default:
                return ANGLE_0;
        }
    }

    public float getAngle() {
        return angle;
    }

    public void setRealLandscape(boolean realLandscape) {
        this.realLandscape = realLandscape;
    }

    public boolean isRealLandscape() {
        return realLandscape;
    }

    /**
     * Requires both realLandscape and a nonzero flag, so ANGLE_90 and ANGLE_270 never report
     * landscape.
     */
    public boolean isLandscape() {
        return (realLandscape && landscapeFlag != 0);
    }

    /**
     * Depends only on the fixed flag and ignores realLandscape.
     */
    public boolean isPortrait() {
        return (landscapeFlag == 0);
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void setRotationDelta(float rotationDelta) {
        this.rotationDelta = rotationDelta;
    }

    public float getRotationDelta() {
        return rotationDelta;
    }

    public boolean isInverted() {
        return inverted;
    }

    public boolean isReversed() {
        return reversed;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    @Override
    public String toString() {
        return "Orientation:[ "+ angle+", Real Landscape:"+realLandscape+", Landscape:"+isPortrait()+", Front Camera:"+frontCamera+", Inverted:"+inverted+" ]";
    }
}
