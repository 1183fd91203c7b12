/*
 * Wraps a native shader provider. The static block loads the native library when the class is
 * first initialized, and initialize() runs the native setup. Four lookup methods turn a filter id
 * or an event id into a numeric shader index, then fetch that shader's source text from native
 * code. Full and compact shaders use separate index spaces, chosen by the boolean passed to
 * getShaderNative, so the same id maps to different numbers in each pair of tables. Every public
 * method is synchronized on the instance, so lookups on one ShaderSource never overlap
 * initialize() or each other.
 */
package com.obnevex.multimedia.glrenderer;

public class ShaderSource {
    private static final String TAG = "ShaderSource";

    static {
        try {
            System.loadLibrary("shaderProvider");
        } catch (Exception e) {
            e.printStackTrace();
            throw  e;
        }
    }

    /**
     * Delegates to the native initNative; the setup it performs is done on the native side.
     */
    public synchronized void initialize() {
        initNative();
    }

    // Maps a filter id to the index of its full shader in the native provider
    public synchronized String getShader(int filterId) {
        // Ids 0 and 2–14 map to themselves, 18–29 shift down by three (18→15 through 29→26), and
        // 30–34 jump to 46, 48, 50, 51 and 52. For example, filterId 20 gives shaderId 17 and
        // filterId 32 gives 50.
        int shaderId;

        switch (filterId) {
            case 0:
                shaderId = 0;
                break;

            case 2:
                shaderId = 2;
                break;

            case 3:
                shaderId = 3;
                break;

            case 4:
                shaderId = 4;
                break;

            case 5:
                shaderId = 5;
                break;

            case 6:
                shaderId = 6;
                break;

            case 7:
                shaderId = 7;
                break;

            case 8:
                shaderId = 8;
                break;

            case 9:
                shaderId = 9;
                break;

            case 10:
                shaderId = 10;
                break;

            case 11:
                shaderId = 11;
                break;

            case 12:
                shaderId = 12;
                break;

            case 13:
                shaderId = 13;
                break;

            case 14:
                shaderId = 14;
                break;

            case 18:
                shaderId = 15;
                break;

            case 19:
                shaderId = 16;
                break;

            case 20:
                shaderId = 17;
                break;

            case 21:
                shaderId = 18;
                break;

            case 22:
                shaderId = 19;
                break;

            case 23:
                shaderId = 20;
                break;

            case 24:
                shaderId = 21;
                break;

            case 25:
                shaderId = 22;
                break;

            case 26:
                shaderId = 23;
                break;

            case 27:
                shaderId = 24;
                break;

            case 28:
                shaderId = 25;
                break;

            case 29:
                shaderId = 26;
                break;

            case 30:
                shaderId = 46;
                break;

            case 31:
                shaderId = 48;
                break;

            case 32:
                shaderId = 50;
                break;

            case 33:
                shaderId = 51;
                break;

            case 34:
                shaderId = 52;
                break;

            // Any unlisted id, such as 1, 15–17, 35 or a negative value, falls back to index 1;
            // this default differs from the other three tables, which use 0.
            default:
                shaderId = 1;
        }

        // false selects the full-shader index space, so the result must not be compared with
        // indices from getCompactShader.
        return getShaderNative(shaderId, false);
    }

    // Maps an event id to the index of its full shader in the native provider
    public synchronized String getShaderForEvent(int evId) {
        // The table has two id ranges, 401–411 and 500–522, and several pairs share a shader: 401
        // and 501 both give 28, 402, 502 and 521 give 29, 403 and 504 give 30, and 411 and 522
        // give 53.
        int shaderId ;
        switch (evId) {

            case 401:
                shaderId = 28;
                break;

            case 402:
                shaderId = 29;
                break;

            case 403:
                shaderId = 30;
                break;

            case 404:
                shaderId = 32;
                break;

            case 405:
                shaderId = 34;
                break;

            case 406:
                shaderId = 35;
                break;

            case 407:
                shaderId = 44;
                break;

            case 408:
                shaderId = 45;
                break;

            case 409:
                shaderId = 47;
                break;

            case 410:
                shaderId = 49;
                break;

            case 411:
                shaderId = 53;
                break;

            case 500:
                shaderId = 27;
                break;

            case 501:
                shaderId = 28;
                break;

            case 502:
            case 521:
                shaderId = 29;
                break;

            case 503:
                shaderId = 31;
                break;

            case 504:
                shaderId = 30;
                break;

            case 505:
                shaderId = 32;
                break;

            case 506:
                shaderId = 33;
                break;

            case 507:
                shaderId = 34;
                break;

            case 508:
                shaderId = 35;
                break;

            case 509:
                shaderId = 36;
                break;

            case 510:
                shaderId = 37;
                break;

            case 511:
                shaderId = 38;
                break;

            case 512:
                shaderId = 39;
                break;

            case 513:
                shaderId = 40;
                break;

            // In this table 514 and 515 take indices in swapped order (514→42, 515→41).
            case 514:
                shaderId = 42;
                break;

            case 515:
                shaderId = 41;
                break;

            case 516:
                shaderId = 43;
                break;

            case 517:
                shaderId = 44;
                break;

            case 518:
                shaderId = 45;
                break;

            case 519:
                shaderId = 47;
                break;

            case 520:
                shaderId = 49;
                break;

            case 522:
                shaderId = 53;
                break;

            // Unlisted events, including 412 and 499, fall back to index 0.
            default:
                shaderId = 0;
        }
        return getShaderNative(shaderId, false);
    }

    // Maps a filter id to the index of its compact shader in the native provider
    public synchronized String getCompactShader(int filterId) {
        // Filters 4 and 6 share compact index 1. Ids 9–14 take 2–7, 18 and 19 take 8 and 9, 24
        // takes 10, 26–29 take 11–14, and 30, 31, 33 and 34 take 33, 35, 37 and 38.
        int shaderId;
        switch (filterId) {
            case 4:
            case 6:
                shaderId = 1;
                break;

            case 9:
                shaderId = 2;
                break;

            case 10:
                shaderId = 3;
                break;

            case 11:
                shaderId = 4;
                break;

            case 12:
                shaderId = 5;
                break;

            case 13:
                shaderId = 6;
                break;

            case 14:
                shaderId = 7;
                break;

            case 18:
                shaderId = 8;
                break;

            case 19:
                shaderId = 9;
                break;

            case 24:
                shaderId = 10;
                break;

            case 26:
                shaderId = 11;
                break;

            case 27:
                shaderId = 12;
                break;

            case 28:
                shaderId = 13;
                break;

            case 29:
                shaderId = 14;
                break;

            case 30:
                shaderId = 33;
                break;

            case 31:
                shaderId = 35;
                break;

            case 33:
                shaderId = 37;
                break;

            case 34:
                shaderId = 38;
                break;

            // Filters with no compact variant, such as 2, 3, 5, 20–23, 25 or 32, all get compact
            // index 0.
            default:
                shaderId = 0;
        }
        return getShaderNative(shaderId, true);
    }

    // Maps an event id to the index of its compact shader in the native provider
    public synchronized String getCompactShaderForEvent(int evId) {
        // The compact table pairs events the same way as getShaderForEvent. For most events the
        // index is 13 below the full one: event 503 gives 31 full and 18 compact. The exceptions
        // are 514 and 522, which are 14 lower, and 515, which is 12 lower.
        int shaderId;
        switch (evId) {
            case 401:
                shaderId = 15;
                break;

            case 402:
                shaderId = 16;
                break;

            case 403:
                shaderId = 17;
                break;

            case 404:
                shaderId = 19;
                break;

            case 405:
                shaderId = 21;
                break;

            case 406:
                shaderId = 22;
                break;

            case 407:
                shaderId = 31;
                break;

            case 408:
                shaderId = 32;
                break;

            case 409:
                shaderId = 34;
                break;

            case 410:
                shaderId = 36;
                break;

            case 411:
                shaderId = 39;
                break;

            case 501:
                shaderId = 15;
                break;

            case 502:
            case 521:
                shaderId = 16;
                break;

            case 503:
                shaderId = 18;
                break;

            case 504:
                shaderId = 17;
                break;

            case 505:
                shaderId = 19;
                break;

            case 506:
                shaderId = 20;
                break;

            case 507:
                shaderId = 21;
                break;

            case 508:
                shaderId = 22;
                break;

            case 509:
                shaderId = 23;
                break;

            case 510:
                shaderId = 24;
                break;

            case 511:
                shaderId = 25;
                break;

            case 512:
                shaderId = 26;
                break;

            case 513:
                shaderId = 27;
                break;

            case 514:
                shaderId = 28;
                break;

            case 515:
                shaderId = 29;
                break;

            case 516:
                shaderId = 30;
                break;

            case 517:
                shaderId = 31;
                break;

            case 518:
                shaderId = 32;
                break;

            case 519:
                shaderId = 34;
                break;

            case 520:
                shaderId = 36;
                break;

            case 522:
                shaderId = 39;
                break;

            // Event 500 has no compact entry, so it lands here with index 0, whereas the full
            // table gives it 27.
            default:
                shaderId = 0;
        }

        // true selects the compact index space in the native provider.
        return getShaderNative(shaderId, true);
    }

    private native void initNative();
    /**
     * isCompact chooses which index space id is read from; an index is only meaningful within the
     * space it was chosen for.
     */
    private native String getShaderNative(int id, boolean isCompact);
}
