package com.amazonaws.mobileconnectors.s3.transferutility;

/**
 * Stand-in for the AWS S3 TransferUtility's transfer state (aws-android-sdk-s3 is not served). The
 * app only names the type in its transfer listener; no transfer runs here.
 */
public enum TransferState {
}
