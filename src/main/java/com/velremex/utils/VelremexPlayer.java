/*
 * Plays a queue of local or http(s) audio paths one after another on a daemon worker thread and
 * reports each status through a callback. create builds a new instance, stores it as the static
 * mProxy that stopAll and isRunning act on, and starts the thread at once. The thread takes the
 * queue head, downloads remote paths into a cache directory and starts a MediaPlayer. Completion
 * or error listeners remove the entry and drop the player, so the loop picks the next entry.
 * Statuses reach the callback through mHandler, so callbacks run on the thread whose looper the
 * handler was bound to, not on the worker.
 */
package com.velremex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import org.zw.android.framework.cache.ImageCache;

/**
 * 播放器
 *
 *
 */
public final class VelremexPlayer {
    /**
     * Status codes passed as the first callback argument; the meaning of progress and total
     * depends on the code, e.g. seconds for STATUS_PLAY, percent and byte length for
     * STATUS_DOWNLOAD_FILE.
     */
    public final static int STATUS_IDLE = 0x0;
    public final static int STATUS_INIT = 0x1;
    public final static int STATUS_DOWNLOAD_FILE = 0x2;
    public final static int STATUS_START = 0x3;
    public final static int STATUS_PLAY = 0x4;
    public final static int STATUS_PAUSE = 0x5;
    public final static int STATUS_PLAY_COMPLETED = 0x6;
    public final static int STATUS_STOP = 0x7;
    public final static int STATUS_ERROR = 0x8;
    public final static int STATUS_LIST_EMPTY = 0x9;
    static final String TAG = "VelremexPlayer";
    /**
     * Most recent instance built by create; creating another replaces this reference without
     * stopping the earlier one.
     */
    private static VelremexPlayer mProxy = null;
    /**
     * Capacity is 100; add throws IllegalStateException once it is full, and the constructor skips
     * duplicate paths.
     */
    private final ArrayBlockingQueue<String> mPlayList = new ArrayBlockingQueue<String>(100);
    /**
     * Worker loop, woken every 200 ms. The head of the queue is only peeked, so an entry stays
     * queued until completion, an error or stop() removes it; a path that is never removed would be
     * retried on every pass.
     */
    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            long t = System.currentTimeMillis();
            while (mStart) {
                if (mPlayer == null) {
                    mPath = nextPath();
                    if (mPath == null) {
                        // An empty queue ends the loop, so the thread exits after reporting
                        // STATUS_LIST_EMPTY and then STATUS_STOP.
                        mHandler.obtainMessage(STATUS_LIST_EMPTY, 0, 0, null).sendToTarget();
                        break;
                    }
                    String out;
                    if (!mPath.contains("http://") && !mPath.contains("https://"))
                        out = mPath;
                    else
                        out = downloadFile(mPath);
                    // A failed download removes the path so the next pass moves on to the
                    // following entry instead of retrying it.
                    if (StringUtils.isEmpty(out)) {
                        removePath(mPath);/* 下载文件出现错误 */
                        Log.e(TAG, "jdoe : download voice file error");
                        mHandler.obtainMessage(STATUS_ERROR).sendToTarget();
                        continue;
                    } else {
                        // On failure the entry is removed here as well, which covers the
                        // missing-file case where play returns false without removing it; clearing
                        // mPath keeps the later STATUS_STOP from naming it.
                        if (!play(mPath, out)) {/* 播放文件出现异常 */
                            removePath(mPath);
                            mPath = null;
                        } else
                            mHandler.obtainMessage(STATUS_START, 0, 0, mPath).sendToTarget();
                    }
                } else if (isPlaying()) {
                    // Both values go from milliseconds to whole seconds, e.g. 65400 ms becomes 65,
                    // and are sent as arg1 and arg2.
                    int dur = getDuration() / 1000;
                    int pos = getCurrentPosition() / 1000;
                    mHandler.obtainMessage(STATUS_PLAY, pos, dur, mPath).sendToTarget();
                } else {
                    // A player that exists but is not playing, such as after pause(), leaves the
                    // loop idling until resume or stop.
                    Log.e(TAG, "jdoe : VelremexPlayer pause dif=" + (System.currentTimeMillis() - t));
                }
                try {
                    Thread.sleep(200);
                    t = System.currentTimeMillis();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mHandler.obtainMessage(STATUS_STOP, 0, 0, mPath).sendToTarget();
            mPath = null;
        }

        private String downloadFile(String path) {
            try {
                // The cache file name is derived from the URL, so the same URL reuses an earlier
                // download without network access.
                String cache = ImageCache.getUniqueName(path);
                // Without a cache directory nothing can be stored, and the caller treats the null
                // as a download failure.
                if (mCachePath == null || mCachePath.equals(""))
                    return null;
                String s = mCachePath + cache;
                File file = new File(s);
                if (file.exists()) {/* 文件看存在 */
                    Log.e(TAG, "jdoe : VelremexPlayer file is exits");
                    return file.getAbsolutePath();
                }
                URL u = new URL(path.trim());
                HttpURLConnection connection = (HttpURLConnection) u.openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setRequestMethod("GET");
                connection.connect();
                // getContentLength returns -1 when the server sends no length; the percent then
                // stays 0 throughout.
                int size = connection.getContentLength();
                InputStream input = connection.getInputStream();
                // Returns true only if at least one byte arrived, so an empty response counts as a
                // failure.
                boolean finish = readInputStream(path, size, input, s);
                if (finish)
                    return s;
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.obtainMessage(STATUS_ERROR).sendToTarget();
            }
            return null;
        }

        private final boolean readInputStream(String url, int total, InputStream input, String outFile)
                throws Exception {
            File f = new File(outFile);
            if (f.exists())
                f.delete();
            FileOutputStream output = new FileOutputStream(outFile);
            try {
                boolean readFinish = false;
                int down = 0;
                int percent = 0;
                int pre_percent = 0;
                byte[] buffer = new byte[2048];
                mHandler.obtainMessage(STATUS_DOWNLOAD_FILE, 0, total).sendToTarget();
                int read;
                while ((read = input.read(buffer)) != -1) {
                    down += read;
                    if (total > 0)
                        percent = (int) (((float) down / total) * 100);
                    if (output != null) {
                        output.write(buffer, 0, read);
                        output.flush();
                    }
                    Log.e(TAG, "jdoe : VelremexPlayer download voice...");
                    // A progress message goes out for every chunk of up to 2048 bytes read, not
                    // only when the percent changes.
                    mHandler.obtainMessage(STATUS_DOWNLOAD_FILE, percent, total).sendToTarget();
                    if (percent != pre_percent)
                        pre_percent = percent;
                    readFinish = true;
                }
                return readFinish;
            } catch (Exception e) {
                // On any read or write failure the partial file is removed so a later call does
                // not take it for a cached download.
                f.delete();
                throw e;
            } finally {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            }
        }
    };
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A null obj is passed on as an empty string, so callbacks never receive a null path.
            callback(msg.what, msg.arg1, msg.arg2, msg.obj != null ? msg.obj.toString() : "");
        }
    };
    public interface IPlayerCallback {
        public void callback(int status, int progress, int total, String path);
    }
    private Context mContext;
    private String mPath;
    private String mCachePath;
    private MediaPlayer mPlayer;
    private Thread mThread;
    private boolean mPrepared;
    /**
     * volatile because release clears it from another thread while the worker loop reads it.
     */
    private volatile boolean mStart;
    private IPlayerCallback mCallback;

    /**
     * Paths are added in list order; a null or empty mCachePath makes every remote path fail to
     * download.
     */
    private VelremexPlayer(Context c, List<String> paths, IPlayerCallback l) {
        init();
        for (String path : paths)
            if (!mPlayList.contains(path))
                mPlayList.add(path);
        mCallback = l;
        mContext = c;
        mCachePath = FileUtils.createLocalDevicePath(mContext, "audio/");
        mStart = true;
        mThread = new Thread(task);
        mThread.setName("#Player Thread");
        mThread.setDaemon(true);
        mThread.start();
    }

    private void init() {
        mPath = null;
        mPlayer = null;
        mThread = null;
        mPlayList.clear();
    }

    /**
     * A null or empty path clears mProxy and returns null without stopping any previous instance.
     */
    public static VelremexPlayer create(Context c, String path, IPlayerCallback l) {
        if (path != null && !path.equals("")) {
            List<String> list = new ArrayList<String>();
            list.add(path);
            mProxy = new VelremexPlayer(c, list, l);
        } else
            mProxy = null;
        return mProxy;
    }

    public static VelremexPlayer create(Context c, List<String> paths, IPlayerCallback l) {
        if (paths != null && !paths.isEmpty())
            mProxy = new VelremexPlayer(c, paths, l);
        else
            mProxy = null;
        return mProxy;
    }

    /**
     * 停止所有播放，并释放多媒对象文
     */
    public static void stopAll() {
        // stop removes the current entry and drops the player; release then ends the worker loop
        // and waits for it.
        if (mProxy != null) {
            mProxy.stop();
            mProxy.release();
            mProxy = null;
        }
    }

    public static boolean isRunning() {
        return mProxy != null && mProxy.isPlaying();
    }

    /**
     * Returns milliseconds, or 0 for an empty path or any failure; the probe player is stopped (if
     * prepared) and released in finally.
     */
    public static int calculateDuration(String path) {
        if (StringUtils.isEmpty(path))
            return 0;
        // prepared decides whether stop is called in finally, since MediaPlayer.stop on an
        // unprepared player is an invalid-state call.
        MediaPlayer mp = null;
        boolean prepared = false;
        try {
            mp = new MediaPlayer();
            mp.setDataSource(path);
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (mp != null) {
                        mp.stop();
                        mp.release();
                    }
                    return false;
                }
            });
            mp.prepare();
            prepared = true;
            return mp.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mp != null) {
                if (prepared)
                    mp.stop();
                mp.release();
            }
        }
        return 0;
    }

    private String nextPath() {
        return mPlayList.peek();
    }

    private void removePath(String path) {
        if (StringUtils.isEmpty(path))
            return;
        mPlayList.remove(path);/* 从播放列表删除 */
    }

    private void callback(int status, int progress, int total, String path) {
        if (mCallback != null)
            mCallback.callback(status, progress, total, path);
    }

    public void pause() {
        // Pauses only a playing player; the worker loop then stays in its idle branch.
        if (mPlayer != null && mPlayer.isPlaying())
            mPlayer.pause();
    }

    public void resume() {
        if (mPlayer != null && !mPlayer.isPlaying())
            mPlayer.start();
    }

    /**
     * key is the queue entry and path the local file; listeners use key so removal matches the
     * entry even for downloaded files.
     */
    private boolean play(final String key, String path) {
        boolean start = false;
        try {
            File pf = new File(path);
            if (!pf.exists()) {
                Log.e(TAG, "jdoe : play 文件不存在 f=" + path);
                return false;
            }
            mPlayer = new MediaPlayer();
            mPrepared = false;
            mPlayer.reset();
            mPlayer.setDataSource(path);
            mPlayer.setLooping(false);
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Runs after playback finishes: removing the entry and nulling mPlayer lets
                    // the worker loop start the next path on its next pass.
                    int dur = mp.getDuration();
                    removePath(key);/* 从播放列表删除 */
                    stopPlayer();
                    mHandler.obtainMessage(STATUS_PLAY_COMPLETED, 0, dur, key).sendToTarget();
                }
            });
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    removePath(key);/* 从播放列表删除 */
                    stopPlayer();
                    mHandler.obtainMessage(STATUS_ERROR, 0, 0, key).sendToTarget();
                    return false;
                }
            });
            mPlayer.prepare();
            mPlayer.start();
            start = true;
            mPrepared = true;
        } catch (Exception e) {
            // Any setup failure removes the entry, drops the player and deletes the file at path,
            // so a bad cached download is fetched again next time; when path is a local entry,
            // that file is deleted too.
            e.printStackTrace();
            removePath(key);/* 从播放列表删除 */
            stopPlayer();/* 停止之前可能有异常的播放器 */
            File file = new File(path);
            file.delete();
            mHandler.obtainMessage(STATUS_ERROR, 0, 0, key).sendToTarget();
        }
        return start;
    }

    /**
     * Synchronized with the state getters so a query never sees a released player; mPrepared gates
     * stop because stopping an unprepared player is an invalid-state call.
     */
    private synchronized void stopPlayer() {
        if (mPlayer != null) {
            try {
                if (mPrepared)
                    mPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mPlayer.release();
                mPlayer = null;
            }
        }
    }

    private synchronized int getDuration() {
        return mPlayer != null ? mPlayer.getDuration() : 0;
    }

    private synchronized int getCurrentPosition() {
        return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
    }

    /**
     * Returns the queue entry, a URL or local path, not the downloaded file; empty when nothing is
     * current.
     */
    public String getPlayFile() {
        return mPath != null ? mPath : "";
    }

    public synchronized boolean isPlaying() {
        return mPlayer != null ? mPlayer.isPlaying() : false;
    }

    public void stop() {
        // Removing the entry first keeps the worker from restarting the same path once mPlayer
        // becomes null.
        removePath(mPath);
        stopPlayer();
    }

    public void release() {
        try {
            // Clearing mStart and then joining waits for the worker's current pass, including any
            // sleep or download in progress, to finish.
            mStart = false;
            if (mThread != null) {
                mThread.join();
                mThread = null;
            }
            stopPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
