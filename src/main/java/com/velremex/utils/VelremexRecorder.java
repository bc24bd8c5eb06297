/*
 * Records mono 8 kHz AMR-NB audio from the microphone into a new file in the app's audio
 * directory, stopping any playback first. start sets up the recorder and file, release ends
 * recording, and getDuration releases before measuring the written file.
 */
package com.velremex.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

public final class VelremexRecorder {
    static final String TAG = "VelremexRecorder";
    private MediaRecorder mRecorder = null;
    private File mPath = null;
    private Context mContext;

    private VelremexRecorder(Context c) {
        mContext = c;
    }

    public static VelremexRecorder create(Context c) {
        return new VelremexRecorder(c);
    }

    public boolean start() {
        boolean start = false;
        // Stops the current player instance and waits for its worker thread before recording
        // begins.
        VelremexPlayer.stopAll();/* 停止所有的播放 */
        try {
            // The same directory the player uses as its download cache.
            String path = FileUtils.createLocalDevicePath(mContext, "audio/");
            if (path == null || path.equals("")) {
                Log.e(TAG, "Error: file path error!");
                return false;
            }
            // The file is named by the current time in milliseconds, with no extension.
            mPath = new File(path + System.currentTimeMillis());
            if (mPath == null) {
                Log.e(TAG, "Error: file path error!");
                return false;
            }
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setAudioChannels(1);
            mRecorder.setAudioSamplingRate(8000);
            mRecorder.setOutputFile(mPath.getAbsolutePath());
            mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    System.out.println("jdoe >> 录音错误");
                }
            });
            mRecorder.prepare();
            mRecorder.start();
            start = true;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure mPath is cleared, so getPath returns null and getDuration returns 0.
            mPath = null;
            if (mRecorder != null) {
                mRecorder.release();
            }
            mRecorder = null;
        }
        return start;
    }

    /**
     * stop() throws if no audio data was captured yet; mRecorder is released and cleared either way
     * so a second call does nothing.
     */
    public void release() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mRecorder.release();
                mRecorder = null;
            }
        }
    }

    public File getPath() {
        return mPath;
    }

    public int getDuration() {
        // Recording is stopped and released first so the file is complete before it is probed; the
        // result is in milliseconds.
        release();
        return mPath != null ? VelremexPlayer.calculateDuration(mPath.getAbsolutePath()) : 0;
    }
}
