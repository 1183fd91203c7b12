/*
 * Holds one subscription: an observer object, the name of the method to call on it, and a
 * reference count. NotificationCenter raises or lowers that count on repeated registration or
 * removal and drops the model once isNoReference reports zero. Each delivery looks the method up
 * again by name.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.notificationcentre;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;

public class NotificationModel {

    private Object observer;
    private String methodName;
    /**
     * Starts at 1 for a newly created subscription.
     */
    private int retainCount;

    public NotificationModel(Object obj, String methodName) {
        observer = obj;
        this.methodName = methodName;
        retainCount = 1;
    }

    public NotificationModel() {
    }

    public void removeReference() {
        retainCount--;
    }

    public void addReference() {
        retainCount++;
    }

    public boolean isNoReference() {
        if (retainCount == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null method name matches any subscription of the same object. Objects are compared by
     * identity, not equals.
     */
    public boolean hasSameObserver(Object obj, String methodName) {
        if (methodName != null) {
            return observer == obj && methodName.equals(this.methodName);
        }
        return observer == obj;
    }

    public void notifyWithObject(Object object) throws IllegalAccessException, InvocationTargetException {
        try {
            // getMethod finds only public methods, inherited ones included, whose single parameter
            // is declared as Object; a method taking a narrower type is not found. A missing
            // method is logged rather than thrown.
            observer.getClass().getMethod(methodName, new Class[]{Object.class}).invoke(observer, object);
        } catch (NoSuchMethodException e) {
            Log.e("NotificationModel", "notifyWithObject: " + observer.getClass().getName() + "." + methodName, e);
        }
    }

    public void notifyWithObject() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Unlike the one-argument form, a missing method here propagates NoSuchMethodException to
        // the caller.
        observer.getClass().getMethod(methodName).invoke(observer);
    }

}
