/*
 * A one-method contract for objects that can be asked to dismiss themselves.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui;

public interface Dismissable {

    public void dismiss();
}
