package video.app;

/**
 * Stand-in for the closed `video.app` ad SDK's ad listener (not served by the registry). The
 * stand-in AdConfig only ever calls onError: no ad loads here.
 */
public interface AdsListener {
    void a(String key);

    void onLoaded(String key);

    void onError(String key, String message);

    void onDismissed(String key);
}
