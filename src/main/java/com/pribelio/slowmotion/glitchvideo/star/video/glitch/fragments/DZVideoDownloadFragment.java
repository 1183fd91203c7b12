/*
 * Downloads one recommended video from a URL given in the fragment arguments and shows its
 * progress on a circular bar. Creating the view starts a FileDownloadTask with this fragment as
 * its listener. The task's progress, completion and error callbacks go either to the bar or to the
 * host activity's IVideoDownloadStatusCallback. The cancel button and destroying the view both
 * stop the task.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.DeterminateCircularProgressBar;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.FileDownloadTask;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.io.File;

/**
 * This class will show the download animation for a recommended video
 */
public class DZVideoDownloadFragment extends Fragment
    implements View.OnClickListener, FileDownloadTask.FileDownloadListener {

    private DeterminateCircularProgressBar mProgressBar;
    private ImageView mCancel;
    String mVideoUrl;
    /**
     * The host activity, assigned in onAttach, which receives the completion, error and cancel
     * events.
     */
    private IVideoDownloadStatusCallback mCallback;
    FileDownloadTask mAsyncTask;
    String mVideoPath;

    public interface IVideoDownloadStatusCallback {
        void onVideoDownloadComplete(String path);

        void onDownloadError();

        void onVideoDownloadCancel();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement IVideoDownloadStatusCallback, or this cast throws
        // ClassCastException during attach.
        mCallback = (IVideoDownloadStatusCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.recommended_fragment, container, false);

        mProgressBar =
            (DeterminateCircularProgressBar) v.findViewById(R.id.recommended_video_progress_determinate);

        mCancel = (ImageView) v.findViewById(R.id.cancel);
        mCancel.setOnClickListener(this);

        // The "videopath" argument holds the URL to download and must be present, since it is
        // dereferenced right after.
        mVideoUrl = getArguments().getString("videopath");
        mAsyncTask = new FileDownloadTask(this);
        // Keeps the text after the last '/': "a/b/clip.mp4" gives "clip.mp4". With no '/',
        // lastIndexOf returns -1, so the whole string is kept.
        String videoName = mVideoUrl.substring(mVideoUrl.lastIndexOf("/") + 1);
        // The task receives only the URL; this path is what is handed to the activity on
        // completion.
        mVideoPath = GlitchStarUtils.recommendedVideosDir + File.separator + videoName;
        // A new download starts each time the view is created.
        mAsyncTask.execute(mVideoUrl);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Stops the running task and drops the reference, so a recreated view starts its own
        // download.
        if (mAsyncTask != null) {
            mAsyncTask.cancelDownload();
            mAsyncTask = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                if (mAsyncTask != null) {
                    // The task reference is kept here, so onDestroyView later calls cancelDownload
                    // on it a second time.
                    mAsyncTask.cancelDownload();
                }
                mCallback.onVideoDownloadCancel();
                break;
        }
    }

    @Override
    public void onProgressUpdate(int progress) {
        mProgressBar.setProgress(progress);
    }

    @Override
    public void onVideoDownloadComplete() {
        mCallback.onVideoDownloadComplete(mVideoPath);
    }

    @Override
    public void downloadError(String errorMessage) {
        // The task's error message is not passed on; the activity only learns that an error
        // occurred.
        mCallback.onDownloadError();
    }
}
