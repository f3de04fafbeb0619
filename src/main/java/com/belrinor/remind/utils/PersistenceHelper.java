/*
 * Stores and reads values in one private SharedPreferences file named by Constant.FILE_NAME, so
 * all these methods share one key space and a later put under a key replaces the earlier value
 * whatever its type. Strings and boxed primitives are stored natively. Parcelables and
 * Serializables are turned into bytes and stored as Base64 text, to be read back with getParcel
 * and getObject respectively. Each write commits synchronously before returning.
 */
package com.belrinor.remind.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.belrinor.remind.Constant;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PersistenceHelper {
    /*保存值到系统*/
    public static void putValue(Context context, String field, Object value) {
        // Each call opens its own editor, and the single put chosen below is only persisted by the
        // commit at the end.
        SharedPreferences.Editor editor = context.getSharedPreferences(Constant.FILE_NAME, Context.MODE_PRIVATE).edit();

        if(value instanceof String){
            editor.putString(field,(String)value);
        }
        else if(value instanceof Integer){
            editor.putInt(field,(Integer) value);
        }
        else if(value instanceof Boolean){
            editor.putBoolean(field,(Boolean) value);
        }
        else if(value instanceof Float){
            editor.putFloat(field,(Float) value);
        }
        else if(value instanceof Long){
            editor.putLong(field,(Long)value);
        }
        else {
            // Any other type, such as Double, is stored as its toString text, so it reads back
            // only as a String; value must be non-null here.
            editor.putString(field,value.toString());
        }

        editor.commit();
    }
    /*从配置文件获取值*/
    public static Object getValue(Context context, String field, Object defvalue) {
        SharedPreferences sp = context.getSharedPreferences(Constant.FILE_NAME, Context.MODE_PRIVATE);
        if(defvalue instanceof String){
            return sp.getString(field,(String)defvalue);
        }
        if(defvalue instanceof Integer){
            return sp.getInt(field,(Integer) defvalue);
        }
        if(defvalue instanceof Boolean){
            return sp.getBoolean(field,(Boolean) defvalue);
        }
        if(defvalue instanceof Float){
            return sp.getFloat(field,(Float) defvalue);
        }
        if(defvalue instanceof Long){
            return sp.getLong(field,(Long) defvalue);
        }
        // Mirrors the toString branch of putValue, so a default of another type yields the stored
        // text or the default's own text.
        return sp.getString(field,defvalue.toString());
    }

    /**
     * Pair with getParcel on the same key; the stored string is the ParcelHelper.marshall bytes in
     * Base64.
     */
    public static void putParcelable(Context context, String strKey, Parcelable value) {
        SharedPreferences.Editor sharedata = context.getSharedPreferences(Constant.FILE_NAME, Context.MODE_PRIVATE).edit();
        String code = Base64.encodeToString(ParcelHelper.marshall(value),Base64.DEFAULT);
        sharedata.putString(strKey, code);
        sharedata.commit();
    }

    public static void putObject(Context context, String strKey, Serializable value){
        SharedPreferences.Editor editor = context.getSharedPreferences(Constant.FILE_NAME, Context.MODE_PRIVATE).edit();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // The whole object graph is serialized, so value and everything it references must be
            // Serializable; on IOException nothing is committed and the earlier value under strKey
            // stays.
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(value);
            String code = new String(Base64.encode(baos.toByteArray(),Base64.DEFAULT));
            editor.putString(strKey,code);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Parcel getParcel(Context context, String strKey){
        SharedPreferences pref = context.getSharedPreferences(Constant.FILE_NAME, Context.MODE_PRIVATE);
        String base64EncodedParcelable = pref.getString(strKey, "");
        byte [ ] bytes = Base64.decode(base64EncodedParcelable,Base64.DEFAULT);
        // The caller gets the Parcel that ParcelHelper.unmarshall builds and must still read an
        // object from it with the matching creator.
        return ParcelHelper.unmarshall(bytes);
    }

    public static Object getObject(Context context, String strKey){
        SharedPreferences pref = context.getSharedPreferences(Constant.FILE_NAME, Context.MODE_PRIVATE);
        String base64EncodedObject = pref.getString(strKey, "");
        Object result = null;
        ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(base64EncodedObject.getBytes(),Base64.DEFAULT));
        try {
            ObjectInputStream ois = new ObjectInputStream(bais);
            // Any failure while reading, such as a missing class or corrupt bytes, is printed and
            // null is returned, so null does not separate a failed read from a stored null.
            result = ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
