/*
 * Saves and reads small values through Android SharedPreferences. Strings go in one main file,
 * while ints, booleans, longs and a "totalSize" group each have their own file, so a value is
 * found only by the getter that reads the same file as its setter. Objects and lists are turned
 * into Base64 text with Java serialization, stored as strings in the main file, and decoded again
 * on read. Each write opens the file by name, edits it and calls commit, which writes
 * synchronously; its result is ignored. A few helpers format epoch timestamps as dates.
 */
package com.garnevan.aicamera.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UtilSharedPreference {


    /**
     * Main file name, shared by the string, object, list and removal methods; the int, boolean,
     * long and totalSize methods each use a name of their own.
     */
    private static final String PREFERENCE_FILE_NAME = "dock_SharedPreference";


    public static void saveString(Context context, String key, String str) {
        String value = str;
        // A null is stored as an empty string, so reading it back gives the same "" that
        // getStringValue returns for a key that was never saved.
        if (value == null) value = "";

        // Retrieve preference
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // Store value
        editor.putString(key, value);
        editor.commit();

    }
    /**
     * Writes to the separate "totalSize" file, so keys saved here are not seen by getStringValue
     * or cleanString, only by gettotalSizeStringValue.
     */
    public static void savetotalSizeString(Context context, String key, String str) {
        String value = str;
        if (value == null) value = "";

        // Retrieve preference
        SharedPreferences pref = context.getSharedPreferences(
                "totalSize", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // Store value
        editor.putString(key, value);
        editor.commit();

    }
    public static String gettotalSizeStringValue(Context context, String key){
        SharedPreferences pref = context.getSharedPreferences(
                "totalSize", Context.MODE_PRIVATE);
        String value = pref.getString(key, "");
        return value;
    }
    /**
     * Ints go to a file apart from the main one, so getIntValue never sees ints written by saveOBj
     * under the same key.
     */
    public static void saveInt(Context context, String key, int i) {
        // Retrieve preference
        SharedPreferences pref = context.getSharedPreferences(
                "dock_SharedPreferenceINT", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // Store value
        editor.putInt(key, i);
        editor.commit();

    }

    /**
     * Removes the key only from the main file; the same key in the int, boolean, long or totalSize
     * files is left in place.
     */
    public static void cleanString(Context context, String key) {


        // Retrieve preference
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // Remove value
        editor.remove(key);
        editor.commit();

    }

    public static void saveBoolean(Context context, String key, Boolean b) {
        // Retrieve preference
        SharedPreferences pref = context.getSharedPreferences("dock_SharedPreferenceBOOLEAN", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // Store value
        editor.putBoolean(key, b);
        editor.commit();
    }
    public static String getStringValue(Context context, String key){
        // Retrieve saved preference
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        String value = pref.getString(key, "");
        return value;
    }
    /**
     * Returns a new two-entry map: "key" holds the given key, and "value" holds the stored string,
     * or "" when the key is absent.
     */
    public static Map<String,String> getStringValues(Context context, String key){
        Map<String,String> maps=new HashMap<String,String>();
        // Retrieve saved preference
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        maps.put("key",key);
        maps.put("value",pref.getString(key, ""));
        return maps;
    }

    public static boolean getBooleanValue(Context context, String key){

        SharedPreferences pref = context.getSharedPreferences("dock_SharedPreferenceBOOLEAN", Context.MODE_PRIVATE);
        // The default is false, so a missing key and a stored false look the same; the
        // three-argument overload lets the caller pick another default.
        Boolean value = pref.getBoolean(key, false);
        return value;
    }
    public static boolean getBooleanValue(Context context, String key, boolean defValue){

        SharedPreferences pref = context.getSharedPreferences("dock_SharedPreferenceBOOLEAN", Context.MODE_PRIVATE);
        Boolean value = pref.getBoolean(key, defValue);
        return value;
    }

    public static int getIntValue(Context context, String key){

        SharedPreferences pref = context.getSharedPreferences("dock_SharedPreferenceINT", Context.MODE_PRIVATE);
        int value = pref.getInt(key, 0);
        return value;
    }

    /**
     * The -1 default lets callers tell a missing key from a stored 0, which getIntValue cannot do.
     */
    public static int getIntValueDefaultNegativeOne(Context context, String key){

        SharedPreferences pref = context.getSharedPreferences("dock_SharedPreferenceINT", Context.MODE_PRIVATE);
        int value = pref.getInt(key, -1);
        return value;
    }


    /**
     * Picks the putter matching the runtime type and writes into the main file, not into the typed
     * files read by getIntValue, getBooleanValue or getLongValue.
     */
    public static void saveOBj(Context context, String key, Object obj)
    {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        if ((obj instanceof String))
        {
            editor.putString(key, obj.toString());
        }
        else if ((obj instanceof Integer))
        {
            editor.putInt(key, ((Integer)obj).intValue());
        }
        else if ((obj instanceof Boolean))
        {
            editor.putBoolean(key, ((Boolean)obj).booleanValue());
        }
        else if ((obj instanceof Float))
        {
            editor.putFloat(key, ((Float)obj).floatValue());
        }
        else if ((obj instanceof Long))
        {
            editor.putLong(key, ((Long)obj).longValue());
        }
        // Any other type, and null, matches no branch, so nothing is put and commit leaves the
        // file unchanged.
        editor.commit();
    }




    public static void saveLong(Context context, String key, long value)
    {
        SharedPreferences pref = context.getSharedPreferences("dock_SharedPreferenceLONG", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static long getLongValue(Context context, String key)
    {
        SharedPreferences pref = context.getSharedPreferences("dock_SharedPreferenceLONG", Context.MODE_PRIVATE);
        // A key that was never saved reads as 0.
        return pref.getLong(key, 0L);
    }
    /**
     * Serializes the whole list as one object and Base64-encodes the bytes; every element must be
     * Serializable, or writeObject throws an IOException that reaches the caller.
     */
    public static  String SceneList2String(List items) throws IOException {
        ByteArrayOutputStream baos   = new  ByteArrayOutputStream();
        ObjectOutputStream    oos    = new  ObjectOutputStream(baos);
        oos.writeObject(items);
        String msgs = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        oos.close();
        return msgs;
    }
    public static Object getObject(Context context, String key, Object defValue)
    {
        String stored = context.getSharedPreferences(
                PREFERENCE_FILE_NAME, Context.MODE_PRIVATE)
                .getString(key, "");
        // An absent key reads as "" and returns the caller's defValue without attempting to
        // decode.
        if ((stored == null) || (stored.equals(""))) {
            return defValue;
        }else{
            try
            {
                return StringObject(stored);
            }catch (StreamCorruptedException e)
            {
                e.printStackTrace();
            }catch (IOException e)
            {
                e.printStackTrace();
            }catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            }
            // A decode or deserialization failure prints the stack trace and returns null rather
            // than defValue, so callers see null for an unreadable entry.
            return null;
        }
    }
    // Returns true if serialization failed
    public static boolean setObject(Context context, String key, Object object)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit();
        boolean failed;
        try
        {
            // SceneObject runs before putString, so if serialization throws, nothing is put or
            // committed and the old value stays.
            editor.putString(key, SceneObject(object));
            editor.commit();
            failed = false;
            return failed;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            failed = true;
            return failed;
        }
    }
    private static Object StringObject(String str)
            throws StreamCorruptedException, IOException, ClassNotFoundException
    {
        // Reverses SceneObject: the Base64 text is decoded to bytes, and one readObject rebuilds
        // the stored object.
        byte[] bytes = Base64.decode(str.getBytes(), Base64.DEFAULT);
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
        Object object = ois.readObject();
        ois.close();
        return object;
    }
    private static String SceneObject(Object object) throws IOException {
        ByteArrayOutputStream baos   = new  ByteArrayOutputStream();
        ObjectOutputStream    oos    = new  ObjectOutputStream(baos);
        oos.writeObject(object);
        String msgs = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        oos.close();
        return msgs;
    }
    public static List String2SceneList(String str)
            throws StreamCorruptedException, IOException, ClassNotFoundException
    {
        byte[] bytes = Base64.decode(str.getBytes(), Base64.DEFAULT);
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
        // The cast throws ClassCastException, which this method does not catch, if the stored
        // object is not a List.
        List list = (List)ois.readObject();
        ois.close();
        return list;
    }



    // Returns true if the list is null or serialization failed
    public static boolean setList(Context context,List sceneList,String key)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit();
        boolean failed;
        // A null list is not written at all and is reported as a failure.
        if(sceneList!=null) {
            try {
                editor.putString(key, SceneList2String(sceneList));
                editor.commit();
                failed = false;
                return failed;
            } catch (IOException e) {
                e.printStackTrace();
                failed = true;
                return failed;
            }
        }else{
            return true;
        }
    }

    public static List getList(Context context,String key){
        String stored = context.getSharedPreferences(
                PREFERENCE_FILE_NAME, Context.MODE_PRIVATE)
                .getString(key, "");
        try {
            // A missing key yields a new empty ArrayList, while a failed decode below yields null,
            // so callers get different results for "never saved" and "unreadable".
            if ((stored == null) || (stored.equals(""))) {
                return new ArrayList();
            }

                    return String2SceneList(stored);

        }catch (StreamCorruptedException e)
        {
            e.printStackTrace();
        }catch (IOException e)
        {
            e.printStackTrace();
        }catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getDateTime(String datetime)
    {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The input is epoch milliseconds, and the formatter uses the device's default time zone;
        // for example, "0" gives "1970-01-01 00:00:00" when that zone is UTC. Non-numeric text
        // throws NumberFormatException.
        long s = Long.parseLong(datetime);
        Date date = new Date(s);
        return formatter.format(date);
    }
    public static String getDateTimeForDate(String datetime)
    {
        // Same conversion as getDateTime but keeps only the date, so "0" gives "1970-01-01" in
        // UTC.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        long s = Long.parseLong(datetime);
        Date date = new Date(s);
        return formatter.format(date);
    }
    public static String times(String str){

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long lcc_time=Long.valueOf(str);
        // The input is epoch seconds and must fit an int, or Integer.parseInt throws
        // NumberFormatException; the value from Long.valueOf above is replaced here. For example,
        // "86400" becomes 86400000 ms, which formats as "1970-01-02" in UTC.
        int i=Integer.parseInt(str);
        lcc_time = Long.valueOf(i);
        String times = sdf.format(new Date(lcc_time * 1000L));
        return times;

    }
}
