/*
 * Fetches an image from a URL on a background thread and, when done, shows it in the given view
 * and stores it in the app's icon cache. The caller passes two strings to execute: params[0] is
 * the cache key and params[1] is the image URL. doInBackground hands both to downloadIcon.
 * downloadIcon records the key in iconKey and returns the bitmap, or null on any failure.
 * onPostExecute then calls onIconDownloaded on the UI thread, which reads the same iconKey.
 */
package com.bravidor.speedtestmaster.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bravidor.speedtestmaster.application.SpeedTestApplication;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadIconAsyncTask extends AsyncTask<String,String,Bitmap> {

    /**
     * Written by downloadIcon on the worker thread and read by onIconDownloaded on the UI thread;
     * it stays null if downloading never started.
     */
    String iconKey;
    private ImageView iconView;

    public DownloadIconAsyncTask() {
    }

    /**
     * The downloaded icon is shown in this view and kept in the app's icon cache under its key
     * (activity/HistoryDetailActivity).
     */
    public DownloadIconAsyncTask(ImageView iconView) {
        this.iconView = iconView;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return downloadIcon(params);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        onIconDownloaded(bitmap);
    }

    /**
     * Does nothing when the task was built without a view or the download failed, so nothing is
     * cached for a null bitmap.
     */
    protected void onIconDownloaded(Bitmap bitmap){
        if (iconView != null && bitmap != null) {
            SpeedTestApplication.getInstance().cacheIcon(iconKey, bitmap);
            iconView.setImageBitmap(bitmap);
        }
    }

    /**
     * A missing second param, a malformed URL, a network error or undecodable data all end in
     * null, because every exception is caught here.
     */
    protected Bitmap downloadIcon(String... params) {
        try {
            iconKey = params[0];
            String imgUrlString = params[1];
            URL url = new URL(imgUrlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                InputStream input = connection.getInputStream();
                try {
                    Bitmap myBitmap = BitmapFactory.decodeStream(input);
                    if (myBitmap != null) {
                        return myBitmap;
                    }
                } finally {
                    // Nested finally blocks close the stream first and then disconnect, so the
                    // connection is released even when decoding throws.
                    try {
                        input.close();
                    } catch (Exception ignored) {
                    }
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {

        }
        return null;
    }
}
