package video.app;

/**
 * Stand-in for the closed `video.app` ad SDK's start-up listener (not served by the registry).
 * The stand-in App.init reports through it that no remote config came.
 */
public interface RequestListener {
    void onUpdate(boolean update);

    void onFinish(int code, String message);
}
