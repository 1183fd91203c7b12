package com.amazonaws.mobileconnectors.s3.transferutility;

/**
 * Stand-in for the AWS S3 TransferUtility's transfer listener (aws-android-sdk-s3 is not served),
 * the type that the uploader's transfer callbacks implement.
 */
public interface TransferListener {
    void onStateChanged(int id, TransferState state);

    void onProgressChanged(int id, long bytesCurrent, long bytesTotal);

    void onError(int id, Exception ex);
}
