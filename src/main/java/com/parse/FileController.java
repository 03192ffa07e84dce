/*
 * Tracks one uploaded file through FileState values and performs its save as a multipart HTTP
 * POST. save checks that no transfer is running and does nothing unless the file is DIRTY. It
 * moves to SAVING, builds an "upload_file" command, and passes its JSON to uploadFile. uploadFile
 * builds the POST body once from the name, url, post_params and post_url fields, runs it, and
 * moves to DATA_AVAILABLE. Any state change other than to SAVING or FETCHING drops the current
 * task and command.
 */
package com.parse;

import android.webkit.MimeTypeMap;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class FileController {

    private String name = null;
    private String url = null;
    private byte[] data;

    /**
     * previousState is the state held before the last real change, so restoreState can step back
     * once.
     */
    private FileState state;
    private FileState previousState;

    private CallbackTask task = null;
    private ParseCommand command = null;

    private HttpPost postRequest = null;

    private ArrayList pendingCallbacks = new ArrayList();

    FileController(String name, String url) {
        this.name = name;
        this.url = url;

        setState(FileState.AWAITING_FETCH);
    }

    private void setState(FileState newState) {
        synchronized (this) {
            // Only the two in-progress states keep task and command. Every other state discards
            // them.
            if (newState != FileState.SAVING && newState != FileState.FETCHING) {
                this.task = null;
                this.command = null;
            }
            // Setting the current state again leaves previousState alone. For example, DIRTY to
            // SAVING records DIRTY, and a repeated SAVING keeps it.
            if (state != newState) {
                this.previousState = state;
                this.state = newState;
            }
        }
    }

    private void prepareRequest(JSONObject objectData, ProgressCallback progressCallback) {
        JSONObject postParams;
        try {
            // Name and url are overwritten from the upload response data. Any missing key becomes
            // a RuntimeException carrying only the JSON message.
            this.name = objectData.getString("name");
            this.url = objectData.getString("url");
            postParams = objectData.getJSONObject("post_params");
        } catch (JSONException e) {
            throw new RuntimeException(e.getMessage());
        }

        String mimeType = null;
        ProgressRequestBody httpRequestBody = new ProgressRequestBody(HttpMultipartMode.BROWSER_COMPATIBLE, progressCallback);

        // Determine mime-type from the file extension.
        if (this.name.lastIndexOf(".") != -1) {
            String extension = this.name.substring(this.name.lastIndexOf(".") + 1);

            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }

        try {
            httpRequestBody.addPart("Content-Type", new StringBody(mimeType));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }

        // Add the post params.
        for (Iterator<String> keyIterator = postParams.keys(); keyIterator.hasNext();) {
            String key = keyIterator.next();

            try {
                httpRequestBody.addPart(key, new StringBody(postParams.getString(key)));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e.getMessage());
            } catch (JSONException e) {
                throw new RuntimeException(e.getMessage());
            }
        }


        // Add the file.
        httpRequestBody.addPart("file", new ByteArrayBody(this.data, mimeType, "file"));

        try {
            this.postRequest = new HttpPost(objectData.getString("post_url"));
        } catch (JSONException e) {
            throw new RuntimeException(e.getMessage());
        }

        this.postRequest.setEntity(httpRequestBody);
    }

    /**
     * With saving false, the state checks and the switch to SAVING are skipped. uploadFile then
     * proceeds only if the state is already SAVING.
     */
    private void saveInternal(boolean saving, ProgressCallback progressCallback) throws ParseException {
        if (saving) {
            checkNotBusy();

            if (this.state != FileState.DIRTY) {
                return;
            }

            setState(FileState.SAVING);
        }

        try {
            if (false) {
                // Unreachable; keeps the catch clause below valid.
                throw (ParseException) null;
            }
            // On ParseException the state held before SAVING is restored and the error rethrown.
            uploadFile((JSONObject) createCommand().toJson(), progressCallback);
        } catch (ParseException exception) {
            // Only a ParseException restores the previous state. For example, a failure during
            // SAVING that began from DIRTY returns the file to DIRTY.
            restoreState();
            throw exception;
        }
    }

    private void uploadFile(JSONObject objectData, ProgressCallback progressCallback) {
        // setup request, and run.
        if (this.state == FileState.SAVING) {
            // The POST is prepared once and kept in postRequest. A later upload reuses the same
            // body and URL.
            if (this.postRequest == null) {
                prepareRequest(objectData, progressCallback);
            }

            HttpRequestRunner requestRunner = new HttpRequestRunner(this.postRequest, 1000, 5);
            requestRunner.execute((Void[])null);

            // Moving to DATA_AVAILABLE also clears task and command through setState.
            setState(FileState.DATA_AVAILABLE);
        }
    }

    private void restoreState() {
        this.setState(this.previousState);
    }

    private ParseCommand createCommand() {
        // The command is stored in the field as well, where setState clears it once the save
        // leaves SAVING.
        command = new ParseCommand("upload_file");
        command.initialize();

        if (this.name != null) {
            command.addParameter("name", this.name);
        }

        return command;
    }

    protected void checkNotBusy() {
        synchronized (this) {
            // Only the two in-progress states are rejected. DIRTY, AWAITING_FETCH and
            // DATA_AVAILABLE all pass.
            if (this.state == FileState.SAVING || this.state == FileState.FETCHING) {
                throw new RuntimeException("This query has an outstanding network connection. You have to wait until it's done.");
            }
        }
    }

    public String getName() {
        return this.name;
    }

    /** Returns whether the file has changes that have not been saved yet.
     */
    public boolean isDirty() {
        return this.state == FileState.DIRTY;
    }

    public String getUrl() {
        return url;
    }

    public void save() throws ParseException {
        saveInternal(true, null);
        return;
    }
}
