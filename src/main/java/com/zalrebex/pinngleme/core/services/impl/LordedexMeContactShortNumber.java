package com.zalrebex.pinngleme.core.services.impl;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The E.164 numbers of the phone's contacts, kept in memory and in a JSON file of the app's
 * files folder, so the contact check can compare them between runs.
 */
public class LordedexMeContactShortNumber {

    private static final String TAG = LordedexMeContactShortNumber.class.getCanonicalName();
    private static final String FILE_NAME = "contact_short_numbers.json";

    public static List<String> ShortNumbers = Collections.synchronizedList(new ArrayList<>());

    public static void writeDataToFile(Context context, List<String> numbers) {
        try (Writer writer = new FileWriter(new File(context.getFilesDir(), FILE_NAME))) {
            new Gson().toJson(numbers, writer);
        } catch (IOException e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }

    public static void readJsonFromFile(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.exists()) {
            return;
        }
        try (Reader reader = new FileReader(file)) {
            List<String> numbers = new Gson().fromJson(reader, new TypeToken<List<String>>() {
            }.getType());
            if (numbers != null) {
                ShortNumbers = Collections.synchronizedList(new ArrayList<>(numbers));
            }
        } catch (IOException e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }
}
