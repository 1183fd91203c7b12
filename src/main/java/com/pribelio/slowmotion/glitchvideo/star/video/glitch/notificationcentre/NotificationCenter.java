/*
 * A process-wide publish/subscribe hub that calls observer methods by reflection, keyed by string
 * names. Registration always ends up on the main thread. Registering the same observer and method
 * again raises a count in its NotificationModel instead of adding a duplicate entry.
 * postNotification wraps the name and an optional value in a map and calls update on the caller's
 * thread, while the OnMainThread variants first post that work to the main looper. update takes
 * the key's list under the lock and invokes the observers outside it.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.notificationcentre;

import android.os.Handler;
import android.os.Looper;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotificationCenter {
    int counter = 0;
    private static NotificationCenter mInstance;
    private HashMap<String, CopyOnWriteArrayList<NotificationModel>> observers;

    protected NotificationCenter() {
    }

    /**
     * Lazily creates the single instance on the first call.
     */
    public static NotificationCenter getInstance() {
        if (mInstance == null) {
            mInstance = new NotificationCenter();
        }
        return mInstance;
    }

    /**
     * Off the main thread, registration is only posted, so notifications sent before that runnable
     * runs do not reach this observer.
     */
    public void addObserverForKey(String name, final Object observr, final String methodName) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            registerObserver(name, observr, methodName);
        } else {
            Handler uiHandler = new Handler(AADazzleApplication.getAppContext().getMainLooper());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    registerObserver(name, observr, methodName);
                }
            });
        }
    }

    /**
     * Creates the map on the first registration and a CopyOnWriteArrayList the first time each key
     * is seen. Iterating that list type in update is therefore unaffected by concurrent adds or
     * removes.
     */
    private synchronized void registerObserver(String name, Object observr, String methodName) {
        if (observers == null) {
            observers = new HashMap<String, CopyOnWriteArrayList<NotificationModel>>();
        }

        CopyOnWriteArrayList<NotificationModel> list = observers.get(name);
        if (list == null) {
            list = new CopyOnWriteArrayList<NotificationModel>();
            observers.put(name, list);
        }

        if (list != null) {
            boolean isExist = false;
            NotificationModel newModel = null;
            for (NotificationModel model : list) {
                // Matching is by observer identity plus method name. A hit only increments that
                // model's reference count.
                if (model.hasSameObserver(observr, methodName)) {
                    isExist = true;
                    newModel = model;
                    break;
                }
            }
            if (isExist) {
                newModel.addReference();

            } else {
                list.add(new NotificationModel(observr, methodName));
            }
        }
    }

    /**
     * Matches by observer identity alone (the method name passed is null). Each of this observer's
     * models under the key, whatever its method, loses one reference. A model registered twice has
     * count 2 and disappears only on the second removal.
     */
    public synchronized void removeObserverForKey(String name, Object observr) {
        if (observers == null) {
            return;
        }
        CopyOnWriteArrayList<NotificationModel> list = observers.get(name);
        if (list != null) {
            boolean isExist = false;
            ArrayList<NotificationModel> observerList = new ArrayList<NotificationModel>();
            for (NotificationModel model : list) {
                if (model.hasSameObserver(observr, null)) {
                    isExist = true;
                    observerList.add(model);
                }
            }
            if (isExist) {
                for (NotificationModel observer : observerList) {
                    observer.removeReference();
                    if (observer.isNoReference()) {
                        list.remove(observer);
                        // Removing and re-putting the same list leaves the key mapped to it, even
                        // when the list is now empty.
                        observers.remove(name);
                        observers.put(name, list);
                    }

                }
            }
        }
    }

    /**
     * The argument must be the map built by postData. Any other type fails the cast with
     * ClassCastException.
     */
    public void update(Object o) {
        HashMap<String, Object> tempObj = (HashMap<String, Object>) o;
        String notificationName = (String) tempObj.get("Notication Name");

        CopyOnWriteArrayList<NotificationModel> list;
        synchronized (this) {
            if (observers == null) {
                return;
            }
            list = observers.get(notificationName);
        }

        if (list == null) {
            return;
        }
        // With a value, the observer's one-Object-parameter method is called; without one, its
        // no-argument method is called. Exceptions are caught per observer, so one failing
        // observer does not stop the rest.
        for (NotificationModel model : list) {
            try {
                Object data = tempObj.get("Notication Value");
                if (data != null) {
                    model.notifyWithObject(data);
                } else {
                    model.notifyWithObject();
                }
            } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException |
                    InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Observers run synchronously on the calling thread.
     */
    public void postNotification(String name, Object data) {
        postData(name, data);
    }

    public void postNotification(String name) {
        postData(name, null);
    }

    /**
     * Posts to the main looper and returns at once; observers run later on the main thread.
     */
    public void postNotificationOnMainThread(final String name, final Object data) {
        Handler uiHandler = new Handler(AADazzleApplication.getAppContext().getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                postData(name, data);
            }
        });
    }

    public void postNotificationOnMainThread(final String name) {
        Handler uiHandler = new Handler(AADazzleApplication.getAppContext().getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                postData(name, null);
            }
        });
    }

    private void postData(String name, Object data) {
        HashMap<String, Object> tempObj = new HashMap<String, Object>();
        tempObj.put("Notication Name", name);
        // A null value is not stored, so posting null is delivered like postNotification(name),
        // through the no-argument method.
        if (data != null)
            tempObj.put("Notication Value", data);
        update(tempObj);
    }
}
