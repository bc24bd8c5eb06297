/*
 * Wraps one MediaPlayer for a path and guards each playback call with a prepared flag. create
 * rejects a null or empty path. The listener setters must be called before prepare, because
 * prepare hands them to the new MediaPlayer. prepare loads synchronously. play, pause, resume,
 * stop and getDuration do nothing, or return 0, until prepare succeeds, and release frees the
 * player.
 */
package com.velremex.android.common;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;

public final class VelremexPlayer {
    private MediaPlayer mPlayer;
    private String mPath;
    private boolean mPrepared;
    // 用来监听MediaPlayer是否播放完毕
    private OnCompletionListener mListener;
    private OnBufferingUpdateListener mBufferListener;
    private OnPreparedListener mPreparedListener;

    private VelremexPlayer(String path) {
        mPath = path;
        mPrepared = false;
    }

    /**
     * Returns null for a null or empty path, so callers must check the result.
     */
    public static VelremexPlayer create(String path) {
        if (path == null || path.equals("")) {
            return null;
        }
        return new VelremexPlayer(path);
    }

    public void setOnBufferListener(OnBufferingUpdateListener listener) {
        mBufferListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    public void prepare() {
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(mPath);
            mPlayer.setLooping(false);
            // 给MediaPlayer注册监听
            mPlayer.setOnCompletionListener(mListener);
            // Returning false leaves the error unhandled, which makes Android call the completion
            // listener.
            mPlayer.setOnErrorListener(new OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });

            mPlayer.setOnBufferingUpdateListener(mBufferListener);
            mPlayer.setOnPreparedListener(mPreparedListener);
            mPlayer.prepare();
            mPrepared = true;
        } catch (Exception e) {
            e.printStackTrace();
            // 出现异常之后就将这个MediaPlayer计为未准备状态
            mPrepared = false;

            // A failed prepare frees the player and leaves mPlayer null, so later playback calls
            // do nothing.
            release();
        }
    }

    public String getPath() {
        return mPath;
    }

    public int getDuration() {
        try {
            if (mPlayer != null && mPrepared) {
                // Duration is in milliseconds; 0 means the player is not prepared or the query
                // threw.
                return mPlayer.getDuration();
            }
        } catch (Exception e) {
        }
        return 0;
    }

    public boolean isPlaying() {
        return mPlayer != null ? mPlayer.isPlaying() : false;
    }

    public void play() {
        if (mPlayer != null && mPrepared && !mPlayer.isPlaying()) {
            mPlayer.start();
        }
    }

    public void pause() {
        if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    /**
     * Unlike play, resume calls start without checking isPlaying.
     */
    public void resume() {
        if (mPlayer != null && mPrepared) {
            mPlayer.start();
        }
    }

    public void stop() {
        if (mPlayer != null && mPrepared) {
            mPlayer.stop();
        }
    }

    public void release() {
        if (mPlayer != null) {
            try {
                // stop and reset may throw; the finally block still frees the native player and
                // nulls the field.
                stop();
                mPlayer.reset();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mPlayer.release();
                mPlayer = null;
            }
        }
    }
}
