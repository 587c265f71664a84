/*
 * Wraps an OkHttp request body so that uploading it reports progress. Type and length come
 * straight from the wrapped body, and writeTo passes every chunk through a counting sink that
 * calls the listener after each write.
 */
package uu.planet.uurobot.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 上传进度: 包装请求体, 每写出一段报告已写字节数
 */
public class ProgressRequestBody extends RequestBody {

    public interface ProgressRequestListener {
        void onRequestProgress(long bytesWritten, long contentLength, boolean done);
    }

    RequestBody mRequestBody;
    ProgressRequestListener mListener;

    public ProgressRequestBody(RequestBody requestBody, ProgressRequestListener listener) {
        mRequestBody = requestBody;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mRequestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mRequestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once before writing, so every callback compares against the same total. done is
        // true when the running count equals it: 1000 bytes written as 512 then 488 report false,
        // then true.
        final long contentLength = contentLength();
        BufferedSink mSink = Okio.buffer(new ForwardingSink(sink) {
            long bytesWritten = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                bytesWritten += byteCount;
                if (mListener != null) {
                    mListener.onRequestProgress(bytesWritten, contentLength, bytesWritten == contentLength);
                }
            }
        });
        mRequestBody.writeTo(mSink);
        // The buffered wrapper holds data until it is flushed. Without this call the last chunk
        // would not reach the real sink or be counted.
        mSink.flush();
    }
}
