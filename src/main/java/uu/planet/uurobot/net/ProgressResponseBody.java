/*
 * Wraps an OkHttp response body so that reading it reports download progress to the listener on
 * the reading thread.
 */
package uu.planet.uurobot.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 下载进度: 包装响应体, 每读入一段报告已读字节数, 读完时 done 为 true
 */
public class ProgressResponseBody extends ResponseBody {

    public interface ProgressResponseListener {
        void onResponseProgress(long bytesRead, long contentLength, boolean done);
    }

    ResponseBody mResponseBody;
    ProgressResponseListener mListener;
    BufferedSource mSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressResponseListener listener) {
        mResponseBody = responseBody;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mResponseBody.contentType();
    }

    @Override
    public long contentLength() {
        return mResponseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The wrapped source is built once and kept, so every caller reads one stream and shares
        // one running count.
        if (mSource == null) {
            mSource = Okio.buffer(new ForwardingSource(mResponseBody.source()) {
                long bytesRead = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // End of stream returns -1, which adds nothing and sets done. A 100-byte body
                    // read as 64, then 36, then -1 reports (64,100,false), (100,100,false),
                    // (100,100,true).
                    bytesRead += read != -1 ? read : 0;
                    if (mListener != null) {
                        mListener.onResponseProgress(bytesRead, contentLength(), read == -1);
                    }
                    return read;
                }
            });
        }
        return mSource;
    }
}
