// Stand-in for lib_zxing's CaptureFragment. The camera is an image file named by system property
// guanggao.camera: on resume the fragment decodes a QR code from it with zxing core and reports
// the text (or a failure: no file, no code) on the main thread.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.EnumMap;
import java.util.Map;

public class CaptureFragment extends Fragment {
    private CodeUtils.AnalyzeCallback analyzeCallback;

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback callback) {
        analyzeCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is only an empty frame. The library's fragment shows a live camera preview with a
        // scan viewfinder and decodes the frames it captures.
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        String path = System.getProperty("guanggao.camera");
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap picture = null;
            String text = null;
            try {
                byte[] data = Files.readAllBytes(Paths.get(path));
                picture = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (picture != null) text = decode(picture);
            } catch (IOException | RuntimeException e) {
                // no picture: reported as a failed scan
            }
            Bitmap shot = picture;
            String found = text;
            main.post(() -> {
                if (analyzeCallback == null) return;
                if (found != null) analyzeCallback.onAnalyzeSuccess(shot, found);
                else analyzeCallback.onAnalyzeFailed();
            });
        }).start();
    }

    private static String decode(Bitmap picture) {
        int w = picture.getWidth(), h = picture.getHeight();
        int[] pixels = new int[w * h];
        picture.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(image, hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
