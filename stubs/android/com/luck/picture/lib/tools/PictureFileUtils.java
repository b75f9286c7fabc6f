// Stand-in for PictureSelector 2.x PictureFileUtils.
package com.luck.picture.lib.tools;

import android.content.Context;

public final class PictureFileUtils {
    /** The stand-in picks through the system picker and writes no cache files, so there is nothing to delete. */
    public static void deleteCacheDirFile(Context context) {
    }
}
