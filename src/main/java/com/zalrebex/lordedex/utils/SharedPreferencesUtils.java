/*
 * Stores a list of strings in the default shared preferences under keys made of a prefix plus an
 * index, with the list length kept under one fixed key, and reads or deletes the list by the same
 * scheme.
 */
package com.zalrebex.lordedex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SharedPreferencesUtils {

    public static boolean saveNumbersArray (Context context, ArrayList<String> arr, String numberPrefixKey) {
        SharedPreferences ctx = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = ctx.edit();
        // The length key does not include the prefix. loadNumbersArray reads this same key to
        // decide how many indices to try for whatever prefix it is given.
        editor.putInt("SHARED_PREF_STORAGE_KEY", arr.size());
        for (int i = 0; i < arr.size(); i++) {
            editor.remove(numberPrefixKey + i);
            editor.putString(numberPrefixKey + i, arr.get(i));
        }
        return editor.commit();
    }

    /**
     * Indices with no stored string are skipped. Duplicates are dropped through a HashSet, so the
     * returned order is not the saved index order.
     */
    public static List<String> loadNumbersArray(Context context, String numberPrefixKey) {
        SharedPreferences ctx = PreferenceManager.getDefaultSharedPreferences(context);
        List<String> result = new ArrayList<>();
        int length = ctx.getInt("SHARED_PREF_STORAGE_KEY", 0);
        for(int i = 0; i < length; i++) {
            String phoneNumber = ctx.getString(numberPrefixKey + i, null);
            if (phoneNumber != null)
                result.add(phoneNumber);
        }
        Set<String> tmp = new HashSet<>(result);
        result.clear();
        result.addAll(tmp);
        return result;
    }

    public static boolean removeNumbers(Context context, ArrayList<String> arr, String numberPrefixKey) {
        SharedPreferences ctx = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = ctx.edit();
        // Only indices below arr.size() are removed, and the stored length is left unchanged.
        for (int i = 0; i < arr.size(); i++) {
            editor.remove(numberPrefixKey + i);
        }
        return editor.commit();
    }
}
