/*
 * Multipart request body that reports upload progress while it is written.
 */
package com.parse;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/* package */ class ProgressRequestBody extends MultipartEntity {
  private final ProgressCallback progressCallback;

  public ProgressRequestBody(HttpMultipartMode mode,
      ProgressCallback progressCallback) {
    super(mode);
    this.progressCallback = progressCallback;
  }

  @Override
  public void writeTo(OutputStream output) throws IOException {
    // Wraps the output so each write is counted against the whole entity's length, letting the
    // callback report progress relative to the total size.
    super.writeTo(new ProgressOutputStream(output, progressCallback, getContentLength()));
  }
}
