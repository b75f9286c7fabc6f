// Stand-in for youth banner 1.4's com.youth.banner.loader.ImageLoader: makes the ImageView for one banner page
// and has the app load the image into it.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
