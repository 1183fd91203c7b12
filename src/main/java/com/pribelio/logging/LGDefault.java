package com.pribelio.logging;

/**
 * The shared debug-logging switch.
 */
public class LGDefault {
    public static boolean DBG = false;
}
