// Stand-in for UpYun Android SDK's UpProgressListener.
package com.upyun.library.listener;

public interface UpProgressListener {
    void onRequestProgress(long bytesWrite, long contentLength);
}
