package com.zalrebex.pinngleme.core.dataaccess.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrebex.lordedex.utils.StorageManager;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.enums.SharedMediaTypes;
import com.zalrebex.pinngleme.core.model.sms.ChannelMessageLikes;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.model.sms.enums.SAVE_OPTIONS;
import com.zalrebex.pinngleme.core.model.sms.links.MessageLink;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessagesDao {
    private static final String TAG = MessagesDao.class.getSimpleName();
    private Context context;
    public final String[] columns = new String[]{"message_id", "chatWith", "date", "msgFrom", "msgTo", "message_msg", "extra", "info", "type", "file_size", "file_duration", "msgId", "relID", "message_edit", "isDelivered", "isIncoming", "isUnread", "status", "isGroup", "seen", "reply_message_id", "seenDelivered", "conv_id", "msg_file_transfer_id", "storage_place", "system_file_preview_base64", "message_origin_file_path"};
    public final String[] oldMessagesColumns = new String[]{"_id", "msgId", "date", "chatWith", "msgFrom", "msgTo", "message", "extra", "info", "type", "file_size", "file_duration", "isDelivered", "isUnread", "status", "isIncoming", "isGroup", "seen", "seenDelivered"};
    private static final String SQL_WILDCARD_ONE = "_";
    private static final String SQL_WILDCARD_ALL = "%";


    public MessagesDao(Context context) {
        this.context = context;
    }

    private LordedexMeMessage get(Cursor cursor) {
        return new LordedexMeMessage(cursor);
    }

    String curColumnsWithGroupName = "message_id, " +
            "chatWith, " +
            "date, " +
            "msgFrom, " +
            "msgTo, " +
            "message_msg, " +
            "extra, " +
            "info, " +
            "type, " +
            "file_size, " +
            "file_duration, " +
            "msgId, " +
            "relID, " +
            "message_edit, " +
            "isDelivered, " +
            "isIncoming, " +
            "isUnread, " +
            "status, " +
            "isGroup, " +
            "seen, " +
            "reply_message_id, " +
            "seenDelivered, " +
            "conv_id, " +
            "msg_file_transfer_id, " +
            "storage_place, " +
            "system_file_preview_base64, " +
            "g_name, " +
            "message_origin_file_path";

    public List<LordedexMeMessage> getMessages(String chatWith, int limit, int offset) {
        if (chatWith == null) return null;
        List<LordedexMeMessage> list = new ArrayList<LordedexMeMessage>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);

            String selection = "(chatWith = ? AND type != 23 AND type != 22)";

            String limitStr = "" + offset+","+limit;

            final String query = "SELECT message.* , numbers.e164number, numbers.contact_id, contacts.name FROM message " +
                    " LEFT JOIN  numbers ON message.msgFrom = numbers.e164number " +
                    " LEFT JOIN contacts ON  contacts.extId = numbers.contact_id "
                    + " WHERE "
                    + selection + " GROUP BY msgId  ORDER BY date DESC  " +
                    " LIMIT " + limitStr+" ";

            if (db != null) {
                cursor = db.rawQuery(query, new String[]{chatWith});
                String userName = LordedexMeEngine.getInstance().getConfigurationService().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", "");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        list.add(0, fixIncomingMsgFileDownloadStatus(get(cursor)));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    private LordedexMeMessage fixIncomingMsgFileDownloadStatus(LordedexMeMessage message) {
        if (!message.isMP3File()) {
            if (message.isIncoming() && message.isFileMessage() && !message.isFileExists()) {
                message.setStatus(-3);
            }
        }

        return message;
    }

    public List<LordedexMeMessage> getMessagesNearMsg(String jid, String msgid){
        long timestamp = Long.parseLong(msgid.substring(msgid.lastIndexOf("d") + 1));
        List<LordedexMeMessage> listAfter = getMessages(jid, 10, 0, timestamp, false);
        LordedexMeMessage messageItem = getMessageById(msgid);
        List<LordedexMeMessage> listBefore = getMessages(jid, 10, 0, timestamp, true);
        List<LordedexMeMessage> listResult = new ArrayList<>();
        listResult.addAll(listBefore);
        if (messageItem != null) {
            listResult.add(messageItem);
        }
        listResult.addAll(listAfter);
        return listResult;
    }

    public List<LordedexMeMessage> getMessages(String chatWith, int limit, int offset,long timestamp,boolean isBefore) {
        if (chatWith == null) return null;
        List<LordedexMeMessage> list = new ArrayList<LordedexMeMessage>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            String operator = isBefore ? "<" : ">";
            String selection  = "(chatWith = ? AND date" + operator + " " + timestamp + " AND msgId IS NOT 'msgId"+timestamp+"')";
            String orderItem = isBefore ? "date DESC" : "date ";
            String limitStr = isBefore ? "" + limit : "" + limit;

            final String query = "SELECT message.* , numbers.e164number, numbers.contact_id, contacts.name FROM message" +
                    " LEFT JOIN  numbers ON message.msgFrom = numbers.e164number" +
                    " LEFT JOIN contacts ON  contacts.extId = numbers.contact_id "
                    + " WHERE "
                    + selection + " GROUP BY message_id  ORDER BY " + orderItem + "  LIMIT " + limitStr + " ";

            if (db != null) {
                cursor = db.rawQuery(query, new String[]{chatWith});
                String userName = LordedexMeEngine.getInstance().getConfigurationService().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", "");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        list.add(0, fixIncomingMsgFileDownloadStatus(get(cursor)));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (!isBefore) {
            Collections.reverse(list);
        }
        return list;
    }

    public List<LordedexMeMessage> getChannelMessages(String chatWith, int limit, int offset) {
        if (chatWith == null) return null;
        List<LordedexMeMessage> list = new ArrayList<LordedexMeMessage>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            String selection = "(chatWith = ? AND type != 23 AND type != 22 AND type != 24)";
            String limitStr = "" + offset + "," + limit;
            String[] selectionArrg = {chatWith, String.valueOf(limit), String.valueOf(offset)};
            final String query = "SELECT * FROM message LEFT OUTER JOIN t_likes ON message_id = t_likes_id WHERE "
                    + selection + " ORDER BY date DESC " +
                    " LIMIT ?  OFFSET ? ";

            if (db != null) {
                cursor = db.rawQuery(query, selectionArrg);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        LordedexMeMessage message = get(cursor);

                        if (!message.isInfoMessage()) {
                            ChannelMessageLikes likes = new ChannelMessageLikes(cursor);
                            message.setLikes(likes.getLikes());
                            message.setDislikes(likes.getDislikes());
                            message.setTumbState(likes.getTumbState());
                        }

                        list.add(0, fixIncomingMsgFileDownloadStatus(message));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public List<LordedexMeMessage> getChannelMessages(String chatWith, int limit, int offset, long beforeDate, boolean isLoadBefore) {
        if (chatWith == null) return null;
        List<LordedexMeMessage> list = new ArrayList<LordedexMeMessage>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);

            String orderItem = "date";
            String selection;
            if (isLoadBefore) {
                selection = "(chatWith = ? AND date<= " + beforeDate + " )";
                orderItem = "date DESC";
            } else {
                selection = "(chatWith = ? AND date>= " + beforeDate + " )";
            }
            String[] selectionArrg = {chatWith, String.valueOf(limit)};
            final String query = "SELECT * FROM message LEFT OUTER JOIN t_likes ON message_id = t_likes_id WHERE "
                    + selection + " ORDER BY " + orderItem + " LIMIT " + "?"+" ";

            if (db != null) {
                cursor = db.rawQuery(query, selectionArrg);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        LordedexMeMessage message = get(cursor);

                            ChannelMessageLikes likes = new ChannelMessageLikes(cursor);
                            message.setLikes(likes.getLikes());
                            message.setDislikes(likes.getDislikes());
                            message.setTumbState(likes.getTumbState());

                        list.add(0, message);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (!isLoadBefore) {
            Collections.reverse(list);
        }
        return list;
    }

    public List<LordedexMeMessage> getSearchConversation(String searchStr, int limit, String beforeDate) {
        LordedexMeLog.d(TAG, "getSearchConversation start");
        if (searchStr == null) return null;
        List<LordedexMeMessage> list = new ArrayList<LordedexMeMessage>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            String whereC = " like ? ";
            if (searchStr.contains(SQL_WILDCARD_ALL) || searchStr.contains(SQL_WILDCARD_ONE)) {
                whereC += " escape '!' ";
                String special = "!";
                searchStr = searchStr.replaceAll(special, "!!");
                special = "%";
                searchStr = searchStr.replaceAll(special, "!" + special);
                special = "_";
                searchStr = searchStr.replaceAll(special, "!" + special);
            }
            String selection = null;
            if (beforeDate == null) {
                selection = "( (message_msg" + whereC + " OR message_msg" + whereC + " ) AND chatWith NOT " + whereC + ")";
            } else {
                selection = "( (message_msg" + whereC + " OR message_msg" + whereC + " ) AND chatWith NOT " + whereC + " AND date< " + beforeDate + ")";
            }
            final String query = "SELECT " + curColumnsWithGroupName + " FROM message LEFT OUTER JOIN t_group ON chatWith = g_uid"
                    + " WHERE " + selection + " ORDER BY date DESC LIMIT 20";
            if (db != null) {
                cursor = db.rawQuery(query, new String[]{searchStr + SQL_WILDCARD_ALL, SQL_WILDCARD_ALL + searchStr + SQL_WILDCARD_ALL, "pid" + SQL_WILDCARD_ALL});
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        LordedexMeMessage message = new LordedexMeMessage(cursor);

                        String name = cursor.getString(cursor.getColumnIndex("g_name"));
                        if (name != null) {
                            message.setChatName(name);
                            list.add(0, message);
                        } else {
                            list.add(0, get(cursor));
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LordedexMeLog.d(TAG, "getSearchConversation end");
        Collections.reverse(list);
        return list;
    }


    public List<LordedexMeMessage> getChannelSearchConversation(String searchStr, int limit, String beforeDate) {
        if (searchStr == null) return null;
        List<LordedexMeMessage> list = new ArrayList<LordedexMeMessage>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            String whereC = " like ? ";
            if (searchStr.contains(SQL_WILDCARD_ALL) || searchStr.contains(SQL_WILDCARD_ONE)) {
                whereC += " escape '!' ";
                String special = "!";
                searchStr = searchStr.replaceAll(special, "!!");
                special = "%";
                searchStr = searchStr.replaceAll(special, "!" + special);
                special = "_";
                searchStr = searchStr.replaceAll(special, "!" + special);
            }
            String selection = null;
            if (beforeDate == null) {
                selection = "( (message_msg" + whereC + " OR message_msg" + whereC + " ) AND chatWith" + whereC + ")";
            } else {
                selection = "( (message_msg" + whereC + " OR message_msg" + whereC + " ) AND chatWith" + whereC + " AND date < " + beforeDate + ")";
            }
            final String query = "SELECT " + curColumnsWithGroupName + " FROM message LEFT OUTER JOIN t_group ON chatWith = g_uid"
                    + " WHERE " + selection + " ORDER BY date DESC LIMIT " +" 20 ";
            if (db != null) {
                cursor = db.rawQuery(query, new String[]{searchStr + SQL_WILDCARD_ALL, SQL_WILDCARD_ALL + searchStr + SQL_WILDCARD_ALL, "pid" + SQL_WILDCARD_ALL});
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        LordedexMeMessage message = new LordedexMeMessage(cursor);
                        String name = cursor.getString(cursor.getColumnIndex("g_name"));
                        message.setChatName(name);
                        list.add(0, message);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Collections.reverse(list);
        return list;
    }

    public List<LordedexMeMessage> getChannelSearchConversation(String searchStr, String chatWith) {
        if (searchStr == null) return null;
        List<LordedexMeMessage> list = new ArrayList<LordedexMeMessage>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            String whereC = " like ? ";
            if (searchStr.contains(SQL_WILDCARD_ALL) || searchStr.contains(SQL_WILDCARD_ONE)) {
                whereC += " escape '!' ";
                String special = "!";
                searchStr = searchStr.replaceAll(special, "!!");
                special = "%";
                searchStr = searchStr.replaceAll(special, "!" + special);
                special = "_";
                searchStr = searchStr.replaceAll(special, "!" + special);
            }

            String selection = "(chatWith = ? and ( message_msg" + whereC + " OR message_msg" + whereC + "))";
            String[] selectionArrg = {chatWith, searchStr + SQL_WILDCARD_ALL, SQL_WILDCARD_ALL + " " + searchStr + SQL_WILDCARD_ALL};

            final String query = "SELECT * FROM message LEFT OUTER JOIN t_likes ON message_id = t_likes_id WHERE "
                    + selection + " ORDER BY date DESC";

            if (db != null) {
                cursor = db.rawQuery(query, selectionArrg);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        LordedexMeMessage message = get(cursor);
                        ChannelMessageLikes likes = new ChannelMessageLikes(cursor);
                        message.setLikes(likes.getLikes());
                        message.setDislikes(likes.getDislikes());
                        message.setTumbState(likes.getTumbState());
                        list.add(0, message);
                   } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public List<LordedexMeMessage> getSearchConversation(String searchStr, String chatWith) {
        if (searchStr == null) return null;
        List<LordedexMeMessage> list = new ArrayList<LordedexMeMessage>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);

            String whereC = " like ? ";
            if (searchStr.contains(SQL_WILDCARD_ALL) || searchStr.contains(SQL_WILDCARD_ONE)) {
                whereC += " escape '!' ";
                String special = "!";
                searchStr = searchStr.replaceAll(special, "!!");
                special = "%";
                searchStr = searchStr.replaceAll(special, "!" + special);
                special = "_";
                searchStr = searchStr.replaceAll(special, "!" + special);
            }

            String selection = "(chatWith = ? and ( message_msg" + whereC + " OR message_msg" + whereC + "))";
            String[] selectionArrg = {chatWith, searchStr + SQL_WILDCARD_ALL, SQL_WILDCARD_ALL + " " + searchStr + SQL_WILDCARD_ALL};
            if (db != null) {
                cursor = db.query("message", columns, selection, selectionArrg, null, null, "date DESC", null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        list.add(0, get(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public List<LordedexMeMessage> getConversationFiles(String chatWith, boolean isNotBroken) {
        if (chatWith == null) return null;
        List<LordedexMeMessage> list = new ArrayList<LordedexMeMessage>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            String selection;

            if (isNotBroken) {
                selection = "(chatWith = ? and (type = 1 or type = 19 or type = 39 or type = 20 or type = 2)"
                        + " and status != -3 and status != -4)";
            } else {
                selection = "(chatWith = ?"
                        + " and (type = 1 or type = 19 or type = 39 or type = 20 or type = 2))";
            }
            String[] selectionArrg = {chatWith};

            if (db != null) {
                cursor = db.query("message", columns, selection, selectionArrg, null, null, "message_id DESC", null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        list.add(0, get(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public int getSharedMediaCount(String chatWith) {
        if (chatWith == null) return 0;
        int result = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);

            if (db != null) {
                int[] arr = new int[]{1, 2, 4, 6};
                String types = "";
                for (int i = 0; i < arr.length; i++) {
                    if (i == (arr.length - 1)) {
                        types += "type = ?";
                    } else {
                        types += "type = ? or ";
                    }
                }
                String selection = "(chatWith = ? and (" + types + "))";
                String[] selectionArrg = new String[arr.length + 1];
                selectionArrg[0] = chatWith;
                for (int k = 0; k < arr.length; k++) {
                    selectionArrg[k + 1] = String.valueOf(arr[k]);
                }

                cursor = db.query("message", columns, selection, selectionArrg, null, null, null, null);
                if (cursor != null) {
                    result = result + cursor.getCount();
                    cursor.close();
                }

                int[] arrForLink = new int[]{1, 2, 0};
                types = "";
                for (int i = 0; i < arrForLink.length; i++) {
                    if (i == (arrForLink.length - 1)) {
                        types += "type = ?";
                    } else {
                        types += "type = ? or ";
                    }
                }
                selection = "(chatWith = ? and (" + types + "))";
                selectionArrg = new String[arrForLink.length + 1];
                selectionArrg[0] = chatWith;
                for (int k = 0; k < arrForLink.length; k++) {
                    selectionArrg[k + 1] = String.valueOf(arrForLink[k]);
                }
                final String query = "SELECT * FROM message INNER JOIN table_links ON msgId = table_links_msg_id WHERE "
                        + selection + " ORDER BY date DESC ";
                cursor = db.rawQuery(query, selectionArrg);
                if (cursor != null) {
                    result = result + cursor.getCount();
                    cursor.close();
                }
            }

        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public List<LordedexMeMessage> getConversationFiles(String chatWith, String filter, SharedMediaTypes types) {
        if (chatWith == null) return null;
        List<LordedexMeMessage> list = new ArrayList<LordedexMeMessage>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            int[] arr = null;
            switch (types) {
                case MEDIA:
                    arr = new int[]{1, 2, 4};
                    break;

                case LINK:
                    arr = new int[]{1, 2, 0};
                    break;
                case ALL:
                    arr = new int[]{1, 2, 4, 6};
                    break;

                case FILE:
                    arr = new int[]{6};
                    break;

                default:
                    arr = new int[]{1, 2, 4, 6};
                    break;
            }
            String typesStr = "";
            for (int i = 0; i < arr.length; i++) {
                if (i == (arr.length - 1)) {
                    typesStr += "type = ?";
                } else {
                    typesStr += "type = ? or ";
                }
            }
            String selection = null;
            String filterArg = null;
            if (filter != null && !filter.isEmpty()) {
                if (types == SharedMediaTypes.LINK) {
                    selection = "(chatWith = ? and (" + typesStr + ") and message_msg like ?)";
                    filterArg = "%" + filter + "%";
                } else {
                    selection = "(chatWith = ? and (" + typesStr + ") and info like ?)";
                    filterArg = "%\"fileName\":\"" + filter + "%\"%";
                }
            } else {
                selection = "(chatWith = ? and (" + typesStr + "))";
            }

            String[] 	selectionArrg = new String[filterArg == null ? arr.length + 1 : arr.length + 2];
            selectionArrg[0] = chatWith;
            for (int k = 0; k < arr.length; k++) {
                selectionArrg[k + 1] = String.valueOf(arr[k]);
            }
            if (filterArg != null) {
                selectionArrg[arr.length + 1] = filterArg;
            }
            if (db != null) {
                if (types != SharedMediaTypes.LINK) {
                    cursor = db.query("message", columns, selection, selectionArrg, null, null, "message_id DESC", null);
                } else {
                    final String query = "SELECT * FROM message INNER JOIN table_links ON msgId = table_links_msg_id WHERE "
                            + selection + " ORDER BY date DESC ";
                    cursor = db.rawQuery(query, selectionArrg);
                }
                if (cursor != null && cursor.moveToFirst()) {
                    if (types == SharedMediaTypes.LINK) {
                        do {
                            LordedexMeMessage message = get(cursor);
                            MessageLink messageLink = new MessageLink(cursor);
                            message.addLink(messageLink);
                            list.add(0, message);
                        } while (cursor.moveToNext());
                    } else {
                        do {
                            list.add(0, get(cursor));
                        } while (cursor.moveToNext());
                    }
                }
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public List<LordedexMeMessage> getUndeliveredConversations(String chatWith) {
        List<LordedexMeMessage> list = new ArrayList<LordedexMeMessage>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db != null) {
                String selection = "(isIncoming = 0 AND isDelivered <> 1 AND status >=-1)";
                cursor = db.query("message", columns, selection, null, null, null, "message_id");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        list.add(get(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public LordedexMeMessage getLastMessage(String chatWith) {
        LordedexMeMessage message = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db != null) {
                String selection = "(chatWith = ?)";
                cursor = db.query("message", columns, selection, new String[]{chatWith}, null, null, "date DESC");
                if (cursor != null && cursor.moveToFirst()) {
                    message = new LordedexMeMessage(cursor);
                }
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return message;
    }

    public LordedexMeMessage getChannelLastMessage(String chatWith) {
        LordedexMeMessage message = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db != null) {
                String selection = "(chatWith = ?)";
                cursor = db.query("message", columns, selection, new String[]{chatWith}, null, null, "date DESC");
                if (cursor != null && cursor.moveToFirst()) {
                    message = new LordedexMeMessage(cursor);
                    do {

                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return message;
    }

    public List<LordedexMeMessage> getConversationHistoryList(SQLiteDatabase oldDB) {
        long startTime = System.currentTimeMillis();
        List<LordedexMeMessage> list = new ArrayList<LordedexMeMessage>();
        Cursor cursor = null;
        try {
            cursor = oldDB.query("zibil_conversations", oldMessagesColumns, null, null, null, null, "_id DESC");
            if (cursor.moveToFirst()) {
                do {
                    LordedexMeMessage msg = getOldMessages(cursor);
                    msg.setGroup(false);
                    list.add(msg);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LordedexMeLog.i(TAG, "!!!!!getLordedexMeChatHistoryList Duration=" + (System.currentTimeMillis() - startTime));
        return list;
    }

    private LordedexMeMessage getOldMessages(Cursor c) {
        LordedexMeMessage result = new LordedexMeMessage();
        int datetimeindex = c.getColumnIndex("date");
        int chatwithindex = c.getColumnIndex("chatWith");
        int fromindex = c.getColumnIndex("msgFrom");
        int toindex = c.getColumnIndex("msgTo");
        int msgmessageindex = c.getColumnIndex("message");
        int msgextraindex = c.getColumnIndex("extra");
        int msginfoindex = c.getColumnIndex("info");
        int msgtypeindex = c.getColumnIndex("type");
        int msgsizeindex = c.getColumnIndex("file_size");
        int msgdurationindex = c.getColumnIndex("file_duration");
        int msgidindex = c.getColumnIndex("msgId");
        int isDeliveredIndex = c.getColumnIndex("isDelivered");
        int isUnreadIndex = c.getColumnIndex("isUnread");
        int statusIndex = c.getColumnIndex("status");
        int isIncominggIndex = c.getColumnIndex("isIncoming");
        int isGroupIndex = c.getColumnIndex("isGroup");
        int isSeenIndex = c.getColumnIndex("seen");
        int isSeenDeliveredIndex = c.getColumnIndex("seenDelivered");
        int msgtype = c.getInt(msgtypeindex);

        // outgoing file messages keep their local path in the extra column
        if ((msgtype == 1
                || msgtype == 19
                || msgtype == 39
                || msgtype == 2
                || msgtype == 20
                || msgtype == 4
                || msgtype == 6) && c.getInt(isIncominggIndex) == 0) {
            result.setFilePath(c.getString(msgextraindex));
        }

        result.setMsgTypeByInt(msgtype);
        result.setTime(c.getLong(datetimeindex));
        result.setChat(c.getString(chatwithindex));
        result.setFrom(c.getString(fromindex));
        result.setTo(c.getString(toindex));
        result.setMsg(c.getString(msgmessageindex));
        result.setExtra(c.getString(msgextraindex));
        result.setMsgInfo(c.getString(msginfoindex));
        result.setMsgId(c.getString(msgidindex));
        result.setFileDuration(c.getInt(msgdurationindex));
        result.setDelivered(1 == c.getInt(isDeliveredIndex) ? true : false);
        result.setUnread(1 == c.getInt(isUnreadIndex) ? true : false);
        result.setStatus(c.getInt(statusIndex));
        result.setFileSize(c.getInt(msgsizeindex));
        result.setIncoming(1 == c.getInt(isIncominggIndex) ? true : false);
        result.setGroup(1 == c.getInt(isGroupIndex) ? true : false);
        result.setSeen(1 == c.getInt(isSeenIndex) ? true : false);
        result.setSeenDelivered(1 == c.getInt(isSeenDeliveredIndex) ? true : false);
        return result;
    }

    public void insertOldMessages(LordedexMeConversation conversation, LordedexMeMessage message, SQLiteDatabase db) {
        if (message == null || conversation == null) return;
        try{
            ContentValues initialValues = new ContentValues();
            initialValues.put("date", message.getTime());
            initialValues.put("msgId", message.getMsgId());
            initialValues.put("chatWith", message.getChat());
            initialValues.put("msgFrom", message.getFrom());
            initialValues.put("msgTo", message.getTo());
            initialValues.put("message_msg", message.getMsg());
            initialValues.put("extra", message.getExtra());
            initialValues.put("info", message.getMsgInfo());
            initialValues.put("type", message.getMsgTypeOrdinal());
            initialValues.put("file_size", message.getFileSize());
            initialValues.put("isDelivered", message.isDelivered() ? 1 : 0);
            initialValues.put("isUnread", message.isUnread() ? 1 : 0);
            if (message.isIncoming()) {
                initialValues.put("status", message.getMsgStatus());
            } else {
                if (message.getMsgStatus() != -3)
                    initialValues.put("status", message.getMsgStatus());
            }
            initialValues.put("isIncoming", message.isIncoming() ? 1 : 0);
            initialValues.put("isGroup", message.isGroup() ? 1 : 0);
            initialValues.put("seen", message.isSeen() ? 1 : 0);
            initialValues.put("seenDelivered", message.isSeenDelivered() ? 1 : 0);
            initialValues.put("conv_id", conversation.getConversationFildId());
            updateConvUnreadMessagesCountValues(message, db);

            if (message.getMsgTypeOrdinal() == 2) {
                initialValues.put("file_duration", message.getFileDuration());
            }
            long id = db.insert("message", null, initialValues);
            message.setId(id);
        } catch (Exception ex) {
           LordedexMeLog.e(TAG, ex.getMessage());
        }
    }

    public void insert(LordedexMeConversation conversation, LordedexMeMessage message) {
        if (message == null || conversation == null) return;
        try{
            switch (message.getMsgType()) {
                case JOIN_ROOM:
                case LEAVE_ROOM:
                case KICK_ROOM:
                case DELETE_MSG:
                case DELETED_MSG:
                case ROOM_UPDATE:
                case PIN_MESSAGE:
                case ROOM_ADD_ADMIN:
                case ROOM_ADD_MEMBER:
                case ROOM_KICK_MEMBER:
                case ROOM_REVOKE_ADMIN:
                case ROOM_REMOVE:
                case GROUP_CREATE:
                case ROOM_CALL_START:
                case ROOM_CALL_JOIN:
                case ROOM_CALL_LEAVE:
                case ROOM_CALL_VIDEO:
                case ROOM_CALL_DECLINE:
                case ROOM_CALL_END:
                case CHANGE_ROOM_AVATAR:
                case ROOM_CALL_CURRENT_MEMBERS:
                case CHANGE_ROOM:
                    message.setMsg("");
                    message.setMsg(LordedexMeEngineUtils.getInfoText(message, LordedexMeEngine.getInstance().getStorageService().getChannelNameByPid(message.getChat())));
                    saveMsgToDb(conversation, message);
                    break;
                default:
                    saveMsgToDb(conversation, message);
            }
        } catch (Exception ex){
            LordedexMeLog.e(TAG, ex.getMessage());
        }

    }

    void saveMsgToDb(LordedexMeConversation conversation, LordedexMeMessage message) {
        SQLiteDatabase db = GetDBHelper.getWritableDb(context);
        if (db == null)
            return;
        message.setConvId(conversation.getConversationFildId());
        long id = db.insertOrThrow("message", null, getContentValuesForFullMessage(message));
        message.setId(id);
        updateConvUnreadMessagesCountValues(message, db);
    }

    private void updateConvUnreadMessagesCountValues(LordedexMeMessage message, SQLiteDatabase db) {
        if (message.isUnread() && message.isIncoming()) {
            db.execSQL("UPDATE t_conversation SET c_unread_msg_count = c_unread_msg_count + 1 "
                    + " WHERE c_conversation_jid = ?", new Object[]{message.getChat()});
        }
    }

    private ContentValues getContentValuesForFullMessage(LordedexMeMessage message) {
        ContentValues updatedValues = new ContentValues();

        if (!message.isIncoming()) {
            message.setUnread(false);
        }

        updatedValues.put("date", message.getTime());
        updatedValues.put("msgId", message.getMsgId());
        updatedValues.put("relID", message.getRel());
        updatedValues.put("chatWith", message.getChat());
        updatedValues.put("msgFrom", message.getFrom());
        updatedValues.put("msgTo", message.getTo());
        updatedValues.put("message_msg", message.getMsg());
        updatedValues.put("extra", message.getExtra());
        updatedValues.put("info", message.getMsgInfo());
        updatedValues.put("type", message.getMsgTypeOrdinal());
        updatedValues.put("file_size", message.getFileSize());
        updatedValues.put("isDelivered", message.isDelivered() ? 1 : 0);
        updatedValues.put("message_edit", message.isEdited() ? 1 : 0);
        updatedValues.put("isUnread", message.isUnread() ? 1 : 0);

        if (message.isIncoming()) {
            updatedValues.put("status", message.getMsgStatus());
        } else {
            if (message.getMsgStatus() != -3)
                updatedValues.put("status", message.getMsgStatus());
        }

        updatedValues.put("isIncoming", message.isIncoming() ? 1 : 0);
        updatedValues.put("isGroup", message.isGroup() ? 1 : 0);
        updatedValues.put("seen", message.isSeen() ? 1 : 0);
        updatedValues.put("reply_message_id", message.getRepId());
        updatedValues.put("seenDelivered", message.isSeenDelivered() ? 1 : 0);
        updatedValues.put("conv_id", message.getConvId());
        updatedValues.put("msg_file_transfer_id", message.getFileTransferId());
        updatedValues.put("storage_place", StorageManager.getStorage(message).ordinal());
        updatedValues.put("system_file_preview_base64", message.getPreviewBase64SystemMessage());
        if (message.getMsgTypeOrdinal() == 2) {
            updatedValues.put("file_duration", message.getFileDuration());
        }
        if (!message.isIncoming()) {
            updatedValues.put("isUnread", 0);
        }
        if (message.getOriginFilePath() != null) {
            updatedValues.put("message_origin_file_path", message.getOriginFilePath());
        }

        return updatedValues;
    }

    public void deleteAll() {
        SQLiteDatabase db = null;
        try {
            db = GetDBHelper.getWritableDb(context);
            if (db == null)
                return;
            db.delete("message", null, null);
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        }
    }

    public void delete(String chatWith) {
        SQLiteDatabase db = null;
        if (chatWith != null && !chatWith.equals("")) {
            try {
                db = GetDBHelper.getWritableDb(context);
                if (db == null)
                    return;
                db.delete("message", "chatWith = ?", new String[]{chatWith});
            } catch (Exception ex) {
                LordedexMeLog.e(TAG, ex.getMessage());
            }
        }
    }

    public void deleteMessage(String msgId) {
        SQLiteDatabase db = null;
        if (msgId != null && !msgId.equals("")) {
            try {
                db = GetDBHelper.getWritableDb(context);
                 if (db == null) return;
                db.delete("message", "msgId = ?", new String[]{msgId});
            } catch (Exception ex) {
                LordedexMeLog.e(TAG, ex.getMessage());
            }
        }
    }

    public void update(LordedexMeMessage message) {
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null) return;
            ContentValues initialValues = new ContentValues();
            LordedexMeLog.i(TAG, "!!!!!update message DAO status" + message.getMsgStatus());
            if (message.isIncoming()) {
                initialValues.put("status", message.getMsgStatus());
            } else {
                if (message.getMsgStatus() != -3)
                    initialValues.put("status", message.getMsgStatus());
            }
            initialValues.put("isUnread", message.isUnread());
            initialValues.put("isDelivered", message.isDelivered());
            initialValues.put("message_edit", message.isEdited());
            initialValues.put("file_size", message.getFileSize());
            initialValues.put("file_duration", message.getFileDuration());
            initialValues.put("extra", message.getExtra());
            if (!message.isInfoMessage()) {
                initialValues.put("message_msg", message.getMsg());
            }

            initialValues.put("system_file_preview_base64", message.getPreviewBase64SystemMessage());
            if (message.getPreviewUrlRemote() != null) {
                initialValues.put("message_preview_url_remote", message.getPreviewUrlRemote());
            }
            if (message.getPreviewUrlLocal() != null) {
                initialValues.put("message_preview_url_local", message.getPreviewUrlLocal());
            }
            initialValues.put("message_preview_url_status", message.getPreviewUrlStatus());
            if (message.getOriginFilePath() != null) {
                initialValues.put("message_origin_file_path", message.getOriginFilePath());
            }
            db.update("message", initialValues, "msgId=?", new String[]{message.getMsgId()});
        } catch (Exception ex) {
           LordedexMeLog.e(TAG, ex.getMessage());
        }
    }


    public void updateMessage(LordedexMeMessage message) {
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            ContentValues updatedValues = getContentValuesForFullMessage(message);
            if (db == null) return;
            db.update("message", updatedValues, "msgId=?", new String[]{message.getMsgId()});
        } catch (Exception ex) {
           LordedexMeLog.e(TAG, ex.getMessage());
        }
    }

    public void updateFileMessageTransferId(String msgId, int transferId) {
        try {
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            if (db == null) return;
            ContentValues initialValues = new ContentValues();
            initialValues.put("msg_file_transfer_id", transferId);
            db.update("message", initialValues, "msgId=?", new String[]{msgId});
        } catch (Exception ex) {
           LordedexMeLog.e(TAG, ex.getMessage());
        }
    }

    public int getTotalMessageCountByJid(String chatWith) {
        int result = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);

            if (db != null) {
                String selectQuery = "SELECT COUNT(*) FROM message WHERE "
                        + " chatWith = ?";
                cursor = db.rawQuery(selectQuery, new String[]{chatWith});
                cursor.moveToFirst();
                result = cursor.getInt(0);
            }
        } catch (Exception ex) {
           LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public int totalUnreadMessages() {
        Cursor cursor = null;
        int result = 0;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);

            if (db != null) {
                String selectQuery = "SELECT COUNT(*) FROM message WHERE "
                        + " isUnread = 1 AND isIncoming = 1 AND chatWith NOT LIKE  'pid" + SQL_WILDCARD_ALL + "' ";
                cursor = db.rawQuery(selectQuery, null);
                cursor.moveToFirst();
                result = cursor.getInt(0);
            }
        } catch (Exception ex) {
           LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public int totalChannelUnreadMessages() {
        Cursor cursor = null;
        int result = 0;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);

            if (db != null) {
                String selectQuery = "SELECT SUM(c_unread_msg_count) FROM t_conversation WHERE"
                        + " c_conversation_jid LIKE 'pid" + SQL_WILDCARD_ALL + "' ";
                cursor = db.rawQuery(selectQuery, null);
                cursor.moveToFirst();
                result = cursor.getInt(0);
            }
        } catch (Exception ex) {
           LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public int getUnreadMessagesCount(String jid) {
        int result = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db != null) {
                String selectQuery = "SELECT SUM(c_unread_msg_count) FROM t_conversation WHERE"
                        + " c_conversation_jid = ?";
                cursor = db.rawQuery(selectQuery, new String[]{jid});
                cursor.moveToFirst();
                result = cursor.getInt(0);
            }
        } catch (Exception ex) {
           LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (result < 0) {
            result = 0;
        }
        return result;
    }

    public int setUnreadToRead(String jid) {
        int recordsUpdated = 0;
        SQLiteDatabase db = null;
        if (jid == null) return 0;
        try {
            db = GetDBHelper.getWritableDb(context);
            if (db == null) return 0;
            ContentValues initialValues = new ContentValues();
            initialValues.put("isUnread", 0);
            recordsUpdated = db.update("message", initialValues, "chatWith=?", new String[]{jid});
            setConvMessagesAsRead(jid, db);
        } catch (Exception ex) {
           LordedexMeLog.e(TAG, ex.getMessage());
        }
        return recordsUpdated;
    }

    private void setConvMessagesAsRead(String jid, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("c_unread_msg_count", 0);
        db.update("t_conversation", values, "c_conversation_jid = ?", new String[]{jid});
    }

    public void setMessageReaded(String msgId) {
        SQLiteDatabase db = null;
        if (msgId == null) return;
        try {
            db = GetDBHelper.getWritableDb(context);
            if (db == null) return;
            ContentValues initialValues = new ContentValues();
            initialValues.put("isUnread", 0);
            initialValues.put("isDelivered", 1);
            db.update("message", initialValues, "msgId=?", new String[]{msgId});
        } catch (Exception ex) {
           LordedexMeLog.e(TAG, ex.getMessage());
        }
    }

    public void setMessageSeen(String message_id, String msgId) {
        SQLiteDatabase db = null;
        if (message_id == null) return;
        try {
            db = GetDBHelper.getWritableDb(context);
            if (db == null) return;
            ContentValues initialValues = new ContentValues();
            initialValues.put("seen", 1);
            db.update("message", initialValues, "msgId=?", new String[]{msgId});
        } catch (Exception ex) {
           LordedexMeLog.e(TAG, ex.getMessage());
        }
    }

    public void setMessageSeenDelivered(String message_id, String msgId) {
        SQLiteDatabase db = null;
        if (message_id == null) return;

        try {
            db = GetDBHelper.getWritableDb(context);
             if (db == null) return;
            ContentValues initialValues = new ContentValues();
            initialValues.put("seenDelivered", 1);
            db.update("message", initialValues, "msgId=?", new String[]{msgId});
        } catch (Exception ex) {
           LordedexMeLog.e(TAG, ex.getMessage());
        }
    }

    public void setMessageDownloaded(String jid, String msgId, SAVE_OPTIONS value) {
        SQLiteDatabase db = null;
        if (jid == null) return;

        try {
            db = GetDBHelper.getWritableDb(context);
             if (db == null) return;
            ContentValues initialValues = new ContentValues();
            initialValues.put("storage_place", value.ordinal());
            db.update("message", initialValues, "msgId=?", new String[]{msgId});
        } catch (Exception ex) {
           LordedexMeLog.e(TAG, ex.getMessage());
        }
    }

    public SAVE_OPTIONS getMessageStorage(String msgId) {
        SAVE_OPTIONS result = SAVE_OPTIONS.DONT_SAVE;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);

            if (db != null) {
                String selectQuery = "SELECT * FROM message WHERE "
                        + " msgId = ?";
                cursor = db.rawQuery(selectQuery, new String[]{msgId});
                cursor.moveToFirst();
                result = SAVE_OPTIONS.values()[cursor.getInt(cursor.getColumnIndex("storage_place"))];
            }
        } catch (Exception ex) {
           LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public List<LordedexMeMessage> getSeenUndeliveredMessages(String chatWith) {
        List<LordedexMeMessage> list = new ArrayList<LordedexMeMessage>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            String selection = "(isIncoming = 1 AND seenDelivered <> 1 AND chatWith = ?)";
            if (db != null) {
                cursor = db.query("message", columns, selection, new String[]{chatWith}, null, null, "message_id");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        list.add(get(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
           LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public List<LordedexMeMessage> getUnrededMessages(String chatWith) {
        List<LordedexMeMessage> list = new ArrayList<LordedexMeMessage>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            String selection = "(isIncoming = 1 AND isUnread = 1 AND chatWith = ?)";
            if (db != null) {
                cursor = db.query("message", columns, selection, new String[]{chatWith}, null, null, "message_id");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        list.add(get(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
           LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public void setMessageStatus(String msgId, int status) {
        SQLiteDatabase db = null;
        if (msgId == null) return;
        try {
            db = GetDBHelper.getWritableDb(context);
            if (db == null) return;
            ContentValues initialValues = new ContentValues();
            initialValues.put("type", status);
            db.update("message", initialValues, "msgId=?", new String[]{msgId});
        } catch (Exception ex) {
           LordedexMeLog.e(TAG, ex.getMessage());
        }
    }

    public void removeConversationHistory(String jid) {
        SQLiteDatabase db;
        if (jid == null) return;
        try {
            db = GetDBHelper.getWritableDb(context);
            if (db != null) {
                db.execSQL("DELETE FROM message WHERE chatWith = ? ", new String[]{jid});
            }
        } catch (Exception ex) {
           LordedexMeLog.e(TAG, ex.getMessage());
        }
    }

    public LordedexMeMessage getMessageById(String msgId) {
        LordedexMeMessage message = null;
        Cursor cursor = null;
        try {
            if (msgId == null) return null;
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);

            String selection = "(msgId = '" + msgId + "')";
            String query = "SELECT message.*, contacts.name from message  LEFT JOIN numbers ON"
                    + " message.msgFrom = numbers.e164number LEFT JOIN contacts ON " +
                    "numbers.contact_id = contacts.extId " + "WHERE msgId = ?";

            if (db != null) {
                cursor = db.rawQuery(query, new String[]{msgId});
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        message = get(cursor);
                        int nameIndex = cursor.getColumnIndex("name");
                        String nameVal = nameIndex > -1 ? cursor.getString(nameIndex) : null;
                        if (nameVal != null) {
                            message.setContactName(nameVal);
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
           LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return message;
    }

    public LordedexMeMessage getChannelMessageById(String msgId) {
        LordedexMeMessage message = null;
        Cursor cursor = null;
        try {
            if (msgId == null) return null;
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);

            String selection = "(msgId = '" + msgId + "')";
            final String query = "SELECT * FROM message LEFT OUTER JOIN t_likes ON message_id = t_likes_id WHERE "
                    + "message.msgId = ?";

            if (db != null) {
                cursor = db.rawQuery(query, new String[]{msgId});
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        message = get(cursor);
                        ChannelMessageLikes likes = new ChannelMessageLikes(cursor);
                        message.setLikes(likes.getLikes());
                        message.setDislikes(likes.getDislikes());
                        message.setTumbState(likes.getTumbState());
                        message.setMsgId(msgId);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
           LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return message;
    }


    public List<LordedexMeMessage> getAllMessages() {
        List<LordedexMeMessage> list = new ArrayList<LordedexMeMessage>(500);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db != null) {
                cursor = db.query("message", columns, null, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        list.add(get(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
           LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public List<LordedexMeMessage> getAllMessages(String uid) {
        String selection = "(chatWith = ?)";
        List<LordedexMeMessage> list = new ArrayList<LordedexMeMessage>(500);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db != null) {
                cursor = db.query("message", columns, selection, new String[]{uid}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        list.add(get(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public int getCountOfMessagesByJid(String uid) {
        String selection = "(chatWith = ?)";
        List<LordedexMeMessage> list = new ArrayList<LordedexMeMessage>(500);
        Cursor cursor = null;
        int result = 0;

        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db != null) {
                cursor = db.query("message", columns, selection, new String[]{uid}, null, null, null);
                if (cursor != null) {
                    result = cursor.getCount();
                }
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public LordedexMeMessage getMessageByFieldId(Long id) {
        LordedexMeMessage message = null;
        Cursor cursor = null;
        try {
            if (id == null) return null;
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            String selection = "(message_id = '" + id + "')";
            if (db != null) {
                cursor = db.query("message", columns, selection, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        message = get(cursor);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
           LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return message;
    }

    public void setChatReaded(String chatWith) {
        if (chatWith == null) return;

        SQLiteDatabase db = null;
        try {
            db = GetDBHelper.getWritableDb(context);
            if (db == null) return;
            ContentValues initialValues = new ContentValues();
            initialValues.put("isUnread", 0);
            String whereClause = "chatWith=?" + " AND isIncoming=" + 1;
            db.update("message", initialValues, whereClause, new String[]{chatWith});

            setConvMessagesAsRead(chatWith, db);
        } catch (Exception ex) {
           LordedexMeLog.e(TAG, ex.getMessage());
        }
    }

    public List<LordedexMeMessage> getUndeliveredFiles() {
        List<LordedexMeMessage> list = new ArrayList<LordedexMeMessage>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GetDBHelper.getReadableDb(context);
            if (db != null) {
                String selection = "(status <0 AND chatWith NOT LIKE  'pid" + SQL_WILDCARD_ALL + "' )";
                cursor = db.query("message", columns, selection, null, null, null, "message_id");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        list.add(get(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
           LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }


    public List<LordedexMeMessage> getMessagesByConvId(long convId, SQLiteDatabase db) {
        if (convId == 0) return null;
        List<LordedexMeMessage> list = new ArrayList<LordedexMeMessage>();
        Cursor cursor = null;
        try {
            String selection = "(conv_id = " + convId+" )";
            if (db != null) {
                cursor = db.query("message", columns, selection, null, null, null, "date DESC", null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        list.add(0, get(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
           LordedexMeLog.e(TAG, ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public void update(LordedexMeMessage message, SQLiteDatabase db) {
        try {
            if (db == null) db = GetDBHelper.getWritableDb(context);
            ContentValues values = new ContentValues();
            values.put("chatWith", message.getChat());
            values.put("msgFrom", message.getFrom());
            values.put("msgTo", message.getTo());
            if (db != null)
                db.update("message", values, "message_id='" + message.getId() + "'", null);
        } catch (Exception ex) {
           LordedexMeLog.e(TAG, ex.getMessage());
        }
    }

    public void markAllAsRead(boolean isGroup) {
        try {
            String contains = isGroup ? "" : " NOT ";
            SQLiteDatabase db = GetDBHelper.getWritableDb(context);
            ContentValues values = new ContentValues();
            values.put("isUnread", 0);
            if (db != null)
                db.update("message", values, "isUnread = '1' AND chatWith" + contains + " LIKE 'pid" + SQL_WILDCARD_ALL + "' ", null);

            ContentValues initialValues = new ContentValues();
            initialValues.put("c_unread_msg_count", 0);
            if (db != null)
                db.update("t_conversation", initialValues, "c_conversation_jid" + contains + " LIKE 'pid" + SQL_WILDCARD_ALL + "' ", null);
        } catch (Exception ex) {
           LordedexMeLog.e(TAG, ex.getMessage());
        }
    }
}
