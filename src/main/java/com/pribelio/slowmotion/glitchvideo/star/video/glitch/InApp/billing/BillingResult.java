/*
 * Pairs a billing response code with a message; only code 0 counts as success.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.billing;

public class BillingResult {

	int code;
	String message;

	public BillingResult(int code, String message) {
		this.code = code;
		// Null or blank text uses only the code's standard text; any other text gets that standard
		// text appended in parentheses.
		if (message == null || message.trim().length() == 0) {
			this.message = BillingHelper.getResponseMessage(code);
		} else {
			this.message = message + " (response: " + BillingHelper.getResponseMessage(code) + ")";
		}
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return code == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + getMessage();
	}
}
