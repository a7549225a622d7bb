package cn.zalvotec.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every key lives in one private preferences file, "sp_file_name". init must run before any get or
 * put, or sContext is null.
 */
public class SPUtil {

    private static  Context sContext;

    public static void init(Context context){
        sContext = context;
    }

    public static void putBoolean(String key,boolean value){
        // apply() writes to disk in the background, but a get made right after already sees the
        // new value.
        sContext.getSharedPreferences("sp_file_name", Context.MODE_PRIVATE).edit().putBoolean(key,value).apply();
    }

    public static boolean getBoolean(String key,boolean defValue){
        return sContext.getSharedPreferences("sp_file_name", Context.MODE_PRIVATE).getBoolean(key,defValue);
    }

    public static void putString(String key,String value){
        sContext.getSharedPreferences("sp_file_name", Context.MODE_PRIVATE).edit().putString(key,value).apply();
    }

    public static String getString(String key,String defValue){
        return sContext.getSharedPreferences("sp_file_name", Context.MODE_PRIVATE).getString(key,defValue);
    }

    public static void putInt(String key,int value){
        sContext.getSharedPreferences("sp_file_name", Context.MODE_PRIVATE).edit().putInt(key,value).apply();
    }

    public static int getInt(String key,int defValue){
        return sContext.getSharedPreferences("sp_file_name", Context.MODE_PRIVATE).getInt(key,defValue);
    }

    public static void putLong(String key,long value){
        sContext.getSharedPreferences("sp_file_name", Context.MODE_PRIVATE).edit().putLong(key,value).apply();
    }

    /**
     * defValue is returned when nothing is stored under key.
     */
    public static long getLong(String key,long defValue){
        return sContext.getSharedPreferences("sp_file_name", Context.MODE_PRIVATE).getLong(key,defValue);
    }


    public static SharedPreferences getPreferences(){
        return sContext.getSharedPreferences("sp_file_name", Context.MODE_PRIVATE);
    }

}
