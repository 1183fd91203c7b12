package video.app;

/**
 * Stand-in for the closed `video.app` ad SDK's settings switch (not served by the registry).
 */
public class PrefsHelper {
    public static boolean enabled = false;
}
