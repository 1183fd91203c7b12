/*
 * Records rendered effect output and audio into a movie file on its own looper thread.
 * startRecording starts the thread, waits on readyLock until run() has created the EncoderHandler,
 * then creates the MediaEncoder. requestConfig posts MESSAGE_START, which sets up EGL and the
 * PlaybackController once; each queueFrame then posts MESSAGE_FRAME, which drawFrame renders into
 * the encoder's input surface. Encoded audio arrives through onData, and PCM is routed into the
 * controller. When handleStop and markAudioDone together reach trackCount, the encoder drains,
 * releases, quits the looper and reports the file.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.player;

import android.graphics.SurfaceTexture;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.obnevex.multimedia.audioprocessing.AudioProcessor;
import com.obnevex.multimedia.encoding.MediaEncoder;
import com.obnevex.multimedia.timeline.TextData;
import com.obnevex.multimedia.timeline.Track;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio.AudioRecorder;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio.PlaybackController;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio.TimeMapper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audiofilter.AudioFilter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.notificationcentre.NotificationCenter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.EglCore;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.EglWindowSurface;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.OverlayRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.Orientation;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.EffectCatalog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

class MovieEncoder implements AudioFilter.Listener, AudioRecorder.AudioSink, Runnable {

    private static final String TAG = "MovieEncoder";
    // number of tracks (video, and audio unless disabled) that must finish before release
    private static int trackCount;

    private final float[] rotationMatrix = new float[16];
    private final Object saveLock = new Object();
    private final Object frameLock = new Object();
    private final VideoTransform transform;
    private final Object readyLock= new Object();
    /**
     * queueFrame increments framesQueued and drawFrame increments framesDrawn in a finally block;
     * waitForFrames normally keeps the gap at one frame or less.
     */
    private final AtomicLong framesQueued = new AtomicLong(0);
    private final AtomicLong framesDrawn = new AtomicLong(0);
    private EncoderCallback callback;
    private boolean ready, running;
    private boolean encoderPrepared = false;
    /**
     * Both are -1 until the first timestamp arrives; later timestamps are rebased on them so the
     * output starts at zero.
     */
    private long firstFrameTime = -1, firstAudioTime=-1;

    /**
     * Effect id that loadEffect received before the controller existed; prepareEncoder applies it
     * and resets it to -1.
     */
    private int pendingEffect = -1;
    private EglWindowSurface windowSurface;
    private EglCore eglCore;
    private PlaybackController controller;
    private MediaEncoder mediaEncoder;
    /**
     * Counts ended tracks from handleStop and markAudioDone; startRecording resets it and
     * checkFinished compares it with trackCount.
     */
    private static int finishedTracks = 0;
    /**
     * Captured by queueFrame on the first frame after a config and read on the encoder thread by
     * updateTexture and drawFrame.
     */
    private static SurfaceTexture surfaceTexture;
    private final float[] texMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    private int textureUnit;
    private int initialFilter;
    /**
     * Reused conversion buffer, reallocated whenever a byte frame is not exactly twice its length.
     */
    private short[] audioShorts= new short[2048];
    private boolean overlayEnabled;
    private OverlayRenderer overlayRenderer;
    private String outputPath;
    private volatile MovieEncoder.EncoderHandler handler;


    private int effectType = 0;
    private TimeMapper timeMapper;

    /**
     * Set by requestFinish so releaseEncoder reports onSaved(null, null) instead of scanning the
     * file; createMuxer clears it, so it only takes effect when requested after startRecording.
     */
    private boolean skipSaving;

    private boolean audioDisabled;

    MovieEncoder(EncoderCallback callback, VideoTransform transform, boolean disableAudio) {
        if(!disableAudio) trackCount = 2; else trackCount=1;
        audioDisabled = disableAudio;
        this.transform = transform;
        this.callback = callback;
        timeMapper = new TimeMapper(1);
    }

    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    public void updateTextureUnit(final int texUnit){
        if(!ready) return;
        setTextureUnit(texUnit);
    }

    void setOrientation(int rotation, float angle){
        controller.setOrientation(Orientation.fromDegrees(rotation), angle);
    }

    void setOverlayEnabled(boolean overlayEnabled) {
        this.overlayEnabled = overlayEnabled;
    }

    /**
     * outputPath changes even when already running, but then no new muxer is created. Otherwise
     * the looper thread starts and this call blocks until run() publishes handler and ready.
     */
    void startRecording(File file) {
        outputPath = file.getAbsolutePath();
        if (running) return;
        (new Thread(this, "DZMovieEncoder")).start();

        running = true;

        synchronized (readyLock) {
            while (!ready) {
                try {
                    readyLock.wait();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        // Reset only once the thread is ready, so the new recording's audio rebasing and track
        // count start fresh.
        firstAudioTime = -1;
        finishedTracks = 0;
        createMuxer(file);
    }

    int getTextureId(){
        return controller.getOutputTexture();
    }

    /**
     * Converts little-endian-agnostic byte PCM to shorts via AudioProcessor and hands it to the
     * controller; dropped while no controller exists.
     */
    void processAudioFrame(final byte[] frameData, final long timeStamp, final short [] magnitudes) {
        if (controller == null)
            return;
        if(audioShorts.length * 2 != frameData.length) {
            audioShorts = new short[frameData.length / 2];
        }

        AudioProcessor.bytesToShorts(frameData, audioShorts);
        controller.writeAudio(audioShorts, timeStamp, magnitudes);
    }

    /**
     * Ignored until the thread is ready. Clearing firstFrameTime makes the next queueFrame
     * reinstall the frame listener and rebases drawn timestamps; the handler reads only the Config
     * entry.
     */
    void requestConfig(final EncoderConfig config) {
        if (!ready) return;

        firstFrameTime = -1;

        HashMap<String, Object> params = new HashMap<>();

        params.put("Config", config);
        params.put("Filter", config.effectType);

        handler.sendMessage(handler.obtainMessage(EncoderHandler.MESSAGE_START, params));
    }

    void requestStop(){
        if(handler!=null)
            handler.sendMessage(handler.obtainMessage(EncoderHandler.MESSAGE_STOP));
    }

    /**
     * Called on the producer thread; synchronized so captures of texMatrix and surfaceTexture do
     * not interleave between callers.
     */
    synchronized void queueFrame(final SurfaceTexture tex, long stamp) {
        if (!ready) return;

        tex.getTransformMatrix(texMatrix);

        // On the first frame, frame-available callbacks notify frameLock and one texture update is
        // queued for the encoder thread.
        if (firstFrameTime == -1) {
            surfaceTexture = tex;
            surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    synchronized(frameLock) {
                        frameLock.notify();
                    }
                }
            });
            handler.sendMessage(handler.obtainMessage(EncoderHandler.MESSAGE_TEXTURE_UPDATE));
        }

        // The timestamp is scaled by 1000, then split into high and low 32-bit halves for arg1 and
        // arg2. For example, 5,000,000,000 becomes arg1=1 and arg2=705,032,704.
        stamp = stamp * 1000;

        // Blocks until drawFrame has caught up, so messages do not pile up behind a slow encoder.
        waitForFrames();
        framesQueued.incrementAndGet();
        handler.sendMessage(handler.obtainMessage(EncoderHandler.MESSAGE_FRAME, (int) (stamp >> 32), (int) stamp));
    }

    void queueEffectData(final int dataType, final Track.TrackData data) {
        if(handler!=null)
            handler.sendMessage(handler.obtainMessage(EncoderHandler.MESSAGE_EFFECT_DATA_UPDATE, dataType, 1, data));
    }

    void setEffect(int filterId){
        loadEffect(filterId);
    }

    /**
     * type is boxed into obj because arg1 is not used for it; the handler unboxes it into
     * setEffectMode.
     */
    void queueAudioSettings(int type, TextData data) {
        if(handler!=null) {
            handler.sendMessage(handler.obtainMessage(EncoderHandler.MESSAGE_AUDIO_RATE_TYPE_UPDATE, (Integer) type));
            handler.sendMessage(handler.obtainMessage(EncoderHandler.MESSAGE_AUDIO_DATA_UPDATE, data));
        }
    }

    /**
     * 49 selects mapper mode 2, 50 selects mode 0, and any other value selects mode 1. The
     * controller must already exist.
     */
    void setSpeedMode(int speed){
        switch (speed) {
            case 49:
                timeMapper.setMode(2);
                break;
            case 50:
                timeMapper.setMode(0);
                break;
            default:
                timeMapper.setMode(1);
                break;
        }
        controller.setSpeedEffect(speed);
    }


    /**
     * Releases the EGL surface, controller, EGL core and overlay, each guarded against null.
     * mediaEncoder is released unguarded. Then either onSaved(null, null) or finishSaving reports
     * the result.
     */
    void releaseEncoder() {
        if (windowSurface != null) {
            windowSurface.release();
            windowSurface = null;
        }
        if (controller != null) {
            controller.release(false);
            controller = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
        if (overlayRenderer != null) {
            overlayRenderer.release();
            overlayRenderer = null;
        }
        mediaEncoder.release();

        if(skipSaving) {
            if (callback != null) {
                callback.onSaved(null, null);
            }
        } else {
            finishSaving();
        }
    }

    @Override
    public void onFinished() {
        markAudioDone();
    }

    void requestFinish(){
        skipSaving = true;
    }


    @Override
    public void onData(byte[] data, long presentationTimeUs, long size) {
        // Encoded audio is rebased on the first timestamp and scaled by 1000; for example, a first
        // timestamp of 2,000,000 makes 2,023,000 become 23,000,000.
        if(audioDisabled) return;
        if (!ready) return;

        if(firstAudioTime == -1) firstAudioTime = presentationTimeUs;
        writeAudio(data, (presentationTimeUs - firstAudioTime) * 1000L);
    }

    @Override
    public void writeRecorded(short[] pcm, long presentationTimeUs, byte[] data) {
        if(audioDisabled) return;
        if (controller != null) {
            // data is converted through the shared audioShorts buffer before it reaches the
            // controller.
            if(data != null) {
                if(audioShorts.length * 2 != data.length) {
                    audioShorts = new short[data.length / 2];
                }
                AudioProcessor.bytesToShorts(data, audioShorts);
                controller.writeAudio(pcm, presentationTimeUs, audioShorts);
            } else {
                controller.writeAudio(pcm, presentationTimeUs, null);
            }
        }
    }

    @Override
    public void release() {
        if (controller != null) controller.stopFilter();
    }

    @Override
    public void writeMixed(short[] pcm, long presentationTimeUs, short[] data) {

        if(audioDisabled) return;
        if (controller != null) {
            controller.writeAudio(pcm, presentationTimeUs, data);
        }
    }

    @Override
    public void run() {
        // Looper.prepare must precede creating the Handler. handler and ready are published under
        // readyLock so the waiting startRecording wakes with both set.
        Looper.prepare();
        synchronized (readyLock) {
            handler = new MovieEncoder.EncoderHandler(this);
            ready = true;
            readyLock.notify();
        }
        Looper.loop();

        // Reached after MESSAGE_QUIT stops the loop; clearing these lets a later startRecording
        // start a fresh thread.
        running = false;
        ready = false;
        handler = null;
    }

    private void setupEncoder(EncoderConfig config) {
        // Runs only once per recording; checkFinished clears encoderPrepared so the next
        // MESSAGE_START prepares again.
        if (!encoderPrepared) {
            prepareEncoder(config.eglContext, config.width, config.height, config.bitRate, config.effectType, config.effectParams);
            overlayRenderer = new OverlayRenderer();
            overlayRenderer.setViewport(0, 0, config.width, config.height);
            encoderPrepared = true;
        }
    }

    private void markAudioDone(){
        mediaEncoder.signalEndOfAudio();
        finishedTracks++;
        checkFinished();
    }

    private void updateTexture() {
        surfaceTexture.updateTexImage();
    }

    /**
     * Runs on the encoder thread per MESSAGE_FRAME. Failures in the texture update or drawing are
     * caught so one bad frame does not stop the loop.
     */
    private void drawFrame(long stamp) {
        try {
            try {
                // Latches the newest image only when the controller reports one ready.
                if (controller.hasFrameReady())
                    updateTexture();
            } catch(Exception e){

            }
            try {
                if (firstFrameTime == -1)
                    firstFrameTime = stamp;

                stamp = stamp - firstFrameTime;

                surfaceTexture.getTransformMatrix(texMatrix);

                // The two controller states pass different matrices: a prepared controller gets
                // texMatrix plus a scaled rotation, otherwise the transformed texture matrix plus
                // the rotation.
                if(controller.isPrepared()) {
                    transform.rotate(GlUtil.IDENTITY_MATRIX, rotationMatrix);
                    transform.transformScaled(rotationMatrix, mvpMatrix, true);
                    controller.drawFrameWithMatrix(textureUnit, texMatrix, mvpMatrix);
                } else {
                    transform.rotate(GlUtil.IDENTITY_MATRIX, rotationMatrix);
                    transform.transform(texMatrix, mvpMatrix);
                    controller.drawFrameWithMatrix(textureUnit, mvpMatrix, rotationMatrix);
                }


                // Presentation time must be set before swapBuffers so the encoder stamps this
                // frame with it.
                windowSurface.setPresentationTime(stamp);

                if (overlayRenderer != null && overlayEnabled)
                    overlayRenderer.draw();

                windowSurface.swapBuffers();

                // A non-blocking drain moves output produced so far to the muxer.
                mediaEncoder.drainEncoder(false);

            } catch(Exception e){
                e.printStackTrace();
            }

        } finally {
            // Counted even on failure so waitForFrames is released.
            framesDrawn.incrementAndGet();
        }
    }

    /**
     * Video end: a final blocking drain counts the track only if it succeeds, but checkFinished
     * runs either way.
     */
    private void handleStop(){
        try {
            mediaEncoder.drainEncoder(true);
            finishedTracks++;
        } catch (Exception e){
            e.printStackTrace();
        }
        checkFinished();
    }

    /**
     * When the count reaches trackCount, drains once more, releases everything and posts
     * MESSAGE_QUIT, which ends the loop after the messages already queued.
     */
    private void checkFinished(){
        if(finishedTracks == trackCount){
            mediaEncoder.drainEncoder(true);

            encoderPrepared = false;

            releaseEncoder();

            handler.sendMessage(handler.obtainMessage(EncoderHandler.MESSAGE_QUIT));
        }
    }

    private void setTextureUnit(final int texUnit){
        textureUnit = texUnit;
    }

    /**
     * Swaps to a new shared EGL context: releases the surface, controller and core, rebuilds them
     * on the same window surface, and makes it current before a new controller starts with filter
     * 0.
     */
    private void setupRenderer(EGLContext context) {
        windowSurface.releaseEglSurface();

        controller.release(false);
        eglCore.release();

        eglCore = new EglCore(context, 1);
        windowSurface.recreate(eglCore);
        windowSurface.makeCurrent();

        initialFilter = 0;

        controller = new PlaybackController(initialFilter, this, 100);
        controller.setOrientation(Orientation.fromDegrees(effectType)) ;
    }

    private void applyEffectData(int effectType, Object data, long offset) {
        if (controller == null)
            return;
        controller.sendCommand(effectType, data, offset);
    }

    /**
     * Runs on the caller's thread. Without a controller, the id is parked in pendingEffect for
     * prepareEncoder; an unknown id, meaning a null lookup, is ignored.
     */
    private void loadEffect(int type) {

        pendingEffect = -1;

        HashMap<String, Object> param = EffectCatalog.getFilterById(type);

        if(controller == null) {
            pendingEffect = type;
            Log.e(TAG, "effect manager null"+pendingEffect);
            return;
        }

        if (param != null) {
            controller.applyFilter(param);
        }
    }

    private void setEffectParams(HashMap<String, Object> params){

        if (controller == null)
            return;

        controller.setFlavour(params);
    }

    private void setAudioSettings(TextData data) {

        if (controller == null)
            return;

        controller.setTextData(data);
    }

    private void setEffectMode(int mode){
        if (controller == null)
            return;

        controller.setMode(mode);
    }



    private void writeAudio(byte[] data, long time) {
        if(mediaEncoder!=null) mediaEncoder.writeAudio(data, time);
    }

    /**
     * The MediaEncoder includes an audio track unless audio is disabled, and it receives the
     * callback's boolean result for each error.
     */
    private void createMuxer(File file){
        skipSaving = false;
        mediaEncoder = new MediaEncoder(file, new MediaEncoder.ErrorListener() {
            @Override
            public boolean onErrorOccurred(String error) {
                return callback.onEncoderError(error);
            }
        }, !audioDisabled, true);
    }

    /**
     * mediaEncoder.start must run before getInputSurface, and the EGL core shares sharedContext so
     * the source texture is visible while drawing.
     */
    private void prepareEncoder(EGLContext sharedContext, int width, int height, int bitRate, int filter, final HashMap<String, Object> effectParams) {

        try {
            firstFrameTime = -1;

            mediaEncoder.start(width, height, bitRate);

            eglCore = new EglCore(sharedContext, 1);
            Surface inputSurface = mediaEncoder.getInputSurface();
            windowSurface = new EglWindowSurface(eglCore, inputSurface, true);
            windowSurface.makeCurrent();

            initialFilter = filter;

            if (controller == null) {
                controller = new PlaybackController(initialFilter, this, 100);
                controller.setOrientation(Orientation.fromDegrees(effectType)) ;

                if(pendingEffect!=-1){
                    HashMap<String, Object> param = EffectCatalog.getFilterById(pendingEffect);
                    controller.applyFilter(param);
                    pendingEffect=-1;
                }

                controller.setFlavour(effectParams);

                if (callback != null)
                    callback.onEncoderPrepared();
            }
        }
        catch (Exception e){
            Log.e(TAG, "prepareEncoder failed" );
            e.printStackTrace();
        }
        // Repeats controller creation outside the try so a controller exists even if encoder or
        // EGL setup threw first.
        initialFilter = filter;

        if (controller == null) {
            controller = new PlaybackController(initialFilter, this, 100);
            controller.setOrientation(Orientation.fromDegrees(effectType)) ;


            if(pendingEffect!=-1){
                HashMap<String, Object> param = EffectCatalog.getFilterById(pendingEffect);
                controller.applyFilter(param);
                pendingEffect=-1;
            }

            controller.setFlavour(effectParams);

            if (callback != null)
                callback.onEncoderPrepared();
        }

        controller.setOutputSize(height, width);
        controller.setSize(width, height);
    }

    /**
     * Two paths race to deliver onSaved: the media scan completion and an 8 s main-thread
     * fallback. Under saveLock, the first clears callback, and the second then throws a
     * NullPointerException that is caught, so only one delivery happens.
     */
    private void finishSaving(){

        NotificationCenter.getInstance().postNotificationOnMainThread("saving complete");
        MediaScannerConnection.scanFile(AADazzleApplication.getAppContext(), new String[] {outputPath},
                null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(final String path, final Uri uri) {
                        Log.i(TAG, path + " added into : " + uri);
                        synchronized (saveLock) {
                            try {
                                callback.onSaved(path, uri);
                                callback = null;
                            } catch (NullPointerException ex){
                                ex.printStackTrace();
                            }
                        }

                    }
                });

        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (saveLock) {
                        try {
                            callback.onSaved(outputPath, Uri.fromFile(new File(outputPath)));
                            callback = null;
                        } catch (NullPointerException ignored) {

                        }
                    }
                }
            }, 8_000);
        } catch (NullPointerException ignore) {

        }

    }

    /**
     * Polls every 3 ms while frames are pending, giving up after 2500 polls (about 7.5 s).
     */
    private void waitForFrames() {
        int max = 0;
        try {
            while (framesQueued.get() > framesDrawn.get()) {
                Thread.sleep(3);
                if (++max > 2500) {

                    break;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    static class EncoderConfig {
        final File outputFile;
        final int width;
        final int height;
        final int bitRate;
        final EGLContext eglContext;
        final int effectType;
        final HashMap<String, Object> effectParams;

        EncoderConfig(File outputFile, int width, int height, int bitRate, EGLContext eglContext, int type, HashMap<String, Object> params) {
            this.outputFile = outputFile;
            this.width = width;
            this.height = height;
            this.bitRate = bitRate;
            this.eglContext = eglContext;
            this.effectType = type;
            this.effectParams= params;
        }

        @Override
        public String toString() {
            return "EncoderConfig: " + width + "x" + height + " @" + bitRate + " to '" + outputFile.toString() + "' ctxt=" + eglContext;
        }
    }

    /**
     * Holds the encoder weakly; once it is collected, messages are dropped.
     */
    private static class EncoderHandler extends Handler {
        static final int MESSAGE_EFFECT_DATA_UPDATE = 4;
        static final int MESSAGE_AUDIO_RATE_TYPE_UPDATE = 7;
        static final int MESSAGE_AUDIO_DATA_UPDATE = 8;
        static final int MESSAGE_TEXTURE_UPDATE = 9;
        static final int MESSAGE_START = 0;
        static final int MESSAGE_FRAME = 6;
        static final int MESSAGE_STOP = 1;
        static final int MESSAGE_QUIT = 3;
        private static final int MESSAGE_EFFECT_PARAM_UPDATE = 5;
        private static final int MESSAGE_SETUP_RENDERER = 2;
        private WeakReference<MovieEncoder> encoderRef;

        EncoderHandler(MovieEncoder encoder) {
            this.encoderRef = new WeakReference<>(encoder);
        }

        @Override
        public void handleMessage(Message inputMessage) {

            int message = inputMessage.what;
            Object obj = inputMessage.obj;

            try {
                MovieEncoder encoder = encoderRef.get();
                if (encoder == null) {
                    return;
                }

                switch (message) {
                    case MESSAGE_START:
                        HashMap<String, Object> params = (HashMap<String, Object>) obj;
                        EncoderConfig config = (EncoderConfig) params.get("Config");
                        encoder.setupEncoder(config);
                        break;
                    case MESSAGE_STOP:
                        encoder.handleStop();
                        break;
                    case MESSAGE_QUIT:
                        Looper.myLooper().quit();
                        break;
                    case MESSAGE_FRAME:
                        // Masks the low half so a negative arg2 does not sign-extend over the high
                        // bits.
                        long timestamp = (((long) inputMessage.arg1) << 32) | (((long) inputMessage.arg2) & 0xffffffffL);
                        encoder.drawFrame(timestamp);
                        break;
                    case MESSAGE_SETUP_RENDERER:

                        encoder.setupRenderer((EGLContext) inputMessage.obj);

                        break;
                    case MESSAGE_EFFECT_DATA_UPDATE:

                        int dataType = inputMessage.arg1;

                        Object data = null;

                        // The offset is the negated movieStart; if obj is not TrackData, data
                        // stays null and the offset stays 1.
                        long movieStart = 1;

                        try {
                            data = ((Track.TrackData) inputMessage.obj).value;

                            movieStart = -((Track.TrackData) inputMessage.obj).movieStart;

                        } catch (Exception ignore) {

                        }

                        encoder.applyEffectData(dataType, data, movieStart);

                        break;
                    case MESSAGE_TEXTURE_UPDATE:
                        encoder.updateTexture();
                        break;
                    case MESSAGE_EFFECT_PARAM_UPDATE:
                        encoder.setEffectParams(((HashMap<String, Object>) inputMessage.obj));
                        break;

                    case MESSAGE_AUDIO_DATA_UPDATE:
                        encoder.setAudioSettings((TextData) (inputMessage.obj));
                        break;

                    case MESSAGE_AUDIO_RATE_TYPE_UPDATE:
                        int type = (int) inputMessage.obj;
                        encoder.setEffectMode(type);
                        break;

                    default:
                        Log.e(TAG, "handleMessage: unknown message " + message);
                        break;
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    interface EncoderCallback {
        void onSaved(String path, Uri uri);
        boolean onEncoderError(String error);
        void onEncoderPrepared();
    }

}
