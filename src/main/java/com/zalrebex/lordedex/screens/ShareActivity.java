/*
 * Turns an incoming share intent into one or more LordedexMeMessage objects and hands them to the
 * forward screen. onCreate reads EXTRA_STREAM either as a list or as a single Uri, then branches
 * on the intent's MIME type. For each stream, handleFile copies the content into the cache
 * directory, and the message gets a type number, the copy's path and a JSON file-info string from
 * getFileInfo. The built messages are kept in fields that sendFileMessageAfterShare and
 * sendTextMessageAfterShare read afterwards, so those senders only make sense after onCreate has
 * filled them. Both senders check a "continue" flag and either show ForwardMessageFragment or open
 * MainLordedexMeActivity.
 */
package com.zalrebex.lordedex.screens;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;

import com.zalrebex.lordedex.MainLordedexMeActivity;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.sms.AppModeNotifierActivity;
import com.zalrebex.lordedex.screens.sms.ForwardMessageFragment;
import com.zalrebex.lordedex.utils.AnalyticsEvents;
import com.zalrebex.lordedex.utils.ContactDataFromURI;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeFileInfo;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Receives content shared into the app. Each shared stream is copied to the cache directory and
 * wrapped in a LordedexMeMessage, then passed to ForwardMessageFragment.
 */
public class ShareActivity extends AppModeNotifierActivity implements ErrorDialogService {

    public static final String TAG = "ShareActivity";
    /**
     * Holds the single shared file or contact message. The non-list branches set it, and
     * sendFileMessageAfterShare sends it when isArray is false.
     */
    private LordedexMeMessage newLordedexMeMessage;
    /**
     * True when EXTRA_STREAM held a list. Both senders use it to choose between the list extra and
     * the single-message extra.
     */
    private boolean isArray;
    /**
     * Holds one message per list entry, added in the same order as the shared list.
     */
    private ArrayList<LordedexMeMessage> lordedexMeMessages;
    /**
     * Set only by the contact branch. The contact message is sent even though uri stays null on
     * that path.
     */
    private boolean isContact;
    /**
     * Built only by the two text branches and passed to sendTextMessageAfterShare.
     */
    private LordedexMeMessage lordedexMeMessage;

    /**
     * Read only above API level 15. When no stream Uri was found, a non-null value is what starts
     * the text send.
     */
    ClipData clipData;

    /**
     * Builds the messages and picks a sender in one pass. Any exception inside the try skips the
     * senders and ends up in the error handling after the catch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri uri = null;
        ArrayList<Parcelable> parcelableArrayList = new ArrayList<>();
        lordedexMeMessages = new ArrayList<>();
        try {
            // A non-null list switches to list mode; otherwise the single Uri is read from the
            // same key.
            if (intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM) != null) {
                parcelableArrayList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                isArray = true;
            } else {
                uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                isArray = false;
            }

            Log.d("Share_FILES", "intent type:  " + intent.getType());

            Log.d("Share_FILES", "is List:  " + isArray);
            // parcelableArrayList starts out empty, so in single mode this logs 0 instead of
            // failing on null.
            Log.d("Share_FILES", "list size:  " + parcelableArrayList.size());
            if (Build.VERSION.SDK_INT > 15) {
                clipData = intent.getClipData();
            }
            // The MIME type is matched by substring, so "image/png" matches here. A null type
            // throws a NullPointerException that the outer catch takes. The subtype after "/" is
            // passed to handleFile, but handleFile names the copy after the Uri's last path
            // segment.
            if (intent.getType().indexOf("image/") != -1 || intent.getType().indexOf("image/*") != -1) {
                if (!isArray) {
                    newLordedexMeMessage = new LordedexMeMessage();
                    // Images use type number 1 here; audio, documents and contacts use 6, video
                    // uses 2 and text uses 0.
                    newLordedexMeMessage.setMsgTypeByInt(1);
                    // The Uri is rebuilt from its string form, and the stored path points at the
                    // cached copy that handleFile returns.
                    String path = LordedexMeFileUtils.getPath(getApplicationContext(), handleFile(intent.getType().split("/")[1], Uri.parse(String.valueOf(uri))));
                    newLordedexMeMessage.setFilePath(path);
                }
                if (isArray) {
                    // Each entry gets a fresh message object, but every entry uses the extension
                    // from the intent's single type.
                    for (int i = 0; i < parcelableArrayList.size(); i++) {
                        newLordedexMeMessage = new LordedexMeMessage();
                        newLordedexMeMessage.setMsgTypeByInt(1);
                        // Reassigning uri matters. After the loop it holds the last entry, so the
                        // uri != null check further down sends the list.
                        uri = Uri.parse(String.valueOf(parcelableArrayList.get(i)));
                        String path = LordedexMeFileUtils.getPath(getApplicationContext(), handleFile(intent.getType().split("/")[1], Uri.parse(String.valueOf(uri))));
                        newLordedexMeMessage.setFilePath(path);
                        lordedexMeMessages.add(newLordedexMeMessage);
                    }
                    for (int i = 0; i < lordedexMeMessages.size(); i++) {
                        Log.d("Share_FILES", "Forward item after FOR:  " + lordedexMeMessages.get(i).getMsgType()
                                + "  " + lordedexMeMessages.get(i).getFilePath());
                    }
                }
            } else if (intent.getType().indexOf("audio/") != -1) {
                Log.d("Share_FILES", "application/*");
                if (!isArray) {
                    newLordedexMeMessage = new LordedexMeMessage();
                    newLordedexMeMessage.setMsgTypeByInt(6);
                    Uri uri1 = Uri.parse(String.valueOf(uri));
                    // The subtype "mpeg" becomes "mp3"; any other subtype, such as "ogg", is used
                    // unchanged.
                    String path = LordedexMeFileUtils.getPath(getApplicationContext(), handleFile(intent.getType().split("/")[1].equals("mpeg") ? "mp3" : intent.getType().split("/")[1], uri1));
                    newLordedexMeMessage.setFilePath(path);
                    newLordedexMeMessage.setMsgTypeByInt(6);
                    // The file size in the info comes from the cached copy at path, not from the
                    // original stream.
                    newLordedexMeMessage.setMsgInfo(getFileInfo(path, getFileName(intent), (intent.getType().split("/")[1].equals("mpeg") ? "mp3" : intent.getType().split("/")[1])));
                    // The message text is the display name plus the extension, for example "song"
                    // and "mp3" give "song.mp3".
                    newLordedexMeMessage.setMsg(getFileName(intent) + "." + (intent.getType().split("/")[1].equals("mpeg") ? "mp3" : intent.getType().split("/")[1]));
                }
                if (isArray) {
                    // getFileName reads the intent rather than the current entry, so every message
                    // in the list gets the same display name.
                    for (int i = 0; i < parcelableArrayList.size(); i++) {
                        newLordedexMeMessage = new LordedexMeMessage();
                        newLordedexMeMessage.setMsgTypeByInt(6);
                        uri = Uri.parse(String.valueOf(parcelableArrayList.get(i)));
                        Uri uri1 = Uri.parse(String.valueOf(uri));
                        String path = LordedexMeFileUtils.getPath(getApplicationContext(), handleFile(intent.getType().split("/")[1].equals("mpeg") ? "mp3" : intent.getType().split("/")[1], uri1));
                        newLordedexMeMessage.setFilePath(path);
                        newLordedexMeMessage.setMsgTypeByInt(6);
                        newLordedexMeMessage.setMsgInfo(getFileInfo(path, getFileName(intent), (intent.getType().split("/")[1].equals("mpeg") ? "mp3" : intent.getType().split("/")[1])));
                        newLordedexMeMessage.setMsg(getFileName(intent) + "." + (intent.getType().split("/")[1].equals("mpeg") ? "mp3" : intent.getType().split("/")[1]));
                        lordedexMeMessages.add(newLordedexMeMessage);
                    }
                    for (int i = 0; i < lordedexMeMessages.size(); i++) {
                        Log.d("Share_FILES", "Forward item after FOR:  " + lordedexMeMessages.get(i).getMsgType()
                                + "  " + lordedexMeMessages.get(i).getFilePath());
                    }
                }
            } else if (intent.getType().indexOf("application/") != -1 || intent.getType().indexOf("application/*") != -1) {
                Log.d("Share_FILES", "application/*");
                if (!isArray) {
                    newLordedexMeMessage = new LordedexMeMessage();
                    newLordedexMeMessage.setMsgTypeByInt(6);
                    Uri uri1 = Uri.parse(String.valueOf(uri));
                    // The MIME subtype is shortened before use, for example "vnd.ms-excel" becomes
                    // "xls".
                    String resolvedFileType = getTypeIfMSfile(intent.getType().split("/")[1].equals("mpeg") ? "mp3" : intent.getType().split("/")[1]);
                    String pathFile = LordedexMeFileUtils.getPath(getApplicationContext(), handleFile(resolvedFileType, uri1));
                    String fileName;
                    String resolvedFileName;
                    newLordedexMeMessage.setFilePath(pathFile);
                    newLordedexMeMessage.setMsgTypeByInt(6);
                    fileName = "";
                    // The extension is split off the cached file's name at its last dot.
                    // "report.pdf" gives type "pdf" and name "report". With no dot, or a dot at
                    // index 0, the name stays empty and the MIME-derived type is kept.
                    int i = new File(pathFile).getName().lastIndexOf('.');
                    if (i > 0) {
                        resolvedFileType = new File(pathFile).getName().substring(i + 1);
                        resolvedFileName = new File(pathFile).getName().substring(0, i);
                    } else resolvedFileName = fileName;
                    // throws if the shared Uri can't be opened for reading
                    ParcelFileDescriptor pfd = getApplicationContext().getContentResolver().openFileDescriptor(uri, "r");
                    // Only a successful open matters here. The descriptor comes from the original
                    // uri, not from the cached copy.
                    if (pfd != null) pfd.close();
                    // The display name joins the cached base name and getFileName with a space,
                    // for example "report" and "notes" give "report notes".
                    newLordedexMeMessage.setMsgInfo(getFileInfo(pathFile, resolvedFileName + " " + getFileName(intent), resolvedFileType));
                    // The message text still uses the MIME-derived extension, not the one read
                    // from the cached file name.
                    newLordedexMeMessage.setMsg(getFileName(intent) + "." + getTypeIfMSfile(intent.getType().split("/")[1].equals("mpeg") ? "mp3" : intent.getType().split("/")[1]));
                }
                if (isArray) {
                    for (int i = 0; i < parcelableArrayList.size(); i++) {
                        newLordedexMeMessage = new LordedexMeMessage();
                        newLordedexMeMessage.setMsgTypeByInt(6);
                        uri = Uri.parse(String.valueOf(parcelableArrayList.get(i)));
                        Uri uri1 = Uri.parse(String.valueOf(uri));
                        // List mode skips the dot split and the descriptor check, and uses the
                        // mapped MIME subtype for every entry.
                        String path = LordedexMeFileUtils.getPath(getApplicationContext(), handleFile(getTypeIfMSfile(intent.getType().split("/")[1].equals("mpeg") ? "mp3" : intent.getType().split("/")[1]), uri1));
                        newLordedexMeMessage.setFilePath(path);
                        newLordedexMeMessage.setMsgTypeByInt(6);
                        newLordedexMeMessage.setMsgInfo(getFileInfo(path, getFileName(intent), getTypeIfMSfile(intent.getType().split("/")[1].equals("mpeg") ? "mp3" : intent.getType().split("/")[1])));
                        newLordedexMeMessage.setMsg(getFileName(intent) + "." + getTypeIfMSfile(intent.getType().split("/")[1].equals("mpeg") ? "mp3" : intent.getType().split("/")[1]));
                        lordedexMeMessages.add(newLordedexMeMessage);
                    }
                    for (int i = 0; i < lordedexMeMessages.size(); i++) {
                        Log.d("Share_FILES", "Forward item after FOR:  " + lordedexMeMessages.get(i).getMsgType()
                                + "  " + lordedexMeMessages.get(i).getFilePath());
                    }
                }
            } else if (intent.getType().indexOf("video/") != -1) {
                if (!isArray) {
                    newLordedexMeMessage = new LordedexMeMessage();
                    newLordedexMeMessage.setMsgTypeByInt(2);
                    Uri uri1 = Uri.parse(String.valueOf(uri));
                    String path = LordedexMeFileUtils.getPath(getApplicationContext(), handleFile(intent.getType().split("/")[1], uri1));
                    // Video messages get file info and a path but no message text.
                    newLordedexMeMessage.setMsgInfo(getFileInfo(path, getFileName(intent), intent.getType().split("/")[1]));
                    newLordedexMeMessage.setFilePath(path);
                }
                if (isArray) {
                    for (int i = 0; i < parcelableArrayList.size(); i++) {
                        newLordedexMeMessage = new LordedexMeMessage();
                        newLordedexMeMessage.setMsgTypeByInt(2);
                        uri = Uri.parse(String.valueOf(parcelableArrayList.get(i)));
                        Uri uri1 = Uri.parse(String.valueOf(uri));
                        String path = LordedexMeFileUtils.getPath(getApplicationContext(), handleFile(intent.getType().split("/")[1], uri1));
                        newLordedexMeMessage.setMsgInfo(getFileInfo(path, getFileName(intent), intent.getType().split("/")[1]));
                        newLordedexMeMessage.setFilePath(path);
                        lordedexMeMessages.add(newLordedexMeMessage);
                    }
                    for (int i = 0; i < lordedexMeMessages.size(); i++) {
                        Log.d("Share_FILES", "Forward item after FOR:  " + lordedexMeMessages.get(i).getMsgType()
                                + "  " + lordedexMeMessages.get(i).getFilePath());
                    }
                }
            } else if (intent.getType().indexOf("text/plain") != -1) {
                Log.d("Share_FILES", "text/plain");
                // EXTRA_TEXT can be absent, in which case setMsg receives null. Text shares leave
                // uri null, so sending depends on clipData.
                String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                lordedexMeMessage = new LordedexMeMessage();
                lordedexMeMessage.setMsgTypeByInt(0);
                lordedexMeMessage.setMsg(text);
            } else if (intent.getType().indexOf("text/") != -1 && !intent.getType().equalsIgnoreCase("text/x-vcard")) {
                Log.d("Share_FILES", "text/*");
                String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                lordedexMeMessage = new LordedexMeMessage();
                lordedexMeMessage.setMsgTypeByInt(0);
                lordedexMeMessage.setMsg(text);
            } else if(intent.getType().equalsIgnoreCase("text/x-vcard") || intent.getType().equalsIgnoreCase(ContactsContract.Contacts.CONTENT_ITEM_TYPE)) {
                Log.d("Share_FILES", "if contact");
                isContact = true;
                // If the intent has no extras, this throws and the outer catch takes over with uri
                // still null.
                Uri contactUri = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
                ContactDataFromURI sendContact = new ContactDataFromURI(contactUri, getContentResolver());
                Log.d("Share_FILES", "URI:  " + contactUri.toString());
                Log.d("Share_FILES", "URI:  " + sendContact.getDataFromExtras());
                Log.d("Share_FILES", "URI:  sendContact.vcf");
                newLordedexMeMessage = new LordedexMeMessage();
                LordedexMeFileInfo lordedexMeFileInfo = new LordedexMeFileInfo();
                // The contact number serves as the file name. The size is read from the path
                // returned by getDataFromExtras, and File.length gives 0 if nothing exists there.
                lordedexMeFileInfo.setFileName(sendContact.getNumber());
                lordedexMeFileInfo.setFilePath(sendContact.getDataFromExtras());
                lordedexMeFileInfo.setFileSize(new File(sendContact.getDataFromExtras()).length());
                lordedexMeFileInfo.setFileType("vcf");
                ObjectMapper mapper = new ObjectMapper();
                // msgInfo stays the empty string if serialization fails.
                String msgInfo = "";
                try {
                    msgInfo = mapper.writeValueAsString(lordedexMeFileInfo);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
                newLordedexMeMessage.setMsgTypeByInt(6);
                // The message text is the name, a blank line, then the number.
                newLordedexMeMessage.setMsg(sendContact.getName() + "\n\n" + sendContact.getNumber());
                newLordedexMeMessage.setFilePath(sendContact.getDataFromExtras());
                newLordedexMeMessage.setMsgInfo(msgInfo);
                newLordedexMeMessage.setFileDescription(sendContact.getNumber());
            }
            // The contact is checked first, then any stream Uri (the single one or the last list
            // entry), then clipData for text. If none applies, no sender runs.
            if (isContact) {
                sendFileMessageAfterShare();
            } else if (uri != null) {
                sendFileMessageAfterShare();
            } else if (clipData != null){
                sendTextMessageAfterShare(lordedexMeMessage);
            }
            if (uri != null) {
                LordedexMeLog.e(TAG , "Failed to share file with Uri: " + uri.toString());
            }
            // Returning here means the error handling below runs only on the exception path.
            return;
        } catch (Exception ex) {
            // reported below through the error dialog
        }
        // The error is reported only when a Uri was read before the failure. A failure with uri
        // still null ends with no dialog.
        if (uri != null) {
            LordedexMeLog.e(TAG , "Failed to share file with Uri: " + uri.toString());
            AnalyticsEvents.getInstance().logWrongUri(uri.toString());
            showErrorDialog(this, this::finish);
        }
    }

    /**
     * Queries the MediaStore DATA column for the Uri and returns the value from the first row. A
     * null cursor, a missing column or an empty result throws inside the try, so the method logs
     * and returns "". The cursor is closed in finally on every path.
     */
    private String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        } catch (Exception e) {
            Log.e(TAG, "getRealPathFromURI Exception : " + e.toString());
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Maps office-document MIME subtypes to short file extensions, for example
     * "vnd.openxmlformats-officedocument.wordprocessingml.document" becomes "docx". Any subtype
     * not listed, such as "pdf", comes back unchanged. Matching is case-sensitive, and a null
     * argument throws from the switch.
     */
    private String getTypeIfMSfile(String resolvedType) {
        switch (resolvedType) {
            case "msword":
                resolvedType = "doc";
                break;
            case "vnd.openxmlformats-officedocument.wordprocessingml.document":
                resolvedType = "docx";
                break;
            case "vnd.openxmlformats-officedocument.wordprocessingml.template":
                resolvedType = "dotx";
                break;
            case "vnd.ms-word.document.macroEnabled.12":
                resolvedType = "docm";
                break;
            case "vnd.ms-word.template.macroEnabled.12":
                resolvedType = "dotm";
                break;
            case "vnd.ms-excel":
                resolvedType = "xls";
                break;
            case "vnd.openxmlformats-officedocument.spreadsheetml.sheet":
                resolvedType = "xlsx";
                break;
            case "vnd.openxmlformats-officedocument.spreadsheetml.template":
                resolvedType = "xltx";
                break;
            case "vnd.ms-excel.sheet.macroEnabled.12":
                resolvedType = "xlsm";
                break;
            case "vnd.ms-excel.template.macroEnabled.12":
                resolvedType = "xltm";
                break;
            case "vnd.ms-excel.addin.macroEnabled.12":
                resolvedType = "xlam";
                break;
            case "vnd.ms-excel.sheet.binary.macroEnabled.12":
                resolvedType = "xlsb";
                break;
            case "vnd.ms-powerpoint":
                resolvedType = "ppt";
                break;
            case "vnd.openxmlformats-officedocument.presentationml.presentation":
                resolvedType = "pptx";
                break;
            case "vnd.openxmlformats-officedocument.presentationml.template":
                resolvedType = "potx";
                break;
            case "vnd.openxmlformats-officedocument.presentationml.slideshow":
                resolvedType = "ppsx";
                break;
            case "vnd.ms-powerpoint.addin.macroEnabled.12":
                resolvedType = "ppam";
                break;
            case "vnd.ms-powerpoint.presentation.macroEnabled.12":
                resolvedType = "pptm";
                break;
            case "vnd.ms-powerpoint.template.macroEnabled.12":
                resolvedType = "potm";
                break;
            case "vnd.ms-powerpoint.slideshow.macroEnabled.12":
                resolvedType = "ppsm";
                break;
            case "vnd.ms-access":
                resolvedType = "mdb";
                break;
        }
        return resolvedType;
    }

    /**
     * Picks a display name in three tiers: the first ClipData item's text, then the file name of
     * the first extra, then the current time in milliseconds. Finally, everything from "http"
     * onward is dropped when it starts after position 0, so "abc http" becomes "abc ".
     */
    private String getFileName(Intent intent) {
        String fileName ;

        try {
            // getText is null for Uri-only clip items, so toString throws a NullPointerException
            // and the next tier runs. Newlines and slashes are removed so the text can act as a
            // file name.
            fileName = intent.getClipData().getItemAt(0).getText().toString().replaceAll("\n","").replaceAll("/","");
        }catch (NullPointerException ex){
            try {
                // Which extra comes first depends on the Bundle's key order. A name without a dot
                // makes lastIndexOf return -1, substring then throws, and the timestamp tier is
                // used.
                String key = intent.getExtras().keySet().iterator().next();
                fileName = new File(Uri.parse(intent.getExtras().get(key).toString()).getPath()).getName();
                fileName = fileName.substring(0, fileName.lastIndexOf("."));
            }catch (NullPointerException | IndexOutOfBoundsException e){
                long currentTime = System.currentTimeMillis();
                fileName = currentTime + "";
            }
        }
        int index = fileName.indexOf("http");
        if (index > 0) {
            fileName = fileName.substring(0, index);
        }
        return fileName;
    }

    /**
     * Serializes name, path, size and type to JSON with Jackson's ObjectMapper. The size is
     * File.length of path, which is 0 when no file exists. Returns "" when serialization fails. A
     * null path throws from new File, and that exception propagates to onCreate's catch.
     */
    private String getFileInfo(String path, String name, String fileType) {
        LordedexMeFileInfo lordedexMeFileInfo = new LordedexMeFileInfo();
        lordedexMeFileInfo.setFileName(name);
        lordedexMeFileInfo.setFilePath(path);
        lordedexMeFileInfo.setFileSize(new File(path).length());
        lordedexMeFileInfo.setFileType(fileType);
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.writeValueAsString(lordedexMeFileInfo);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return "";
    }



    private boolean isWhatsUp(Uri contentUri) {
        String autorityName = "com.whatsapp.provider.media/";
        String contentPath = contentUri.toString();
        if (contentPath.contains(autorityName)) {
            return true;
        }
        return false;
    }

    private String resolveWhatsUpFile(String contentPath) {
        Uri uri = Uri.parse("content://com.whatsapp.provider.media/item/16695");
        return "";

    }

    /**
     * Copies the content behind resolvedFile into the cache directory in 4096-byte chunks and
     * returns a file Uri to the copy. resolvedType is never read here. Returns null for a null Uri
     * or when the input stream cannot be opened. An existing cache file with the same name is
     * overwritten.
     */
    Uri handleFile(String resolvedType, Uri resolvedFile) {
        if (resolvedFile != null) {
            try {
                // only the file name is kept so the copy stays inside the cache directory
                File file = new File(this.getCacheDir(), new File(resolvedFile.getLastPathSegment()).getName());
                // If the stream cannot be opened, the FileNotFoundException goes to the outer
                // catch, which leads to the null return.
                InputStream in = getContentResolver().openInputStream(resolvedFile);
                try {
                    Uri uri;
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[4096];
                        int bytesRead;
                        while ((bytesRead = in.read(buffer)) != -1) {
                            out.write(buffer, 0, bytesRead);
                        }
                        out.flush();
                        in.close();
                        uri = Uri.fromFile(file);
                    } finally {
                        // The output stream is closed here even when the copy throws; the input
                        // stream is closed on success and in both inner catches.
                        out.close();
                    }
                    return uri;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    in.close();
                    String failedFile = getRealPathFromURI(this, resolvedFile);
                    return Uri.parse(failedFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    in.close();
                    return Uri.fromFile(file);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Allocates an array sized by the file's length cast to int and fills it through one read
     * call. A missing file has length 0, so an empty array comes back. If an I/O error occurs, the
     * array is returned as allocated.
     */
    public static byte[] getFileFromPath(File file) {
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Reads the "continue" boolean, default false, from the configuration service. When it is set,
     * builds an intent with isArray plus either the list or newLordedexMeMessage and a title, then
     * shows ForwardMessageFragment through the screen service. When it is not set, only
     * MainLordedexMeActivity is started and nothing from the share is passed along.
     */
    private void sendFileMessageAfterShare() {
        boolean isContinue = getConfigurationService().getBoolean("continue", false);
        if (isContinue) {
            Intent intent = new Intent();
            Log.d("Share_FILES", "is_list:  " + isArray);
            intent.putExtra(LordedexMeConstants.FORWARD_MESSAGE_OBJECT_IS_LIST, isArray);
            if (isArray) {
                intent.putExtra(LordedexMeConstants.FORWARD_MESSAGE_OBJECT_LIST, lordedexMeMessages);
                for (int i = 0; i < lordedexMeMessages.size(); i++) {
                    Log.d("Share_FILES", "Forward item share:  " + lordedexMeMessages.get(i).getMsgType()
                            + "  " + lordedexMeMessages.get(i).getFilePath());
                }
            } else {
                // In single mode this message must already be built; the single-file and contact
                // branches of onCreate do that.
                intent.putExtra(LordedexMeConstants.FORWARD_MESSAGE_OBJECT, newLordedexMeMessage);
                Log.d("Share_FILES", "msg type:  " + newLordedexMeMessage.getMsgTypeOrdinal() + " " + newLordedexMeMessage.getMsgType());
            }
            // The title is stored as an int resource id, not as resolved text.
            intent.putExtra(LordedexMeConstants.FORWARD_MESSAGE_TITLE, R.string.forward_title_send_file);
            getScreenService().showFragment(ForwardMessageFragment.class, intent, null, false);
            return;
        } else {
            Intent intent = new Intent(ShareActivity.this, MainLordedexMeActivity.class);
            // FLAG_ACTIVITY_NEW_TASK makes the main activity start in its own task rather than in
            // the sharing app's task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Like sendFileMessageAfterShare, but the single case forwards the text message passed in.
     * newLordedexMeMessage is logged only when set, since text shares never create it.
     */
    private void sendTextMessageAfterShare(LordedexMeMessage lordedexMeMessage) {
        boolean isContinue = getConfigurationService().getBoolean("continue", false);
        if (isContinue) {
            Intent intent = new Intent();
            Log.d("Share_FILES", "is_list:  " + isArray);
            intent.putExtra(LordedexMeConstants.FORWARD_MESSAGE_OBJECT_IS_LIST, isArray);
            // In list mode lordedexMeMessages is sent here, just as in sendFileMessageAfterShare.
            if (isArray) {
                intent.putExtra(LordedexMeConstants.FORWARD_MESSAGE_OBJECT_LIST, lordedexMeMessages);
                for (int i = 0; i < lordedexMeMessages.size(); i++) {
                    Log.d("Share_FILES", "Forward item share:  " + lordedexMeMessages.get(i).getMsgType()
                            + "  " + lordedexMeMessages.get(i).getFilePath());
                }
            } else {
                // The argument is null when the share type matched neither text branch, for
                // example an image share that carried ClipData but no stream Uri.
                intent.putExtra(LordedexMeConstants.FORWARD_MESSAGE_OBJECT, lordedexMeMessage);
                if (newLordedexMeMessage != null)
                Log.d("Share_FILES", "msg type:  " + newLordedexMeMessage.getMsgTypeOrdinal() + " " + newLordedexMeMessage.getMsgType());
            }
            intent.putExtra(LordedexMeConstants.FORWARD_MESSAGE_TITLE, R.string.forward_title_send_file);
            // The same fragment and title are used as for file shares, so the receiving screen
            // tells the two apart only by the message contents.
            getScreenService().showFragment(ForwardMessageFragment.class, intent, null, false);
            return;
        } else {
            Intent intent = new Intent(ShareActivity.this, MainLordedexMeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
