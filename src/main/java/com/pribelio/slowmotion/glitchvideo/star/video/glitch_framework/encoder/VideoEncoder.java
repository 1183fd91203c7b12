/*
 * Records an export by running a looper thread that owns the EGL context. Frames handed to
 * queueFrame are drawn through a PlaybackController into the MediaEncoder input surface, and audio
 * callbacks are written to the same MediaEncoder. Calls must follow startRecording (starts the
 * thread and waits until its handler exists), then sendConfig (builds the encoder and renderers on
 * that thread), then queueFrame for each frame, then requestStop. Once completedPasses reaches
 * expectedPasses, counting drainPass and onFinished, the file is released, scanned and reported
 * through EncoderCallback.onSaved, and the looper quits. Pass counts and the frame SurfaceTexture
 * are static, so all instances share them.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.encoder;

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
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

class VideoEncoder implements AudioFilter.Listener, AudioRecorder.AudioSink, Runnable
{
    private static final String TAG = "VideoEncoder";
    /**
     * Captured from queueFrame while baseTimestamp is -1; renderFrame latches it and reads its
     * transform on the encoder thread.
     */
    private static SurfaceTexture surfaceTexture;
    /**
     * Shared by all instances: the constructor sets the target (2 with audio, 1 without) and
     * startRecording resets the count.
     */
    private static int expectedPasses;
    private static int completedPasses;
    private final float[] textureMatrix = new float[16];
    private final EglRenderer renderPipeline;
    /**
     * startLock guards thread start-up and the pass counter; frameLock carries the frame-available
     * signal to awaitFrame; callbackLock serialises the two onSaved paths.
     */
    private final Object startLock = new Object();
    private final float[] sourceMatrix = new float[16];
    private final float[] filterMatrix = new float[16];
    private final Object callbackLock = new Object();
    private final Object frameLock = new Object();
    private boolean notifyWithoutScan;
    private EglWindowSurface windowSurface;
    private EglCore eglCore;
    private PlaybackController effectManager;
    private OverlayRenderer overlayRenderer;
    /**
     * Created on the encoder thread inside run(); null before the thread starts and after its
     * looper quits, which is why senders check it.
     */
    private volatile EncoderHandler handler;
    private MediaEncoder mediaWriter;
    private EncoderCallback callback;
    private boolean ready;
    private boolean running;
    private boolean configured = false;
    private int textureUnit;
    private boolean flipped;
    private int frameFormat;
    /**
     * -1 until the encoder thread renders a frame; that frame's time becomes presentation time
     * zero.
     */
    private long baseTimestamp = -1;
    /**
     * First audio timestamp of a recording, subtracted from later ones in onData.
     */
    private long audioBaseTime = -1;
    private String outputPath;
    /**
     * Effect id remembered by loadEffect when no PlaybackController exists yet; setupEncoder
     * applies it.
     */
    private int pendingEffect = -1;
    /**
     * Scratch buffer reused for byte-to-short conversion and reallocated whenever a chunk's byte
     * length is not twice its size.
     */
    private short[] audioBuffer = new short[2048];
    private int rotationDegrees = 0;
    private TimeMapper filterSelector;
    private boolean audioDisabled = false;
    /**
     * Frames sent to the encoder thread versus frames it has finished; waitForFrames uses the gap
     * as back-pressure.
     */
    private AtomicLong framesQueued = new AtomicLong(0);
    private AtomicLong framesDone = new AtomicLong(0);

    /**
     * Because expectedPasses is static, constructing another encoder changes the target seen by an
     * encoder already running.
     */
    VideoEncoder(EncoderCallback callback, EglRenderer renderer, boolean noAudio) {
        if (!noAudio) expectedPasses = 2;
        else expectedPasses = 1;

        audioDisabled = noAudio;

        this.renderPipeline = renderer;
        this.callback = callback;
        filterSelector = new TimeMapper(1);
    }

    public void setRotationDegrees(int degrees) {
        rotationDegrees = degrees;
    }

    void setEffectValue(int degrees, float value) {
        effectManager.setOrientation(Orientation.fromDegrees(degrees), value);
    }

    void setFlipped(boolean flip) {
        this.flipped = flip;
    }

    void startRecording(File outputFile) {
        // outputPath is kept while a recording thread is already running.
        if (running) return;

        // Order matters: the handler exists only after run() signals ready, and the writer is
        // created after the counters are reset.
        outputPath = outputFile.getAbsolutePath();

        new Thread(this, "DZMovieEncoder").start();

        running = true;
        synchronized (startLock) {
            while (!ready) {
                try {
                    startLock.wait();
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        audioBaseTime = -1;
        completedPasses = 0;
        createWriter(outputFile);
    }

    /**
     * Dropped until the encoder thread is ready. Clearing baseTimestamp makes the next queueFrame
     * reinstall the frame listener; the handler reads only the Config entry.
     */
    void sendConfig(EncoderConfig config) {
        if(!ready) return;

        baseTimestamp = -1;

        HashMap<String, Object> data = new HashMap<>();
        data.put("Config", config);
        data.put("Filter", config.filterId);

        handler.sendMessage(handler.obtainMessage(0, data));
    }

    void requestStop() {
        if (handler != null) handler.sendMessage(handler.obtainMessage(1));
    }

    /**
     * Polls every 3 ms until every queued frame has been rendered, so at most one frame is in
     * flight; after 2500 polls (about 7.5 s) it gives up and lets the caller queue anyway.
     */
    private void waitForFrames() {
        int sleeps = 0;

        try {
            do {
                if (framesQueued.get() <= framesDone.get()) break;
                java.lang.Thread.sleep(3);
                if(++sleeps > 2500) {
                    break;
                }
            } while (true);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized, so callers queue one at a time. The time is multiplied by 1000 and split into
     * two ints because a Message carries only int arguments.
     */
    synchronized void queueFrame(SurfaceTexture videoSurface, long time) {
        if (!ready) return;

        videoSurface.getTransformMatrix(sourceMatrix);

        // Until the encoder thread stamps a first frame, each call reinstalls the listener on the
        // given SurfaceTexture; the listener only wakes awaitFrame.
        if (baseTimestamp == -1) {
            surfaceTexture = videoSurface;
            surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    synchronized (frameLock) {
                        frameLock.notify(); // wake up the renderFrame thread
                    }
                }
            });
        }

        long nanoTime = time * 1000;

        waitForFrames();

        framesQueued.incrementAndGet();

        // Example: 5,000,000,000 is sent as arg1 = 1 and arg2 = 705,032,704, the low 32 bits, and
        // case 14 rebuilds it.
        handler.sendMessage(handler.obtainMessage(14, (int) (nanoTime >> 32), (int) nanoTime));
    }

    public void setTextureUnitIfReady(int unit) {
        if(!ready) return;

        setTextureUnit(unit);
    }

    /**
     * Runs on the encoder thread as PlaybackController.applyCommand, whereas applyEffect loads a
     * catalog filter on the calling thread.
     */
    void setEffect(int effectId) {
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(6, effectId));
    }

    void applyEffect(int effectId) {
        loadEffect(effectId);
    }

    /**
     * Sent as two messages, so the level is applied before the text data.
     */
    void sendEffectInfo(int effectId, TextData textInfo) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(15, effectId));
            handler.sendMessage(handler.obtainMessage(16, textInfo));
        }
    }

    /**
     * Runs once per recording; finishIfAllPassesDone clears configured so the next config builds a
     * fresh encoder.
     */
    private void initEncoder(EncoderConfig config) {
        if(!configured) {
            setupEncoder(config.eglContext, config.width, config.height, config.bitRate, config.filterId, config.filterParams);

            overlayRenderer = new OverlayRenderer();

            overlayRenderer.setViewport(0, 0, config.width, config.height);

            configured = true;
        }
    }

    /**
     * Reached through onFinished on the caller's thread. It ends the audio stream, then counts a
     * pass under startLock, so the final release may run on that thread.
     */
    private void onPassComplete() {
        mediaWriter.signalEndOfAudio();

        synchronized (startLock) {
            completedPasses++;
            finishIfAllPassesDone();
        }
    }

    /**
     * Latches the newest image into the texture, then waits up to 100 ms for the frame-available
     * notify; a timeout or exception just lets rendering continue.
     */
    private void awaitFrame() {
        try {
            if (surfaceTexture != null) surfaceTexture.updateTexImage();
            synchronized (frameLock) {
                frameLock.wait(100);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Presentation times are relative to the first rendered frame. Example: first frame
     * 2,000,000,000 and next 2,033,000,000 give 0 and 33,000,000. framesDone is counted in
     * finally, so a failing frame still releases waitForFrames.
     */
    private void renderFrame(long nanoTime) {
        try {
            try {
                awaitFrame();
            } catch (NullPointerException npe) { npe.printStackTrace(); }

            if (baseTimestamp == -1) baseTimestamp = nanoTime;

            long nsecs = nanoTime - baseTimestamp;

            surfaceTexture.getTransformMatrix(sourceMatrix);
            // A prepared controller gets the pipeline's transform as its filter matrix; otherwise
            // the pipeline rotates the source matrix and the two matrices are passed in swapped
            // roles.
            if(effectManager.isPrepared()) {
                renderPipeline.transform(GlUtil.IDENTITY_MATRIX, textureMatrix);

                renderPipeline.transform(textureMatrix, filterMatrix, true);

                effectManager.drawFrameWithMatrix(textureUnit, sourceMatrix, filterMatrix);
            } else {
                renderPipeline.transform(GlUtil.IDENTITY_MATRIX, textureMatrix);

                renderPipeline.applyRotation(sourceMatrix, filterMatrix);
                effectManager.drawFrameWithMatrix(textureUnit, filterMatrix, textureMatrix);
            }

            windowSurface.setPresentationTime(nsecs);

            // The overlay is drawn after the effect and before swapBuffers, so it lands in the
            // same encoded frame, and only when setFlipped(true) was called.
            if(overlayRenderer != null && flipped) {
                overlayRenderer.draw();
            }

            windowSurface.swapBuffers();

            // Non-final drain: moves whatever output is ready without ending the stream.
            mediaWriter.drainEncoder(false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            framesDone.incrementAndGet();
        }
    }

    /**
     * Handles requestStop: a final drain counts one pass; if the drain throws, that pass is not
     * counted.
     */
    private void drainPass() {
        synchronized (startLock) {
            try {
                mediaWriter.drainEncoder(true);
                completedPasses++;
            } catch (Exception e) {
                e.printStackTrace();
            }

            finishIfAllPassesDone();
        }
    }

    /**
     * Callers hold startLock. On the last pass it drains again, releases everything, and posts
     * message 5, which quits the looper and ends run().
     */
    private void finishIfAllPassesDone() {
        if (completedPasses == expectedPasses) {
            mediaWriter.drainEncoder(true);
            configured = false;
            releaseAndNotify();
            handler.sendMessage(handler.obtainMessage(5));
        }
    }

    private void setTextureUnit(int textureUnit) {
        this.textureUnit = textureUnit;
    }

    /**
     * Handles message 4: rebuilds the EGL core on a new shared context and re-attaches the
     * existing window surface. The new PlaybackController uses format 0 and the stored rotation;
     * filters and flavour set earlier are not re-applied here.
     */
    private void initRenderers(EGLContext shared) {
        windowSurface.releaseEglSurface();
        effectManager.release(false);

        eglCore.release();
        eglCore = new EglCore(shared, 1);

        windowSurface.recreate(eglCore);
        windowSurface.makeCurrent();

        frameFormat = 0;

        effectManager = new PlaybackController(frameFormat, this, 100);
        effectManager.setOrientation(Orientation.fromDegrees(rotationDegrees));
    }

    private void applyFilter(int command) {
        if(effectManager == null) return;
        effectManager.applyCommand(command);
    }

    /**
     * Maps 49 to TimeMapper mode 2, 50 to mode 0 and any other value to mode 1, then forwards the
     * raw value; effectManager must already exist.
     */
    void selectFilterMode(int mode) {
        switch (mode) {
            case 49:
                this.filterSelector.setMode(2);
                break;

            case 50:
                this.filterSelector.setMode(0);
                break;

            default:
                this.filterSelector.setMode(1);
                break;
        }

        this.effectManager.setSpeedEffect(mode);
    }

    /**
     * Unknown ids give a null filter and change nothing.
     */
    private void loadEffect(int effectID) {
        this.pendingEffect = -1;
        HashMap<String, Object> filter = EffectCatalog.getFilterById(effectID);

        if (this.effectManager == null) {
            this.pendingEffect = effectID;
            Log.e(TAG,"effect manager null"+pendingEffect);
            return;
        }

        if(filter != null)
            this.effectManager.applyFilter(filter);
    }

    private void applyEffectParams(HashMap<String, Object> params) {
        if(this.effectManager == null) return;
        this.effectManager.setFlavour(params);
    }

    private void applyEffectInfo(TextData textInfo) {
        if(this.effectManager == null) return;
        this.effectManager.setTextData(textInfo);
    }

    private void setEffectLevel(int mode) {
        if(this.effectManager == null) return;
        this.effectManager.setMode(mode);
    }

    private void writeAudio(byte[] audio, long presentationTimeMicro) {
        if(mediaWriter != null) mediaWriter.writeAudio(audio, presentationTimeMicro);
    }

    /**
     * The error listener's answer comes from EncoderCallback.acceptFile; the writer has an audio
     * track unless noAudio was passed.
     */
    private void createWriter(File outputFile) {
        notifyWithoutScan = false;

        mediaWriter = new MediaEncoder(outputFile, new MediaEncoder.ErrorListener() {
            @Override
            public boolean onErrorOccurred(String fileName) {
                return callback.acceptFile(fileName);
            }
        }, !audioDisabled, true);
    }

    /**
     * Runs on the encoder thread, so the EGL surface built on the MediaEncoder input surface
     * becomes current there. The block after the try repeats the controller setup only when the
     * try failed before creating it. A controller that already exists is kept, and onEncoderReady
     * is not called again.
     */
    private void setupEncoder(EGLContext shared, int width, int height, int bitRate, int flavour, HashMap<String, Object> params) {
        try {
            baseTimestamp = -1;

            mediaWriter.start(width, height, bitRate);

            eglCore = new EglCore(shared, 1);
            Surface surface = mediaWriter.getInputSurface();

            windowSurface = new EglWindowSurface(eglCore, surface, true);
            windowSurface.makeCurrent();

            frameFormat = flavour;

            if(effectManager == null) {
                effectManager = new PlaybackController(frameFormat, this, 100);
                effectManager.setOrientation(Orientation.fromDegrees(rotationDegrees));

                if (pendingEffect != -1) {
                    HashMap<String, Object> filter = EffectCatalog.getFilterById(this.pendingEffect);
                    this.effectManager.applyFilter(filter);
                    pendingEffect = -1;
                }

                effectManager.setFlavour(params);

                if(callback != null) callback.onEncoderReady();
            }
        } catch(Exception e) {
            Log.e(TAG, "prepareEncoder failed");
            e.printStackTrace();
        }

        frameFormat = flavour;

        if(effectManager == null) {
            effectManager = new PlaybackController(frameFormat, this, 100);
            effectManager.setOrientation(Orientation.fromDegrees(rotationDegrees));

            if (pendingEffect != -1) {
                HashMap<String, Object> filter = EffectCatalog.getFilterById(this.pendingEffect);
                this.effectManager.applyFilter(filter);
                pendingEffect = -1;
            }

            effectManager.setFlavour(params);

            if(callback != null) callback.onEncoderReady();
        }

        effectManager.setOutputSize(height, width);
    }

    /**
     * Releases GL objects before the MediaEncoder, then reports through onSaved either directly or
     * after a media scan.
     */
    void releaseAndNotify() {
        if(windowSurface != null) {
            windowSurface.release();
            windowSurface = null;
        }

        if(effectManager != null) {
            effectManager.release(false);
            effectManager = null;
        }

        if(eglCore != null) {
            eglCore.release();
            eglCore = null;
        }

        if(overlayRenderer != null) {
            overlayRenderer.release();
            overlayRenderer = null;
        }

        mediaWriter.release();

        if (notifyWithoutScan) {
            if (callback != null) callback.onSaved(null, null);
        }
        else scanAndNotify();
    }

    /**
     * Posts a saving-complete notification and asks the media scanner to index outputPath. It also
     * schedules an 8 s fallback on the main looper that reports a file Uri; a null callback is
     * caught and ignored.
     */
    private void scanAndNotify()
    {
        final AtomicBoolean delivered = new AtomicBoolean(false);
        NotificationCenter.getInstance().postNotificationOnMainThread("saving complete");
        MediaScannerConnection.scanFile(AADazzleApplication.getAppContext(),
                new String[]{outputPath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i(TAG, path + " added into : " + uri);
                        synchronized (callbackLock) {
                            try {
                                // Whichever of the scan callback and the 8 s fallback runs first
                                // delivers onSaved. The other then finds it already delivered.
                                if (delivered.compareAndSet(false, true)) callback.onSaved(path, uri);
                            } catch (NullPointerException ne) { ne.printStackTrace(); }
                        }
                    }
                });

        try {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (callbackLock) {
                        try {
                            if (delivered.compareAndSet(false, true)) callback.onSaved(outputPath, Uri.fromFile(new File(outputPath)));
                        } catch (NullPointerException ne) { }
                    }
                }
            }, 8000);
        } catch (NullPointerException ne) {}
    }

    @Override
    public void onFinished() {
        // on end of pass
        onPassComplete();
    }

    /**
     * Audio timestamps are made relative to the first chunk and scaled by 1000. Example: first
     * timeDelta 400 and later 1400 give 0 and 1,000,000.
     */
    @Override
    public void onData(byte[] data, long timeDelta, long time) {
        if(audioDisabled) return;

        if(!ready) return;

        if(audioBaseTime == -1) audioBaseTime = timeDelta;
        writeAudio(data, (timeDelta - audioBaseTime) * 1000);
    }

    int getOutputTexture() {
        return effectManager.getOutputTexture();
    }

    /**
     * Two bytes make one short: a 4096-byte chunk fits the default 2048-short buffer, while 3000
     * bytes reallocates it to 1500.
     */
    void onMixedAudio(byte[] recording, long timeDelta, short[] pcm) {
        if(effectManager != null) {
            if(audioBuffer.length * 2 != recording.length) audioBuffer = new short[(recording.length) / 2];
            AudioProcessor.bytesToShorts(recording, audioBuffer);
            effectManager.writeAudio(audioBuffer, timeDelta, pcm);
        }
    }

    /**
     * Here the byte array is the one converted, and the short samples pass through unchanged.
     */
    @Override
    public void writeRecorded(short[] recording, long timeDelta, byte[] pcm) {
        if(audioDisabled) return;

        if(effectManager != null) {
            if (pcm != null) {
                if(audioBuffer.length * 2 != pcm.length) audioBuffer = new short[(pcm.length) / 2];
                AudioProcessor.bytesToShorts(pcm, audioBuffer);
                effectManager.writeAudio(recording, timeDelta, audioBuffer);
            } else {
                effectManager.writeAudio(recording, timeDelta, null);
            }
        }
    }

    @Override
    public void release() {
        if (effectManager != null) effectManager.releaseFilter();
    }

    @Override
    public void writeMixed(short[] recording, long shortTimeDelta, short[] pcm) {
        if(audioDisabled) return;

        if(effectManager != null) effectManager.writeAudio(recording, shortTimeDelta, pcm);
    }

    /**
     * Looper.prepare binds the handler to this thread. Handler and ready are published under
     * startLock, so startRecording wakes only after both exist.
     */
    @Override
    public void run() {
        // Prepare a looper on encoding thread
        Looper.prepare();
        synchronized (startLock) {
            handler = new EncoderHandler(this);

            ready = true;
            startLock.notify();
        }

        Looper.loop();

        // Runs after message 5 quits the loop, letting the next startRecording start a new thread.
        running = false;
        ready = false;

        handler = null;
    }

    /**
     * Callbacks arrive on the encoder thread, the main thread or the media scanner's thread,
     * depending on which path finishes the file.
     */
    interface EncoderCallback
    {
        void onEncoderReady();
        boolean acceptFile(String fileName);
        void onSaved(String fileName, Uri uri);
    }

    static class EncoderConfig
    {
        final File outputFile;
        final int width;
        final int height;
        final int bitRate;
        final EGLContext eglContext;
        final int filterId;
        final HashMap<String, Object> filterParams;

        EncoderConfig(File outputFile, int width, int height, int bitRate,
                      EGLContext eglContext, int filterId, HashMap<String, Object> filterParams)
        {
            this.outputFile = outputFile;
            this.width = width;
            this.height = height;
            this.bitRate = bitRate;
            this.eglContext = eglContext;
            this.filterId = filterId;
            this.filterParams = filterParams;
        }

        @Override
        public String toString() {
            return "EncoderConfig: "
                    + width + "x" + height + " @" + bitRate
                    + " to '" + outputFile.toString() + "' ctxt=" + eglContext;
        }
    }

    /**
     * Holds the encoder weakly so queued messages do not keep it alive; messages arriving after it
     * is collected are dropped.
     */
    private static class EncoderHandler extends Handler
    {
        private WeakReference<VideoEncoder> owner;

        EncoderHandler(VideoEncoder encoder) {
            owner = new WeakReference<>(encoder);
        }

        /**
         * Exceptions, including bad casts of msg.obj, are logged so the looper keeps running.
         */
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Object obj = msg.obj;

            try {
                VideoEncoder encoder = owner.get();
                if (encoder == null) return;

                switch (what) {
                    case 0:
                        HashMap<String, Object> data = (HashMap<String, Object>) obj;

                        encoder.initEncoder((EncoderConfig) data.get("Config"));
                        break;

                    case 1:
                        encoder.drainPass();
                        break;

                    case 4:
                        encoder.initRenderers((EGLContext) msg.obj);
                        break;

                    case 5:
                        Looper.myLooper().quit();
                        break;

                    case 6:
                        encoder.applyFilter((int) msg.obj);
                        break;

                    case 10:
                        encoder.applyEffectParams((HashMap<String, Object>) msg.obj);
                        break;

                    case 14:
                        // Masking the low half stops a negative arg2 from sign-extending over the
                        // high bits.
                        encoder.renderFrame(((long) msg.arg1) << 32 | (((long) msg.arg2) & 0xffffffffL));
                        break;

                    case 15:
                        encoder.setEffectLevel((int) msg.obj);
                        break;

                    case 16:
                        encoder.applyEffectInfo((TextData) msg.obj);
                        break;

                    default:
                        Log.e(TAG, "handleMessage: unknown message " + what);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
