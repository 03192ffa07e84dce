/*
 * Downloads the resource at a URL with an HTTP GET and stores it in a local file. Images (type 0)
 * are decoded and re-encoded as PNG, and other types are copied as raw bytes in chunks of at most
 * 5120 bytes. Two static flags, cancelled and paused, are shared by every instance: cancel() and
 * pause() set them, and the copy loops read them, so a download in one thread can be stopped from
 * another. Progress goes to a DownloadManager task or to VideoPlayback.mget3DTask, and either one
 * can end the copy by returning false. FileNotFoundException and IOException reach the caller,
 * while other exceptions are only logged.
 */
package com.qualcomm.QCARSamples.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.qualcomm.QCARSamples.VideoPlayback.VideoPlayback;
import com.qualcomm.QCARSamples.util2.Logger;
import com.qualcomm.QCARSamples.settings.AppSettings;
import com.qualcomm.QCARSamples.util.DownloadManager;
import com.qualcomm.QCARSamples.util.DownloadTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader
{
    /**
     * Both timeouts are in milliseconds, as HttpURLConnection expects, so the constructor's 30000
     * allows 30 seconds to connect and 30 seconds between reads.
     */
    private final int connectTimeout;
    private final int readTimeout;
    /**
     * Static, so cancel() on any instance reaches a download running in another; volatile, so the
     * copy loop sees a write made by another thread. Only the type 1 and 4 loop reads it.
     */
    private static volatile boolean cancelled = false;
    /**
     * Read only through isPaused(), and only by the type 2 loop.
     */
    private static volatile boolean paused = false;
    
    public HttpDownloader()
    {
        super();
        this.connectTimeout = 30000;
        this.readTimeout = 30000;
    }
    
    /**
     * Handles only types 0 and 3, with no progress, cancel or pause checks. Any other type logs an
     * error and creates no file.
     */
    private void writeFile(final String aUrl, final File aFilePath, final int fileType) throws IOException {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        HttpURLConnection httpURLConnection = null;
        // 5120 bytes is both the chunk size and the BufferedInputStream buffer size.
        final byte[] array = new byte[5120];
        try {
            final URL url = new URL(aUrl);
            httpURLConnection = (HttpURLConnection)url.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setConnectTimeout(this.connectTimeout);
            httpURLConnection.setReadTimeout(this.readTimeout);
            httpURLConnection.connect();
            inputStream = httpURLConnection.getInputStream();
            if (inputStream != null) {
                Bitmap decodeStream = null;
                switch (fileType) {
                    case 0: {
                        // The stream is consumed before the file is opened, and the file is
                        // created only for a decoded image, so an undecodable one leaves no file.
                        decodeStream = BitmapFactory.decodeStream(inputStream);
                        if (decodeStream != null) {
                            aFilePath.getParentFile().mkdirs();
                            fileOutputStream = new FileOutputStream(aFilePath);
                            // PNG is lossless, so the quality argument of 100 has no effect. The
                            // saved file is PNG whatever format the server sent.
                            decodeStream.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                            break;
                        }
                        break;
                    }
                    case 3: {
                        aFilePath.getParentFile().mkdirs();
                        fileOutputStream = new FileOutputStream(aFilePath);
                        final BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, array.length);
                        while (true) {
                            final int read = bufferedInputStream.read(array);
                            if (read == -1) {
                                break;
                            }
                            // Besides end of stream (-1), a read of 0 bytes also ends the copy.
                            if (read <= 0) {
                                break;
                            }
                            fileOutputStream.write(array, 0, read);
                        }
                        break;
                    }
                    default: {
                        Log.e("HttpConnection", "The file which is not supported :" + aFilePath.getPath());
                        break;
                    }
                }
            }
        }
        catch (FileNotFoundException ex) {
            Logger.logDebug("FileNotFoundException");
            throw ex;
        }
        catch (SecurityException ex2) {
            Logger.logDebug("SecurityException");
        }
        catch (IOException ex3) {
            Logger.logDebug("IOException");
            throw ex3;
        }
        catch (Exception ex4) {
            Logger.logDebug("Exception");
        }
        finally {
            try {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            }
            catch (Exception ex5) {}
        }
    }
    
    /**
     * taskId is the key into DownloadManager.tasks for types 1 and 4. Type 3 reports to
     * VideoPlayback.mget3DTask instead, and types 0 and 2 report no progress.
     */
    private void writeFileWithProgress(final String aUrl, final File aFilePath, final int fileType, final int taskId) throws IOException {
        // Declared outside the try so the finally block can close it together with the raw stream.
        BufferedInputStream bufferedInputStream = null;
        FileOutputStream fileOutputStream = null;
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        final byte[] array = new byte[5120];
        try {
            final URL url = new URL(aUrl);
            httpURLConnection = (HttpURLConnection)url.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setConnectTimeout(this.connectTimeout);
            httpURLConnection.setReadTimeout(this.readTimeout);
            httpURLConnection.connect();
            inputStream = httpURLConnection.getInputStream();
            if (inputStream != null) {
                Bitmap decodeStream = null;
                switch (fileType) {
                    case 0: {
                        decodeStream = BitmapFactory.decodeStream(inputStream);
                        if (decodeStream != null) {
                            aFilePath.getParentFile().mkdirs();
                            fileOutputStream = new FileOutputStream(aFilePath);
                            decodeStream.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                            break;
                        }
                        break;
                    }
                    case 1:
                    case 4: {
                        // setTotal runs only when the task exists and sharing is on.
                        // getContentLength is -1 when the server sends no length, so the total can
                        // be -1.
                        if (DownloadManager.tasks.get(taskId) != null && AppSettings.getInstance().getShareEnabled()) {
                            ((DownloadTask) DownloadManager.tasks.get(taskId)).setTotal(httpURLConnection.getContentLength());
                        }
                        aFilePath.getParentFile().mkdirs();
                        fileOutputStream = new FileOutputStream(aFilePath);
                        bufferedInputStream = new BufferedInputStream(inputStream, array.length);
                        while (true) {
                            final int read = bufferedInputStream.read(array);
                            // a cancelled download stops before writing the chunk just read
                            if (read == -1 || cancelled || read <= 0) {
                                break;
                            }
                            fileOutputStream.write(array, 0, read);
                            // Unlike setTotal, this check does not depend on the share setting.
                            // For a 12000-byte body, reportProgress gets at most 5120 bytes per
                            // call, for example 5120, 5120 and 1760. A false return stops the copy
                            // and leaves a partial file.
                            if (DownloadManager.tasks.get(taskId) != null && !((DownloadTask) DownloadManager.tasks.get(taskId)).reportProgress(read)) {
                                break;
                            }
                        }
                        break;
                    }
                    // Pause is checked only after a chunk is written, so at most one more chunk
                    // lands after pause(). The method then returns normally with a partial file.
                    case 2: {
                        aFilePath.getParentFile().mkdirs();
                        fileOutputStream = new FileOutputStream(aFilePath);
                        // This stream uses BufferedInputStream's default buffer size rather than
                        // 5120, but reads still fill the 5120-byte array.
                        bufferedInputStream = new BufferedInputStream(inputStream);
                        while (true) {
                            final int read = bufferedInputStream.read(array);
                            if (read == -1 || read <= 0) {
                                break;
                            }
                            fileOutputStream.write(array, 0, read);
                            if (isPaused()) {
                                break;
                            }
                        }
                        break;
                    }
                    case 3: {
                        // Both setMaxProgress and reportProgress depend on the share setting. With
                        // sharing off, the file is copied with no progress reporting at all.
                        if (AppSettings.getInstance().getShareEnabled()) {
                            VideoPlayback.mget3DTask.setMaxProgress(httpURLConnection.getContentLength());
                        }
                        aFilePath.getParentFile().mkdirs();
                        fileOutputStream = new FileOutputStream(aFilePath);
                        bufferedInputStream = new BufferedInputStream(inputStream, array.length);
                        while (true) {
                            final int read = bufferedInputStream.read(array);
                            if (read == -1 || read <= 0) {
                                break;
                            }
                            fileOutputStream.write(array, 0, read);
                            if (AppSettings.getInstance().getShareEnabled() && !VideoPlayback.mget3DTask.reportProgress(read)) {
                                break;
                            }
                        }
                        break;
                    }
                    default: {
                        Log.e("HttpConnection", "The file which is not supported :" + aFilePath.getPath());
                        break;
                    }
                }
            }
        }
        catch (FileNotFoundException ex) {
            Logger.logDebug("FileNotFoundException");
            throw ex;
        }
        catch (SecurityException ex2) {
            Logger.logDebug("SecurityException");
        }
        catch (IOException ex3) {
            Logger.logDebug("IOException");
            throw ex3;
        }
        catch (Exception ex4) {
            Logger.logDebug("Exception");
        }
        finally {
            try {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
            }
            catch (Exception ex5) {}
        }
    }
    
    /**
     * Sends a HEAD request and returns the reported size. It returns 0 for a response code other
     * than 200, for a missing resource and for non-IO failures, and -1 when a 200 response has no
     * length. Other IOExceptions, such as timeouts, are rethrown.
     */
    public long getContentLength(final String aUrl) throws IOException {
        int contentLength = 0;
        HttpURLConnection httpURLConnection = null;
        try {
            final URL url = new URL(aUrl);
            httpURLConnection = (HttpURLConnection)url.openConnection();
            httpURLConnection.setRequestMethod("HEAD");
            httpURLConnection.setConnectTimeout(this.connectTimeout);
            httpURLConnection.setReadTimeout(this.readTimeout);
            httpURLConnection.connect();
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                contentLength = httpURLConnection.getContentLength();
            }
        }
        catch (FileNotFoundException ex) {
            ex.getMessage();
            Logger.logDebug("FileNotFoundException");
            return 0L;
        }
        catch (SecurityException ex2) {
            Logger.logDebug("SecurityException");
            return 0L;
        }
        catch (IOException ex3) {
            Logger.logDebug("IOException");
            throw ex3;
        }
        catch (Exception ex4) {
            Logger.logDebug("Exception");
            return 0L;
        }
        finally {
            try {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            catch (Exception ex5) {}
        }
        return contentLength;
    }
    
    /**
     * Always type 2 with task id 0. A failed download throws IOException, so the caller can tell
     * it from a paused or finished one. Cancelled is not reset, but type 2 never reads it.
     */
    public void fetchFile(final String aUrl, final File aFilePath) throws IOException {
        paused = false;
        this.writeFileWithProgress(aUrl, aFilePath, 2, 0);
        Log.d("test", "aFilePath:" + aFilePath);
    }
    
    /**
     * Only the type 1 and 4 loop of writeFileWithProgress checks this flag. It stays set until the
     * next fetchFileWithProgress call clears it.
     */
    public void cancel() {
        cancelled = true;
    }
    
    /**
     * Neither flag is reset here, and writeFile never reads them, so pause() and cancel() have no
     * effect on this path.
     */
    public void fetchFileByType(final String aUrl, final File aFilePath, final int fileType) throws IOException {
        try {
            this.writeFile(aUrl, aFilePath, fileType);
        }
        catch (IOException ex) {
            throw ex;
        }
    }
    
    /**
     * Both flags are cleared before the download starts, so a cancel() or pause() made before this
     * call is lost. Only a call made during the copy can stop it.
     */
    public void fetchFileWithProgress(final String aUrl, final File aFilePath, final int fileType, final int taskId) throws IOException {
        cancelled = false;
        paused = false;
        try {
            this.writeFileWithProgress(aUrl, aFilePath, fileType, taskId);
        }
        catch (IOException ex) {
            throw ex;
        }
    }
    
    /**
     * Only the type 2 loop honors this flag, which is the path fetchFile uses. Types 0, 1, 3 and 4
     * ignore it.
     */
    public void pause() {
        paused = true;
    }
    
    public boolean isPaused() {
        return paused;
    }
}
