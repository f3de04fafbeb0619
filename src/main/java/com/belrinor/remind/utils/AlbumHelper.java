package com.belrinor.remind.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class AlbumHelper {

    /* 相册返回的 Uri 转成文件路径，取不到时返回 "" */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null)
            return "";
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath() == null ? "" : uri.getPath();
        String path = "";
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (index >= 0 && cursor.moveToFirst() && cursor.getString(index) != null)
                path = cursor.getString(index);
            cursor.close();
        }
        return path;
    }
}
