package com.belrinor.remind.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Copies asset files into the app's external files dir and lists them there.
 */
public class AssetHelper {
    private static AssetHelper instance;
    private Context context;

    private AssetHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AssetHelper getInstance(Context context) {
        if (instance == null)
            instance = new AssetHelper(context);
        else
            instance.context = context.getApplicationContext();
        return instance;
    }

    /* 目录路径，以分隔符结尾 */
    public String getFilePath(String dir) {
        File root = context.getExternalFilesDir(null);
        if (root == null)
            root = context.getFilesDir();
        return root.getAbsolutePath() + File.separator + dir + File.separator;
    }

    /* 把 assets/assetDir 下的文件复制到 getFilePath(sdDir)，已有的文件不再复制 */
    public void copyAssetsToSD(String assetDir, String sdDir) {
        AssetManager assets = context.getAssets();
        File dir = new File(getFilePath(sdDir));
        dir.mkdirs();
        try {
            String[] names = assets.list(assetDir);
            if (names == null)
                return;
            for (String name : names) {
                File out = new File(dir, name);
                if (out.exists() && out.length() > 0)
                    continue;
                InputStream in = assets.open(assetDir + "/" + name);
                OutputStream os = new FileOutputStream(out);
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) > 0)
                    os.write(buf, 0, len);
                os.close();
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /* getFilePath(dir) 下的文件路径 */
    public ArrayList<String> getImages(String dir) {
        ArrayList<String> list = new ArrayList<>();
        String path = getFilePath(dir);
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile())
                    list.add(path + f.getName());
            }
        }
        return list;
    }

    public String getStrFromAssetsFile(String name) {
        try {
            InputStream in = context.getAssets().open(name);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0)
                bos.write(buf, 0, len);
            in.close();
            return bos.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
