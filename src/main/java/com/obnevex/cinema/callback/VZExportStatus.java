/*
 * Export result codes: zero or positive for success, cancellation or invalid input, and negative
 * values for the different kinds of failure.
 */
package com.obnevex.cinema.callback;

public interface VZExportStatus {

    int SUCCESS = 0;
    int CANCELED = 1;
    int INVALID = 2;

    int ERROR_UNKNOWN = -1;
    int ERROR_AUDIO = -2;
    int ERROR_VIDEO = -3;
    int ERROR_INVALID_MEDIA = -4;

}
