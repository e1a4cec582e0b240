/*
 * Downloads remote images into local files on a fixed pool of two worker threads and reports each
 * outcome through a callback. downloadImage wraps a request in a runnable and hands it to the
 * executor, building a new executor first if the current one was shut down. Each runnable calls
 * beginBlockingDownload, which runs fetchImage and turns a true result into onSuccess and a false
 * result or any exception into onFailure. fetchImage checks the target file and URL, issues an
 * HTTP GET, writes a 200 response body to a temporary file and renames it onto the target.
 */
package com.amazon.alta.h2shared.helpers;

import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.util.Log;

import com.amazon.alta.h2shared.images.ImageMetadata;
import com.amazon.alta.h2shared.utils.FileUtils;
import com.amazon.alta.h2shared.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * Utility class to handle downloading of avatar images and
 * managing them locally.
 */
public class ImageDownloader {

    private static final String TAG = Utils.getTag(ImageDownloader.class);

    /**
     * Every executor built by initializeExecutor uses this same queue. It is unbounded, so a
     * running pool never grows past its core size and extra tasks wait here instead of being
     * rejected.
     */
    private final BlockingQueue<Runnable> mQueue = new LinkedBlockingQueue<>();

    /**
     * Sent as the User-Agent header of every request, built once from the device model, SDK level
     * and brand.
     */
    private static final String UA_STRING = String.format(Locale.US,
            "%s/%s (%s; Android %d; %s)",
            "com.amazon.alta", "1.0.0", Build.MODEL, Build.VERSION.SDK_INT, Build.BRAND
    );

    private final int mThreadPoolSize;
    /**
     * Not final because downloadImage replaces it after a shutdown, and that check and replacement
     * run under the instance lock.
     */
    private ThreadPoolExecutor mExecutor;

    /**
     * Basic Constructor.
     */
    public ImageDownloader() {
        mThreadPoolSize = 2;
        initializeExecutor();
    }

    private final class ImageDownloaderRunnable implements Runnable {

        private final ImageMetadata mImageMetadata;
        private final IImageDownloadCallback mCallback;

        public ImageDownloaderRunnable(
                final ImageMetadata metadataInfo, final IImageDownloadCallback callback
        ) {
            this.mImageMetadata = metadataInfo;
            this.mCallback = callback;
        }

        @Override
        public final void run() {
            // Runs on a pool thread, so both callback methods are invoked on that worker thread,
            // not on the thread that called downloadImage.
            ImageDownloader.beginBlockingDownload(mImageMetadata, mCallback);
        }
    }

    /**
     * Interface for callbacks related to monitoring requests lifecycle.
     *
     * Accessible for outside classes.
     */
    public interface IImageDownloadCallback {

        void onSuccess(final ImageMetadata result);

        void onFailure(final ImageMetadata result);
    }

    /**
     * Queue the download of the image pointed by metadata on the executor,
     * and create a cache of it.
     *
     * @param metadata Metadata about the image to be fetched.
     * @param callback Callback to be invoked on success/failure of the fetch.
     */
    public final synchronized void downloadImage(
            final ImageMetadata metadata, final IImageDownloadCallback callback
    ) {
        ImageDownloaderRunnable imageDownloaderRunnable =
                new ImageDownloaderRunnable(metadata, callback);
        // A shut-down executor would reject the task and only log it, so a fresh executor is built
        // before submitting.
        if (mExecutor.isShutdown()) {
            initializeExecutor();
        }
        mExecutor.execute(imageDownloaderRunnable);
    }

    /**
     * Downloads the image pointed by the metadata Uri into a local cache.
     *
     * This method will block on the thread of caller until image download
     * is complete.
     *
     * @param metadata Metadata about the image to be fetched.
     * @param callback Callback to be invoked on success/failure of the fetch.
     */
    public static void beginBlockingDownload(
            final ImageMetadata metadata, final IImageDownloadCallback callback
    ) {
        // The exception is thrown before any callback runs, so the caller gets no onFailure for
        // null metadata.
        if (metadata == null) {
            throw new IllegalArgumentException("Cannot fetch image, metadata object is null");
        }
        // A successful fetch returns early, so each request gets exactly one of onSuccess or
        // onFailure; exceptions thrown by fetchImage, including rethrown network errors, are
        // logged here and end in onFailure.
        try {
            if (fetchImage(metadata)) {
                if (callback != null) {
                    callback.onSuccess(metadata);
                }

                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot fetch image, failed while downloading to cache.");
        }

        // FallThrough
        if (callback != null) {
            callback.onFailure(metadata);
        }
    }

    private static boolean fetchImage(
            final ImageMetadata metadata
    ) throws Exception {

        boolean success = false;

        // Nothing is requested when the local file or remote URI is missing or the URI fails
        // isValidURL; the method then returns false.
        if (metadata.getLocalFile() == null
                || metadata.getRemoteUri() == null
                || !isValidURL(metadata.getRemoteUri())) {
            Log.e(TAG, "Cannot fetch image without source and valid target URIs."
            );
        } else {
            AndroidHttpClient httpClient = AndroidHttpClient.newInstance(UA_STRING);
            HttpGet httpget = new HttpGet(metadata.getRemoteUri());
            final HttpResponse response;
            try {
                response = httpClient.execute(httpget);
            } catch (final Exception e) {
                // The client is closed here because the rethrow skips every later close.
                httpClient.close();
                throw e;
            }

            // Any other status, or a null response or entity, leaves success false, and the client
            // is closed by the check below.
            if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    OutputStream outputStream = null;
                    try {
                        // Download to a temporary file first, then replace the target
                        File tmpFile = new File(metadata.getLocalPath() + "_tmp");
                        // For a local path of /cache/a.png the body is first written to
                        // /cache/a.png_tmp.
                        outputStream = new BufferedOutputStream(
                                new FileOutputStream(tmpFile)
                        );
                        entity.writeTo(outputStream);

                        File dest = metadata.getLocalFile();

                        // The old target is deleted first so that renameTo can put the new file in
                        // its place.
                        if (dest.exists()) {
                            dest.delete();
                        }
                        tmpFile.renameTo(dest);
                        FileUtils.shareFileOrDirectory(dest.getAbsolutePath());
                        success = true;
                    } finally {
                        try {
                            if (outputStream != null) {
                                outputStream.close();
                            }
                            // An IOException from any of these cleanup calls is only logged and
                            // does not change the returned result.
                            entity.consumeContent();
                            httpClient.close();
                        } catch (IOException e) {
                            Log.w(TAG, "Ignoring exception while freeing resources: ", e);
                        }
                    }
                }
            }
            // A download closes the client in its finally above; any other answer closes it here.
            if (!success) {
                httpClient.close();
            }
        }

        return success;
    }

    /**
     * The URL constructor rejects strings with no scheme or an unknown protocol, and toURI rejects
     * strings that fail URI syntax, such as a host containing a space.
     */
    private static boolean isValidURL(final String uri) {
        boolean valid;

        try {
            URL realURL = new URL(uri);
            try {
                realURL.toURI();
                valid = true;
            } catch (URISyntaxException e) {
                valid = false;
            }
        } catch (MalformedURLException e) {
            valid = false;
        }

        return valid;
    }

    private void initializeExecutor() {
        // Core and maximum sizes are both two, so the one-minute keep-alive never ends these
        // threads and at most two downloads run at once.
        mExecutor = new ThreadPoolExecutor(mThreadPoolSize, mThreadPoolSize, 1,
                TimeUnit.MINUTES, mQueue);
        mExecutor.setRejectedExecutionHandler(new RejectedHandler());
    }

    /**
     * A rejected task is only logged, so its callback is never called.
     */
    private static final class RejectedHandler implements RejectedExecutionHandler {
        @Override
        public final void rejectedExecution(final Runnable runnable,
                                            final ThreadPoolExecutor executor) {
            Log.e(
                    TAG, Thread.currentThread().getName()
                    + " execution rejected: " + runnable
            );
        }
    }

}
