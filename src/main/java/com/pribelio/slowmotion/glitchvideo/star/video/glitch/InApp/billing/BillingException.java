package com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.billing;

/**
 * Represents an error from a in-app billing process and also includes a BillingResult
 * describing the error. 
 *
 */
public class BillingException extends Exception{
    BillingResult result;

    public BillingException(BillingResult r){
        this(r,null);
    }

    public BillingException(int response,String message){
        this(new BillingResult(response,message));
    }

    /**
     * The exception message is taken from the result, so it includes the response text.
     */
    public BillingException(BillingResult r,Exception cause){
        super(r.getMessage(),cause);
        result = r;
    }

    public BillingException(int response,String message,Exception cause){
        this(new BillingResult(response,message),cause);
    }

    public BillingResult getResult(){
        return result;
    }
}
