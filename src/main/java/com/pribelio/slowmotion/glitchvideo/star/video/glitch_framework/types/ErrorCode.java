package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types;

/**
 * Error codes.
 */
public enum ErrorCode {
    ///Execution was successful
    VZNoError,
    ///The operation has been cancelled.
    VZCancelledOperation,
    ///Input data is represented in a currently unsupported file format.
	VZUnsupportedFileError,
    ///The cause for this error is unknown.
	VZUnknownError
}
