package video.app;

/**
 * Stand-in for the closed `video.app` ad SDK's build flags (not served by the registry).
 */
public class AppFlags {
    public static boolean fallThrough = false;
}
