/*
 * An image-loader listener that fades an image in over 500 ms only the first time its URI finishes
 * loading in the process. It records shown URIs in a static synchronized list shared by every
 * instance, so reloads of the same URI appear without animation.
 */
package com.ixlefen.meeting.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageFadeListener extends SimpleImageLoadingListener {
    /**
     * Shared across all listener instances and threads; the contains-then-add pair is not atomic,
     * so two simultaneous first loads may both animate.
     */
    static final List<String> shownImageUris = Collections.synchronizedList(new LinkedList<>());
    private Handler handler;

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null) {
            ImageView imageView = (ImageView) view;
            boolean firstDisplay = !shownImageUris.contains(imageUri);
            if (firstDisplay) {
                FadeInBitmapDisplayer.animate(imageView, 500);
                shownImageUris.add(imageUri);
            }
            // After every successful load, message 2001 is sent when a handler is set, whether or
            // not the image faded in.
            if (handler != null) handler.sendEmptyMessage(2001);
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
