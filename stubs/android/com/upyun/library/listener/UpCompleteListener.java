// Stand-in for UpYun Android SDK's UpCompleteListener.
package com.upyun.library.listener;

public interface UpCompleteListener {
    void onComplete(boolean isSuccess, String result);
}
