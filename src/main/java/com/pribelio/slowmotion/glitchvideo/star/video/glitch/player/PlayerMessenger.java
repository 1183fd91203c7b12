/*
 * Delivers PlayerListener callbacks on a Handler's thread. Each callback has one prebuilt Message2
 * Runnable; postMessage stamps the current listener and arguments onto that shared object and
 * posts it. Because the object is reused, a message posted twice before it runs uses the latest
 * arguments both times. After release the listener and handler are null, pending messages are
 * removed, and later posts fail with a caught NullPointerException.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.player;

import android.os.Handler;

import java.security.InvalidParameterException;

class PlayerMessenger {

    private static final String tag = "PlayerMessenger";
    private PlayerListener listener;
    private Handler handler;

    PlayerMessenger(Handler handler, PlayerListener listener){
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * Queued messages keep the listener stamped on them when they were posted.
     */
    void setListener(PlayerListener listener){
        this.listener = listener;
    }


    public void release(){
        listener = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    /**
     * Both post methods are synchronized, so two callers cannot interleave writes to one message's
     * fields; the Handler's thread reads them only when the message runs.
     */
    synchronized void postMessage(Message2 message, Object arg1, Object arg2) {
        try {
            message.player = listener;
            message.arg1 = arg1;
            message.arg2 = arg2;
            handler.post(message);
        } catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    synchronized void postMessageDelayed(Message2 message, Object arg1, Object arg2, long delayMillis) {
        try {
            message.player = listener;
            message.arg1 = arg1;
            message.arg2 = arg2;
            handler.postDelayed(message, delayMillis);
        } catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Every message checks player for null, so one posted with no listener set does nothing.
     */
    final Message2 setupMessage = new Message2() {

        @Override
        public void run(){
            if(player!=null)
                player.onPlayerSetUp();
        }

        @Override
        public String toString(){
            return "SetupMessage";
        }
    };

    /**
     * An InvalidParameterException from onPlayerReleased is passed on to the same listener as a
     * decoder error.
     */
    final Message2 releaseMessage = new Message2() {

        @Override
        public void run() {
            try {
                if(player!=null)
                    player.onPlayerReleased();
            } catch (InvalidParameterException e){
                player.onErrorFromDecoder(e.getMessage());
            }
        }

        @Override
        public String toString() {
            return "ReleaseMessage";
        }
    };

    final Message2 eosMessage = new Message2() {

        @Override
        public void run(){
            if(player!=null)
                player.onEosReached();
        }

        @Override
        public String toString(){
            return "EosMessage";
        }
    };

    final Message2 pauseMessage = new Message2() {

        @Override
        public void run(){
            if(player!=null)
                player.onMediaPaused();
        }

        @Override
        public String toString(){
            return "PauseMessage";
        }
    };

    final Message2 seekMessage = new Message2() {

        @Override
        public void run(){
            if(player!=null)
                player.onMediaSeek();
        }

        @Override
        public String toString(){
            return "SeekMessage";
        }
    };

    final Message2 restartMessage = new Message2() {

        @Override
        public void run(){
            if(player!=null)
                player.onPlayerRestart();
        }

        @Override
        public String toString() {
            return "SeekMessage";
        }
    };

    final Message2 cutConflictMessage = new Message2() {

        @Override
        public void run(){
            if(player!=null)
                player.onCutConflict();
        }

        @Override
        public String toString() {
            return "onCutConflictMessage";
        }
    };

    final Message2 blockCutMessage = new Message2() {

        @Override
        public void run(){
            if(player!=null)
                player.blockCutSlider();
        }

        @Override
        public String toString() {
            return "blockCut";
        }
    };

    /**
     * arg1 must be a Boolean; null would throw on unboxing inside run.
     */
    final Message2 bufferingMessage = new Message2() {

        @Override
        public void run() {
            if(player!=null)
                player.onBufferingStateChanged((boolean)arg1);
        }

        @Override
        public String toString()
        {
            return "BufferingStateMessage";
        }
    };

    /**
     * arg1 is passed on as the error text and must be a String or null.
     */
    final Message2 errorMessage = new Message2() {

        @Override
        public void run() {
            if(player!=null)
                player.onErrorFromDecoder(
                        (String) arg1
                );
        }

        @Override
        public String toString(){
            return "ErrorMessage";
        }
    };

    /**
     * arg1 and arg2 must be Integers and are passed as the first two arguments; the third is
     * always 0.
     */
    final Message2 resolutionMessage = new Message2() {

        @Override
        public void run(){
            if(player!=null)
                player.onVideoResolutionChanged(
                        (int)arg1,
                        (int)arg2,
                        0);
        }

        @Override
        public String toString(){
            return "ResolutionChangeMessage";
        }
    };

    /**
     * The fields are filled by the post methods just before posting; the private constructor
     * limits subclasses to PlayerMessenger's own messages.
     */
    abstract static class Message2 implements Runnable {
        PlayerListener player;
        Object arg1;
        Object arg2;

        private Message2() {}
    }
}
