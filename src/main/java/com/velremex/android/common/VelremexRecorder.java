/*
 * Records microphone audio to one fixed AMR file and reads its length back. start releases any
 * earlier recorder, deletes the old temp file, then configures and starts a new MediaRecorder, and
 * returns whether that worked. stop ends the recording and release frees the recorder. getPath
 * exposes the file, and getDuration measures it by opening it through VelremexPlayer.
 */
package com.velremex.android.common;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

public final class VelremexRecorder {
    static final String TAG = "VelremexRecorder";
    private MediaRecorder mRecorder = null;
    private File mPath = null;
    private boolean mPrepared = false;
    /**
     * Used only to resolve the audio directory in start.
     */
    private Context mContext;

    private VelremexRecorder(Context context) {
        mContext = context;
    }

    public static VelremexRecorder create(Context context) {
        return new VelremexRecorder(context);
    }

    public boolean start() {
        boolean success = false;
        if (mRecorder != null) {
            release();
        }

        try {
            String fileDir = VelremexUtils.createLocalDevicePath(mContext, "velremex/audio/");
            if (fileDir == null || fileDir.equals("")) {
                Log.e(TAG, "Error: file path error!");
            } else {
                // 建立本地录音临时文件
                mPath = new File(fileDir + "cotoole_media_temp.amr");
                if (mPath == null) {
                    Log.e(TAG, "Error: file path error!");
                } else {
                    // Every recording reuses the same file name, so the previous recording is
                    // deleted before a new one begins; the name is appended directly, so fileDir
                    // must end with a separator.
                    if (mPath.exists()) {
                        mPath.delete();
                    }

                    // 初始化MediaRecorder
                    mRecorder = new MediaRecorder();
                    // MediaRecorder requires this order: source, then output format, then encoder
                    // and its settings, then output file, then prepare and start.
                    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    mRecorder.setAudioChannels(1);
                    // 8000 Hz mono matches AMR narrowband, which supports only that sampling rate.
                    mRecorder.setAudioSamplingRate(8000);
                    mRecorder.setOutputFile(mPath.getAbsolutePath());
                    mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                        @Override
                        public void onError(MediaRecorder mr, int what, int extra) {

                        }
                    });

                    mRecorder.prepare();
                    mRecorder.start();
                    mPrepared = true;

                    success = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 出现异常之后就将这个MediaRecorder计为未准备状态
            mPrepared = false;
            // On failure mPath is cleared, so getPath returns null and getDuration returns 0.
            mPath = null;
        }
        // Returns true only after start succeeded; a bad directory or any exception gives false.
        return success;
    }

    public void stop() {
        if (mRecorder != null && mPrepared) {
            // Only a recorder that reached start is stopped; stop can throw, and release catches
            // that.
            mRecorder.stop();
        }
    }

    public void release() {
        if (mRecorder != null) {
            try {
                stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // These run in finally, so the recorder is freed and the prepared flag is cleared
                // even when stop throws.
                mRecorder.release();
                mRecorder = null;
                mPrepared = false;
            }
        }
    }

    public File getPath() {
        return mPath;
    }

    public int getDuration() {
        if (mPath != null) {
            // Opens the recorded file in a throwaway player and returns milliseconds, e.g. about
            // 3500 for a 3.5-second clip; a failed prepare yields 0.
            VelremexPlayer player = VelremexPlayer.create(mPath.getAbsolutePath());
            if (player != null) {
                player.prepare();
                int duration = player.getDuration();
                player.release();
                return duration;
            }
        }
        return 0;
    }
}
