/*
 * Delivers player events to a PlayerListener on a Handler's thread. post and postDelayed copy the
 * current listener and up to two arguments into one of the prebuilt Message2 runnables and queue
 * it. The run method of that runnable then calls the matching listener method with the copied
 * values. Each message kind is one shared object, so a second post before the first runs
 * overwrites the arguments that both runs will see. release drops the listener, removes queued
 * messages and nulls the handler; later posts only print a NullPointerException.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.encoder;

import android.os.Handler;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.PlayerListener;

import java.security.InvalidParameterException;

class MessageDispatcher {
    private static final String TAG = "MessageDispatcher";
    private Handler handler;
    private PlayerListener listener;

    MessageDispatcher(Handler handler, PlayerListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * Affects only later posts; messages already queued keep the listener copied when they were
     * posted.
     */
    void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void release() {
        listener = null;
        // A null token removes every pending callback and message on this handler, so nothing
        // queued is delivered after release.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    /**
     * Synchronized so two threads cannot mix their listener and argument writes into one message
     * before it is queued.
     */
    synchronized void post(Message2 message, Object arg1, Object arg2) {
        try {
            message.listener = this.listener;
            message.arg1 = arg1;
            message.arg2 = arg2;
            handler.post(message);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    synchronized void postDelayed(Message2 message, Object arg1, Object arg2, long delay) {
        try {
            message.listener = this.listener;
            message.arg1 = arg1;
            message.arg2 = arg2;
            handler.postDelayed(message, delay);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inside each run, listener, arg1 and arg2 resolve to the inherited Message2 fields filled by
     * post, not to the dispatcher's own listener.
     */
    final Message2 setupMessage = new Message2() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onPlayerSetUp();
            }
        }

        @Override
        public String toString() {
            return "SetupMessage";
        }
    };

    /**
     * InvalidParameterException from onPlayerReleased is turned into onErrorFromDecoder with its
     * message; other exceptions reach the handler thread.
     */
    final Message2 releaseMessage = new Message2() {
        @Override
        public void run() {
            if (listener != null) {
                try {
                    listener.onPlayerReleased();
                } catch (InvalidParameterException ie) {
                    listener.onErrorFromDecoder(ie.getMessage());
                }
            }
        }

        @Override
        public String toString() {
            return "ReleaseMessage";
        }
    };

    /**
     * This message and pauseMessage catch and print listener exceptions; the others let them reach
     * the handler thread.
     */
    final Message2 eosMessage = new Message2() {
        @Override
        public void run() {
            try {
                if (listener != null) {
                    listener.onEosReached();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String toString() {
            return "EosMessage";
        }
    };

    final Message2 pauseMessage = new Message2() {
        @Override
        public void run() {
            try {
                if (listener != null) {
                    listener.onMediaPaused();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String toString() {
            return "PauseMessage";
        }
    };

    final Message2 seekMessage = new Message2() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onMediaSeek();
            }
        }

        @Override
        public String toString() {
            return "SeekMessage";
        }
    };

    final Message2 seekCompleteMessage = new Message2() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onPlayerRestart();
            }
        }

        @Override
        public String toString() {
            return "SeekMessage";
        }
    };

    final Message2 cutConflictMessage = new Message2() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onCutConflict();
            }
        }

        @Override
        public String toString() {
            return "onCutConflictMessage";
        }
    };

    final Message2 blockCutMessage = new Message2() {
        @Override
        public void run() {
            if (listener != null) {
                listener.blockCutSlider();
            }
        }

        @Override
        public String toString() {
            return "blockCut";
        }
    };

    /**
     * arg1 must be a Boolean; a null one fails on unboxing on the handler thread.
     */
    final Message2 bufferingStateMessage = new Message2() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onBufferingStateChanged((Boolean) arg1);
            }
        }

        @Override
        public String toString() {
            return "BufferingStateMessage";
        }
    };

    final Message2 errorMessage = new Message2() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onErrorFromDecoder((String) arg1);
            }
        }

        @Override
        public String toString() {
            return "ErrorMessage";
        }
    };

    /**
     * arg1 and arg2 must be non-null Integers; the third argument is always 0.
     */
    final Message2 resolutionChangeMessage = new Message2() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onVideoResolutionChanged((Integer) arg1, (Integer) arg2, 0);
            }
        }

        @Override
        public String toString() {
            return "ResolutionChangeMessage";
        }
    };

    /**
     * Carries the listener and arguments copied at post time; the private constructor means it can
     * be subclassed only inside MessageDispatcher.
     */
    abstract static class Message2 implements Runnable {
        PlayerListener listener;
        Object arg1, arg2;

        private Message2() {}
    }
}
