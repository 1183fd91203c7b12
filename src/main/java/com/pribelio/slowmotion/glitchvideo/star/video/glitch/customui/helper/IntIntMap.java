/*
 * Maps int keys to int values, returning -1 for absent keys.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.helper;

import java.util.HashMap;

public class IntIntMap {

    private HashMap<Integer, Integer> map = new HashMap<>();

    public void put(int key, int value) {
        map.put(key, value);
    }

    /**
     * A stored -1 looks the same as a missing key.
     */
    public int get(int key) {
        if (!map.containsKey(key)) {
            return -1;
        }
        return map.get(key);
    }
}
