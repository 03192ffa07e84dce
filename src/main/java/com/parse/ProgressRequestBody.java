package com.parse;

import com.parse.http.entity.Entity;
import com.parse.http.entity.EntityWrapper;

import java.io.IOException;
import java.io.OutputStream;

/* package */ class ProgressRequestBody extends EntityWrapper {
  private final ProgressCallback progressCallback;

  public ProgressRequestBody(Entity body,
      ProgressCallback progressCallback) {
    super(body);
    this.progressCallback = progressCallback;
  }

  @Override
  public void writeTo(OutputStream output) throws IOException {
    // Passes the full content length so write progress can be measured against it.
    super.writeTo(new ProgressOutputStream(output, progressCallback, getContentLength()));
  }
}
