/*
 * Static logging facade in which each level method sends the message to Crashlytics when
 * isCrashlyticsLogEnabled is set, and to android.util.Log only when isDebug (or isChatUtils for
 * chatUtils) is set, returning Log's result or 0. File logging appends timestamped rows to a file
 * named after the current English weekday under PINNGLEME_DIR, so the same seven files are reused
 * each week in append mode. The delete methods clear upcoming weekday files so a day does not keep
 * appending to last week's content. writeToFile and the delete methods share the syncObj lock so a
 * file is never deleted in the middle of an append. writeErrorToFile separately dumps logcat error
 * lines into a timestamped crash file.
 */
package com.zalrebex.pinngleme.core.utils;

import android.util.Log;

import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class LordedexMeLog {


    /**
     * Gates Android Log output for every level method except chatUtils, and is also required by
     * writeErrorToFile.
     */
    public static boolean isDebug;
    /**
     * Checked inside the lock by writeToFile, and also required by writeErrorToFile; when false,
     * both methods return without touching the disk.
     */
    public static boolean writeToFile;
    /**
     * Read only by the two chatUtils overloads in place of isDebug.
     */
    public static boolean isChatUtils;
    /**
     * Starts from the constant but is a mutable static, so it can be switched at run time.
     */
    public static boolean isCrashlyticsLogEnabled = LordedexMeConstants.IS_CRASHLYTICS_LOG_ENABLED;

    /**
     * Lock shared by writeToFile and the three delete methods.
     */
    static Object syncObj = new Object();
    /**
     * Formats only the short English weekday, giving seven possible log file names, one per
     * weekday.
     */
    static SimpleDateFormat sdfw = new SimpleDateFormat("EEE", Locale.ENGLISH);
    /**
     * Millisecond timestamp that starts each row written by writeToFile; used only inside the
     * syncObj lock.
     */
    static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    /**
     * Maps each level to its android.util.Log priority int, which is passed as the first argument
     * of Crashlytics.log.
     */
    enum CLP {
        V(Log.VERBOSE), D(Log.DEBUG), I(Log.INFO), W(Log.WARN), E(Log.ERROR) , A(Log.ASSERT);

        int value;

        CLP(int val) {
            this.value = val;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * No instances are needed; every member is static.
     */
    LordedexMeLog() {
    }

    /**
     * A NullPointerException raised by the Crashlytics call is swallowed so the Log.d output still
     * happens; the result is the Log.d return value, or 0 when isDebug is off.
     */
    public static int d(String tag, String msg) {
        try {
            if (isCrashlyticsLogEnabled) {
                Crashlytics.log(CLP.D.getValue(), tag, msg);
            }
        } catch (NullPointerException e) {
        }

        return isDebug ? Log.d(tag, msg) : 0;
    }

    public static int custom(String tag, String msg){
        long time = System.currentTimeMillis();
        long app_start = LordedexMeConstants.timeInSecondsFromStartApplication;
        return 0;
    }

    /**
     * Writes to the file first; a null msg makes msg.endsWith throw NullPointerException inside
     * writeToFile (when file logging is on), which escapes to the catch here and is recorded as
     * the row "msg is null" instead.
     */
    public static int d_toFile(String tag, String msg) {
        try {
            writeToFile(tag, msg);
            if (isCrashlyticsLogEnabled) {
                Crashlytics.log(CLP.D.getValue(), tag, msg);
            }
        } catch (NullPointerException e) {
            writeToFile(tag, "msg is null");
        }
        return isDebug ? Log.d(tag, msg) : 0;
    }

    /**
     * A null msg is replaced with the "NullPointerException" placeholder before either sink sees
     * it; the message is logged at INFO level.
     */
    public static int chatUtils(String tag, String msg) {
        if (null == msg) {
            msg = "NullPointerException";
        }
        if (isCrashlyticsLogEnabled) {
            Crashlytics.log(CLP.I.getValue(), tag, msg);
        }

        return isChatUtils ? Log.i(tag, msg) : 0;
    }

    /**
     * throwable.getMessage() is called whenever Crashlytics logging is on, so throwable must be
     * non-null in that case.
     */
    public static int chatUtils(String tag, String msg, Throwable throwable) {
        if (isCrashlyticsLogEnabled) {
            Crashlytics.log(CLP.I.getValue(), tag, msg + " " + throwable.getMessage());
        }

        return isChatUtils ? Log.i(tag, msg, throwable) : 0;
    }

    /**
     * Crashlytics receives only msg and the throwable's message joined by a space; the full stack
     * trace goes only to Log.d.
     */
    public static int d(String tag, String msg, Throwable throwable) {
        if (isCrashlyticsLogEnabled) {
            Crashlytics.log(CLP.D.getValue(), tag, msg + " " + throwable.getMessage());
        }

        return isDebug ? Log.d(tag, msg, throwable) : 0;
    }

    /**
     * Substitutes the placeholder for a null msg so neither sink receives null.
     */
    public static int e(String tag, String msg) {
        if (msg == null) {
            msg = "NullPointerException";
        }

        if (isCrashlyticsLogEnabled) {
            Crashlytics.log(CLP.E.getValue(), tag, msg);
        }

        return isDebug ? Log.e(tag, msg) : 0;
    }

    public static int e(String tag, String msg, Throwable throwable) {
        if (msg == null) {
            msg = "NullPointerException";
        }

        if (isCrashlyticsLogEnabled) {
            Crashlytics.log(CLP.E.getValue(), tag, msg + " " + throwable.getMessage());
        }

        return isDebug ? Log.e(tag, msg, throwable) : 0;
    }

    /**
     * Both branches end the same way; the only effect of a null msg is the placeholder text in
     * place of null.
     */
    public static int w(String tag, String msg, Throwable throwable) {
        if (msg == null) {
            msg = "NullPointerException";

            if (isCrashlyticsLogEnabled) {
                Crashlytics.log(CLP.W.getValue(), tag, msg + " " + throwable.getMessage());
            }

            return isDebug ? Log.w(tag, msg, throwable) : 0;
        }

        if (isCrashlyticsLogEnabled) {
            Crashlytics.log(CLP.W.getValue(), tag, msg + " " + throwable.getMessage());
        }

        return isDebug ? Log.w(tag, msg, throwable) : 0;
    }

    /**
     * Unlike e and i, msg is passed through as given, with no null substitution.
     */
    public static int w(String tag, String msg) {
        if (isCrashlyticsLogEnabled) {
            Crashlytics.log(CLP.W.getValue(), tag, msg);
        }
        return isDebug ? Log.w(tag, msg) : 0;
    }

    public static int i(String tag, String msg) {
        if (msg == null) {
            msg = "NullPointerException";
        }

        if (isCrashlyticsLogEnabled) {
            Crashlytics.log(CLP.I.getValue(), tag, msg);
        }

        return isDebug ? Log.i(tag, msg) : 0;
    }

    public static int i(String tag, String msg, Throwable throwable) {
        if (isCrashlyticsLogEnabled) {
            Crashlytics.log(CLP.I.getValue(), tag, msg + " " + throwable.getMessage());
        }

        return isDebug ? Log.i(tag, msg, throwable) : 0;
    }

    public static int v(String tag, String msg) {
        if (isCrashlyticsLogEnabled) {
            Crashlytics.log(CLP.V.getValue(), tag, msg);
        }

        return isDebug ? Log.v(tag, msg) : 0;
    }

    /**
     * The whole append runs under syncObj and the flag is read inside the lock; the row is
     * "timestamp tag msg" followed by a single newline.
     */
    public static void writeToFile(String tag, String msg) {
        synchronized (syncObj) {
            if (!writeToFile) {
                return;
            }
            try {
                FileWriter writer;
                try {
                    // Opened in append mode, so rows accumulate in the weekday file until one of
                    // the delete methods removes it.
                    writer = new FileWriter(getTodayLogName(), true);
                } catch (FileNotFoundException e) {
                    // the log folder may not exist yet
                    File file = new File(getTodayLogName());
                    File parent = file.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    // Single retry after creating the folders; a second failure is an IOException
                    // handled by the outer catch.
                    writer = new FileWriter(getTodayLogName(), true);
                }
                // Guarantees each call ends in exactly one line break, so a msg that already ends
                // in "\n" is not doubled.
                if (!msg.endsWith("\n")) {
                    msg = msg + "\n";
                }
                String row = sdf.format(new Date()) + " " + tag + " " + msg;

                try {
                    writer.write(row);
                } finally {
                    // Closed in finally so the file handle is released even if the write fails.
                    writer.close();
                }
            } catch (IOException e) {
                // Failures are not rethrown; the folder check runs and the stack trace is printed.
                LordedexMeFileUtils.checkFoldersExisting();
                e.printStackTrace();

            }
        }
    }

    /**
     * Needs both writeToFile and isDebug; it runs without the syncObj lock because it writes to
     * its own new file.
     */
    public static void writeErrorToFile() {
        if (!writeToFile || !isDebug) {
            return;
        }
        try {
            // "logcat -d" dumps the current log buffer and exits, so the read loop below ends.
            Process process = Runtime.getRuntime().exec("logcat -d");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            StringBuilder log = new StringBuilder();
            try {
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    // Keeps only lines whose first character is "E".
                    if (line.startsWith("E")) {
                        log.append(line);
                        log.append("\n");
                    }
                }
            } finally {
                process.destroy();
                bufferedReader.close();
            }

            // The millisecond suffix follows "Crash_logs" directly, with no separator, giving a
            // fresh name for each call.
            File createFile = new File(LordedexMeStorageService.PINNGLEME_DIR + "/Crash_logs" + System.currentTimeMillis() + ".log");
            if (!createFile.exists()) {
                createFile.createNewFile();
            }

            FileOutputStream fOut = new FileOutputStream(createFile);
            try {
                // getBytes() encodes with the platform default charset.
                fOut.write(log.toString().getBytes());
            } finally {
                fOut.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * On a Monday this gives PINNGLEME_DIR + "/log_pn_Mon.txt"; the name does not change over the
     * same weekday across weeks.
     */
    public static String getTodayLogName() {
        return LordedexMeStorageService.PINNGLEME_DIR + "/log_pn_" + sdfw.format(new Date()) + ".txt";
    }

    /**
     * The loop runs five times and advances the calendar before each check, so it covers the files
     * for tomorrow through five days ahead; the names for yesterday (+6) and today (+7) are never
     * checked here.
     */
    public static void deleteBigLogs() {
        Calendar c = Calendar.getInstance();

        synchronized (syncObj) {
            for (int i = 0; i <= 4; i++) {
                c.add(Calendar.DAY_OF_MONTH, 1);
                String logPath = LordedexMeStorageService.PINNGLEME_DIR + "/log_pn_" + sdfw.format(c.getTime()) + ".txt";

                if (needToDeleteLog(logPath)) {
                    deleteLog(logPath);
                }
            }
        }
    }
    /**
     * Tomorrow's weekday file was last written six days ago, so it is removed whatever its size,
     * and tomorrow's writes then start a new file.
     */
    public static void deleteTomorrowLog() {
        synchronized (syncObj) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, 1);
            String logPath = LordedexMeStorageService.PINNGLEME_DIR + "/log_pn_" + sdfw.format(c.getTime()) + ".txt";
            deleteLog(logPath);
        }
    }

    public static void deleteTodayLogIfItsBig() {
        synchronized (syncObj) {
            Calendar c = Calendar.getInstance();
            String logPath = LordedexMeStorageService.PINNGLEME_DIR + "/log_pn_" + sdfw.format(c.getTime()) + ".txt";

            if (needToDeleteLog(logPath)) {
                deleteLog(logPath);
            }
        }
    }

    /**
     * The limit is 2 * 1024 * 1024 = 2,097,152 bytes; a file of exactly that size is kept, and a
     * missing file returns false.
     */
    public static boolean needToDeleteLog(String pathname) {
        File logFile = new File(pathname);
        if (logFile.exists() && logFile.length() > 2 * 1024 * 1024) {
            return true;
        }
        return false;
    }

    /**
     * Takes no lock itself; the callers in this class hold syncObj. The result of delete() is
     * ignored.
     */
    public static void deleteLog(String logPath) {
        File f = new File(logPath);
        if (f.exists()) {
            f.delete();
        }
    }

    public static void nativeLog(byte[] buffer) {
        if (buffer != null && buffer.length > 0) {
            String messageText = new String(buffer);
        }
    }

    /**
     * Joins the non-null strings, each followed by a space, so ("a", null, "b") becomes "a b ".
     * Output goes only to Log.i when isDebug is set; Crashlytics is never called.
     */
    public static void writeLogStructuredMode(String tag, String... strings) {
        StringBuilder builder = new StringBuilder();
        // Covers an explicit null array argument, which is then treated as no strings at all.
        if (strings == null) {
            strings = new String[0];
        }

        for (String str: strings) {
            if (str != null) {
                builder.append(str).append(" ");
            }
        }

        if (isDebug) {
            Log.i(tag, builder.toString());
        }
    }
}
