/*
 * Static helpers used across the app: dp to pixel conversion, conversions between image files,
 * Bitmaps and Base64 text, network and device queries, manifest metadata and version lookup, MD5
 * hex digests and an integer-string test. The methods keep no state between calls; the only fields
 * are two device description strings fixed when the class loads. Several methods print a failure
 * and return null or an empty string instead of throwing.
 */
package com.belrinor.remind.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.regex.Pattern;

public class Tool {
    /**
     * Built once at class load from the platform Build fields: brand and model joined by a space,
     * and the release string below.
     */
    public static String DeviceInfo = Build.BRAND+" "+ Build.MODEL;
    public static String SystemInfo = Build.VERSION.RELEASE;

    public static int dp2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5
        // = 28.0, so 28 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String imageToBase64(String path) {
        // A null or empty path returns null at once; a failure while opening or reading also
        // returns null after printing.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        FileInputStream ins = null;
        String code = null;

        try {
            ins = new FileInputStream(path);
            byte[] data = new byte[ins.available()];
            ins.read(data);
            code = Base64.encodeToString(data, Base64.NO_CLOSE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return code;
    }

    //将Base64字符串转换为Bitmap
    public static Bitmap stringToBitmap(String base64){
        Bitmap bitmap = null;
        byte[] bytes;
        try {
            // Everything up to the first comma is dropped, so a data-URI style value with a header
            // before the comma decodes only the Base64 after it.
            if(base64.indexOf(",")!=-1){base64 = base64.substring(base64.indexOf(",") + 1);}
            bytes = Base64.decode(base64, Base64.DEFAULT);
            // Bad Base64 throws and is caught, and BitmapFactory returns null for bytes it cannot
            // decode, so null covers both cases.
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }catch (Exception e){
            e.printStackTrace();
        }
        return bitmap;
    }

    //将图片转换成Bitmap
    public static Bitmap resToBitmap(Resources res,int resourId){
        Bitmap  bitmap = BitmapFactory.decodeResource(res,
                resourId, null);
        return bitmap;
    }

    //将Bitmap转换成String
    public static String bitmapToString(Bitmap bitmap){
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // Always re-encodes as JPEG at quality 30, so transparency is dropped and detail
            // reduced whatever the source format.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);

            baos.flush();
            result = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try {
                if(baos !=null){
                    baos.close();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean isNetWoring(Context context){
        ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        // No active network gives a null NetworkInfo and so false; otherwise the network must be
        // both connected and in the CONNECTED state.
        if (info!=null && info.isConnected()  && info.getState()== NetworkInfo.State.CONNECTED)
            return true;
        else
            return false;
    }

    public static String getPackageName(Context context){
        return context.getPackageName();
    }

    public static String getImei(Context context){
        String vid = "";
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE the user sees a toast and gets an empty string, skipping the
        // random fallback below.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context,"请同意相关权限，否则功能无法使用",Toast.LENGTH_SHORT).show();
            return "";
        }else{
            try {
                vid = manager.getDeviceId();
            } catch (SecurityException e) {
                // Android 10 and later refuse the device id to apps: the fallback below is used.
            }
        }

        // With no id, a pseudo-id is built from the current millisecond count followed by a random
        // number from 1000 to 9999, always four digits; count 123 and 4321 would give 1234321. It
        // differs on each call.
        if(vid == null || vid.length() < 1){
            Random rd = new Random();
            int n = rd.nextInt(9000) + 1000;
            vid = String.valueOf(System.currentTimeMillis()) + String.valueOf(n);
        }
        return vid;
    }
    /**
     * 根据key读取value
     */
    public static String getMetaData(Context context, String key) {
        String value = "";
        try {
            ApplicationInfo appInfo = context
                    .getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // A key missing from the metadata yields null from getString, while a failure such as
            // absent metadata keeps the empty default.
            value = appInfo.metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 获取当前app版本
     * @param context
     * @return
     */
    public static String getVesion(Context context) {
        String version = "";
        PackageManager mPackageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = mPackageManager.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            // Returns the manifest versionName; the empty default stays only when the package
            // lookup fails.
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String md5(String string) {
        return md5(string,"UTF-8");
    }

    public static String md5(String string,String charset) {
        MessageDigest messageDigest = null;
        String result = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(string.getBytes(charset));
            byte[] byteASCII = messageDigest.digest();
            final int size = byteASCII.length;
            // Each digest byte becomes two lowercase hex digits, so the 16-byte MD5 gives 32
            // characters.
            final StringBuilder sb = new StringBuilder(size << 1);
            for (int i = 0; i < size; i++) {
                // Masking before the shift undoes sign extension: byte 0xA5 is -91, & 0xF0 gives
                // 160, >> 4 gives 10, printed as a, and & 0x0F then gives 5.
                sb.append(Character.forDigit((byteASCII[i] & 0xF0) >> 4, 16));
                sb.append(Character.forDigit(byteASCII[i] & 0x0F, 16));
            }
            result = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // null means the MD5 algorithm or the charset name was not available.
        return result;
    }

    public static boolean isInteger(String isNum) {
        // At least one digit, after an optional sign. The input must be non-null.
        // There is no range check, so digit strings too long for an int still match.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
        return pattern.matcher(isNum).matches();
    }

}
