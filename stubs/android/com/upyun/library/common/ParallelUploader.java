// Stand-in for UpYun Android SDK's ParallelUploader: uploads a file to a path of a bucket in one
// HTTP PUT, as UploadEngine does.
package com.upyun.library.common;

import com.upyun.library.listener.UpCompleteListener;
import com.upyun.library.listener.UpProgressListener;
import com.upyun.library.utils.UpYunUtils;

import java.io.File;
import java.util.Map;

public class ParallelUploader {
    private final String bucket;
    private boolean checkMD5;
    private UpProgressListener progressListener;

    public ParallelUploader(String bucket, String operator, String md5Password) {
        this.bucket = bucket;
    }

    /** When set, the file's MD5 goes with the upload (Content-MD5) for the server to check. */
    public void setCheckMD5(boolean check) {
        checkMD5 = check;
    }

    public void setOnProgressListener(UpProgressListener listener) {
        progressListener = listener;
    }

    public void upload(File file, String uploadPath, Map<String, String> params, UpCompleteListener listener) {
        UploadEngine.put(bucket, uploadPath, file, checkMD5 ? UpYunUtils.md5Hex(file) : null, listener, progressListener);
    }
}
