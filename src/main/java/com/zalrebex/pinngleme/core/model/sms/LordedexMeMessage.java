/*
 * Holds one chat message and converts it between three forms: a row from an Android Cursor, JSON
 * text through Jackson, and local media files on storage. The Cursor constructors copy whichever
 * columns the query selected. The JSON constructor reads an incoming payload, and toJson and
 * toConfirmJson write the outgoing forms. Local file, thumbnail and temp paths are derived from
 * msgId, rel, message type and the msgInfo JSON, which getLordedexMeFileInfo and
 * getSystemMessageInfo parse lazily and cache. Getters such as getFilePath, getMsgType and
 * getReplyLordedexMeMessage write back into fields, so the order of calls can change what later
 * calls see.
 */
package com.zalrebex.pinngleme.core.model.sms;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.text.Spanned;
import android.util.Base64;

import com.zalrebex.lordedex.utils.StorageManager;
import com.zalrebex.pinngleme.core.enums.ObjTypesEnum;
import com.zalrebex.pinngleme.core.model.sms.enums.SAVE_OPTIONS;
import com.zalrebex.pinngleme.core.model.sms.info.SystemMessageInfo;
import com.zalrebex.pinngleme.core.model.sms.links.MessageLink;
import com.zalrebex.pinngleme.core.services.aws.interfaces.AwsEventCallback;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.ObjectType;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Natural order is by time, then msgId (see compareTo). getType reports
 * ObjTypesEnum.PINNGLEME_MESSAGE for ObjectType, while the JSON property "type" carries the
 * MessageBaseType.
 */
public class LordedexMeMessage implements java.io.Serializable, Comparable<LordedexMeMessage>, ObjectType {

    /**
     * Status codes held in status and read back by getMsgStatus, running from -6 up to 3. Inside
     * this class only STATUS_NOT_DOWNLOADED and STATUS_NOT_UPLOADED are tested, by
     * isInSendingProcess.
     */
    public static final int STATUS_UNKNOWN = -6;
    public static final int STATUS_COMPRESS = -5;
    public static final int STATUS_FAILED = -4;
    public static final int STATUS_NOT_DOWNLOADED = -3;
    public static final int STATUS_NOT_UPLOADED = -2;
    public static final int STATUS_NOT_SENT = -1;
    public static final int STATUS_SENT = 0;
    public static final int STATUS_SERVER_DELIVERED = 1;
    public static final int STATUS_USER_DELIVERED = 2;
    public static final int STATUS_USER_RECEIVED = 2;
    public static final int STATUS_VIEWED = 3;

    /**
     * Two runs of constants carry the same numbers as the ordinals of the MessageType constants in
     * the matching position: MESSAGE_TYPE_TEXT to MESSAGE_TYPE_FILE (0 to 6) and GROUP_CREATE to
     * DELETED_MSG (7 to 24). setMsgTypeByInt reads those ordinals from the type column.
     */
    public static final int MESSAGE_TYPE_TEXT = 0;
    public static final int MESSAGE_TYPE_IMAGE = 1;
    public static final int MESSAGE_TYPE_VIDEO = 2;
    public static final int MESSAGE_TYPE_LOCATION = 3;
    public static final int MESSAGE_TYPE_VOICE = 4;
    public static final int MESSAGE_TYPE_STICKER = 5;
    public static final int MESSAGE_TYPE_FILE = 6;

    /**
     * Offset of 100 between the plain view types and the MESSAGE_TYPE_STRICT_* numbers.
     * getMsgStrictType subtracts it when asked for onlyIncomings, so an outgoing text (101)
     * becomes 1 and an incoming text (100) becomes 0.
     */
    public static final int MESSAGE_TYPE_STRICT_INCREMENT = MESSAGE_TYPE_TEXT + 100;

    public static final int MESSAGE_TYPE_CONTACT = 7;

    public static final int GROUP_CREATE = 7;
    public static final int JOIN_ROOM = 8;
    public static final int LEAVE_ROOM = 9;
    public static final int FAKE = 10;
    public static final int GROUP_CHANGE_AVATAR = 11;
    public static final int GROUP_CHANGE = 12;
    public static final int KICK_ROOM = 13;
    public static final int SECRET = 14;

    public static final int MESSAGE_TYPE_INFO = 15;
    public static final int MESSAGE_TYPE_ENCRYPT_INFO = 16;
    public static final int MESSAGE_TYPE_CRYPT_STATUS = 17;
    public static final int MESSAGE_TYPE_UNREAD = 18;

    public static final int MESSAGE_TYPE_THUMB_IMAGE = 19;
    public static final int MESSAGE_TYPE_THUMB_VIDEO = 20;
    public static final int MESSAGE_TYPE_SYSTEM = 21;
    public static final int EDITE_MSG = 22;
    public static final int DELETE_MSG = 23;
    public static final int DELETED_MSG = 24;

    /**
     * Link preview states kept in previewUrlStatus. Both Cursor constructors fall back to
     * URL_PREVIEW_STATUS_NONE when the query has no status column.
     */
    public static final int URL_PREVIEW_STATUS_NONE = 0;
    public static final int URL_PREVIEW_STATUS_FETCHING = 1;
    public static final int URL_PREVIEW_STATUS_DOWNLOADED = 2;
    public static final int URL_PREVIEW_STATUS_FAILED = -2;

    /**
     * MESSAGE_TYPE_STREAM_FILE (39), ROOM_CALL_START to ROOM_CALL_LEAVE (32 to 34),
     * MESSAGE_TYPE_UNKNOWN (40) and MESSAGE_TYPE_GIF (41) equal the ordinals of the corresponding
     * MessageType constants.
     */
    public static final int MESSAGE_TYPE_STREAM_FILE = 39;
    public static final int MESSAGE_TYPE_GIF = 41;
    public static final int ROOM_CALL_START = 32;
    public static final int ROOM_CALL_JOIN = 33;
    public static final int ROOM_CALL_LEAVE = 34;
    public static final int ROOM_CALL_DECLINE = 35;
    public static final int ROOM_CALL_END = 36;
    public static final int ROOM_CALL_CURRENT_MEMBERS = 37;
    public static final int ROOM_CALL_VIDEO = 39;
    public static final int MESSAGE_TYPE_UNKNOWN = 40;
    /**
     * Equals the number of MessageType constants, 42, which is one past the highest ordinal, GIF
     * at 41.
     */
    public static final int MESSAGE_TYPE_STRICT_COUNT = 42;


//  *******************************************************************************
//  *                                                                             *
//  *   These message types are used for descriminating Incoming or Outgoing      *
//  *   messages, to show correct view for each case                              *
//  *                                                                             *
//  *******************************************************************************
    public static final int MESSAGE_TYPE_STRICT_TEXT_INCOMING = 100;
    public static final int MESSAGE_TYPE_STRICT_TEXT_OUTGOING = 101;
    /**
     * Each directional kind takes two adjacent numbers, incoming first. getMsgStrictType picks one
     * of the pair from isIncoming.
     */
    public static final int MESSAGE_TYPE_STRICT_IMAGE_INCOMING = 102;
    public static final int MESSAGE_TYPE_STRICT_IMAGE_OUTGOING = 103;
    public static final int MESSAGE_TYPE_STRICT_VIDEO_INCOMING = 104;
    public static final int MESSAGE_TYPE_STRICT_VIDEO_OUTGOING = 105;
    public static final int MESSAGE_TYPE_STRICT_LOCATION_INCOMING = 106;
    public static final int MESSAGE_TYPE_STRICT_LOCATION_OUTGOING = 107;
    public static final int MESSAGE_TYPE_STRICT_VOICE_INCOMING = 108;
    public static final int MESSAGE_TYPE_STRICT_VOICE_OUTGOING = 109;
    public static final int MESSAGE_TYPE_STRICT_STICKER_INCOMING = 110;
    public static final int MESSAGE_TYPE_STRICT_STICKER_OUTGOING = 111;
    public static final int MESSAGE_TYPE_STRICT_FILE_INCOMING = 112;
    public static final int MESSAGE_TYPE_STRICT_FILE_OUTGOING = 113;

    public static final int MESSAGE_TYPE_STRICT_GROUP_CREATE_INCOMING = 114;
    public static final int MESSAGE_TYPE_STRICT_GROUP_CREATE_OUTGOING = 115;
    public static final int MESSAGE_TYPE_STRICT_JOIN_ROOM_INCOMING = 116;
    public static final int MESSAGE_TYPE_STRICT_JOIN_ROOM_OUTGOING = 117;
    public static final int MESSAGE_TYPE_STRICT_LEAVE_ROOM_INCOMING = 118;
    public static final int MESSAGE_TYPE_STRICT_LEAVE_ROOM_OUTGOING = 119;
    public static final int MESSAGE_TYPE_STRICT_CHANGE_AVATAR_INCOMING = 120;
    public static final int MESSAGE_TYPE_STRICT_CHANGE_AVATAR_OUTGOING = 121;
    public static final int MESSAGE_TYPE_STRICT_GROUP_CHANGE_INCOMING = 122;
    public static final int MESSAGE_TYPE_STRICT_GROUP_CHANGE_OUTGOING = 123;
    public static final int MESSAGE_TYPE_STRICT_GROUP_KICK_INCOMING = 124;
    public static final int MESSAGE_TYPE_STRICT_GROUP_KICK_OUTGOING = 125;
    public static final int MESSAGE_TYPE_UNREAD_INFO = 126;

    public static final int MESSAGE_TYPE_STRICT_THUMB_IMAGE_INCOMING = 127;
    public static final int MESSAGE_TYPE_STRICT_THUMB_IMAGE_OUTGOING = 128;
    public static final int MESSAGE_TYPE_STRICT_THUMB_VIDEO_INCOMING = 129;
    public static final int MESSAGE_TYPE_STRICT_THUMB_VIDEO_OUTGOING = 130;
    /**
     * The system, delete and room call view types below have no incoming and outgoing pair, except
     * deleted messages: getMsgStrictType uses 132 for incoming and 133 for outgoing.
     */
    public static final int MESSAGE_TYPE_STRICT_SYSTEM_INVITE = 131;
    public static final int MESSAGE_TYPE_STRICT_USER_DELETE_MESSAGE = 132;

    public static final int MESSAGE_TYPE_STRICT_YOU_DELETE_MESSAGE = 133;
    public static final int MESSAGE_TYPE_STRICT_ROOM_CALL_START_MESSAGE = 134;
    public static final int MESSAGE_TYPE_STRICT_ROOM_CALL_JOIN_MESSAGE = 135;
    public static final int MESSAGE_TYPE_STRICT_ROOM_CALL_LEAVE_MESSAGE = 136;
    public static final int MESSAGE_TYPE_STRICT_ROOM_CALL_END_MESSAGE = 138;
    public static final int MESSAGE_TYPE_STRICT_ROOM_CALL_DECLINE_MESSAGE = 139;
    public static final int MESSAGE_TYPE_STRICT_VIDEOSTREAM_INCOMING = 140;
    public static final int MESSAGE_TYPE_STRICT_VIDEOSTREAM_OUTGOING = 141;

    private static final String TAG = LordedexMeMessage.class.getSimpleName();
    /**
     * Chat kind. It is serialized as the JSON property "type" through getBaseType and setBaseType,
     * and in the JSON constructor it decides how from is split into sender and chat.
     */
    private MessageBaseType type;
    private String from;
    private String to;
    private String msgId;
    private String rel;
    /**
     * Conversation key. isGroup, isFromGroup and isFromChanel test it for the substrings "gid" and
     * "pid".
     */
    @JsonIgnore
    private String chat;
    @JsonIgnore
    private String chatName;
    /**
     * Set from the clock in milliseconds when a JSON payload has no time. compareTo needs it
     * non-null.
     */
    private Long time;
    @JsonIgnore
    private boolean isHashtag;
    @JsonIgnore
    private byte[] img;
    private boolean internal;
    private boolean blocked;

    /**
     * Raw JSON side data, parsed lazily into LordedexMeFileInfo or SystemMessageInfo. For
     * STREAM_FILE messages the thumbnail code decodes it as Base64 image data instead.
     */
    private String msgInfo;

    private long fileSize;

    /**
     * When null or empty, getFileRemotePath returns extra instead.
     */
    protected String fileRemotePath;

    @JsonIgnore
    private boolean unread;
    @JsonIgnore
    private boolean incoming;

    private Integer version;

    private int status;

    @JsonIgnore
    private boolean isGroup;
    @JsonIgnore
    private boolean showDate;
    @JsonIgnore
    private boolean seen;
    @JsonIgnore
    private boolean seenDelivered;

    private boolean isPersonal;

    private int sid;
    private String pid;

    private String msg = ""; // message text

    private String alias = "";
    /**
     * Defaults to TXT, but setMsgType with an unknown name can make it null. getMsgType and
     * getMsgTypeOrdinal then replace null with different defaults.
     */
    private MessageType msgType = MessageType.TXT;

    private String repId = ""; // reply id
    @JsonIgnore
    String previewUrlRemote;
    @JsonIgnore
    String previewUrlLocal;

    /**
     * Stored in the storage_place column as the enum's ordinal (see setSaveOptions(int)).
     */
    private SAVE_OPTIONS saveOptions = SAVE_OPTIONS.DONT_SAVE;

    @JsonIgnore
    private boolean localDeleted;
    private boolean isSelected;

    /**
     * Holds one of the URL_PREVIEW_STATUS_* values.
     */
    @JsonIgnore
    int previewUrlStatus;

    private long contactExtId;

    private String hash;
    private String contactName;

    /**
     * Cache for the replied-to message. getReplyLordedexMeMessage refreshes it from storage
     * whenever repId is non-empty.
     */
    @JsonIgnore
    private LordedexMeMessage replyLordedexMeMessage;
    /**
     * Source file path checked by isOriginalFileExists. It is kept apart from the derived
     * filePath.
     */
    @JsonIgnore
    private String originFilePath;

    /**
     * Builds a message from the cursor's current row, copying only the columns the query selected.
     * getColumnIndex returns -1 for an absent column, and each field is set only when its index is
     * above -1, so missing columns leave the declared defaults. Integer flag columns count as true
     * only when they hold 1.
     */
    public LordedexMeMessage(Cursor cursor) {
        int idx_Id = cursor.getColumnIndex("message_id");
        int idx_Time = cursor.getColumnIndex("date");
        int idx_Chat = cursor.getColumnIndex("chatWith");
        int idx_From = cursor.getColumnIndex("msgFrom");
        int idx_To = cursor.getColumnIndex("msgTo");
        int idx_Msg = cursor.getColumnIndex("message_msg");
        int idx_extra = cursor.getColumnIndex("extra");
        int idx_info = cursor.getColumnIndex("info");

        int idx_Msg_type = cursor.getColumnIndex("type");

        int idx_size = cursor.getColumnIndex("file_size");
        int idx_duration = cursor.getColumnIndex("file_duration");
        int idx_MsgId = cursor.getColumnIndex("msgId");
        int idx_RelId = cursor.getColumnIndex("relID");
        int idx_delivered = cursor.getColumnIndex("isDelivered");
        int idx_isUnread = cursor.getColumnIndex("isUnread");
        int idx_status = cursor.getColumnIndex("status");
        int idx_isIncoming = cursor.getColumnIndex("isIncoming");
        int idx_isGroup = cursor.getColumnIndex("isGroup");
        int idx_isSeen = cursor.getColumnIndex("seen");
        int idx_isDelivered = cursor.getColumnIndex("seenDelivered");
        int idx_convId = cursor.getColumnIndex("conv_id");

        int idx_msg_file_transfer_id = cursor.getColumnIndex("msg_file_transfer_id");
        int idx_is_edit = cursor.getColumnIndex("message_edit");

        int idx_rep_id = cursor.getColumnIndex("reply_message_id");
        int idx_storage_place = cursor.getColumnIndex("storage_place");
        // Unlike most columns, type here and isIncoming below are read without checking their
        // index first.
        int msgTypeInt = cursor.getInt(idx_Msg_type);
        int idx_version_code = cursor.getColumnIndex("version_code");
        int idx_system_msg_preview = cursor.getColumnIndex("system_file_preview_base64");
        int idx_origin_filePath = cursor.getColumnIndex("message_origin_file_path");
        int idx_preview_url_local = cursor.getColumnIndex("message_preview_url_local");
        int idx_preview_url_remote = cursor.getColumnIndex("message_preview_url_remote");
        int idx_preview_url_status = cursor.getColumnIndex("message_preview_url_status");
        int idx_contact_name = cursor.getColumnIndex("name");
        int idx_ext_id = cursor.getColumnIndex("contact_id");
        // A 0 in the isIncoming column also makes the extra column the local file path, so
        // getFilePath returns that string instead of building a default. The incoming flag itself
        // is set further down from the same column, true only for 1.
        Boolean isIncoming = cursor.getInt(idx_isIncoming) == 0;
        if (isIncoming) {
            String extra = cursor.getString(idx_extra);
            setFilePath(extra);
        }

        if (idx_preview_url_local > -1) {
            setPreviewUrlLocal(cursor.getString(idx_preview_url_local));
        }

        if (idx_preview_url_remote > -1) {
            setPreviewUrlRemote(cursor.getString(idx_preview_url_remote));
        }

        if (idx_preview_url_status > -1) {
            setPreviewUrlStatus(cursor.getInt(idx_preview_url_status));
        } else {
            setPreviewUrlStatus(LordedexMeMessage.URL_PREVIEW_STATUS_NONE);
        }

        // The stored number is a MessageType ordinal: 2 becomes VIDEO and 6 becomes FILE.
        if (msgTypeInt > -1) {
            setMsgTypeByInt(msgTypeInt);
        }

        if (idx_Id > -1) {
            setId(cursor.getLong(idx_Id));
        }
        if (idx_Time > -1) {
            setTime(cursor.getLong(idx_Time));
        }
        if (idx_Chat > -1) {
            setChat(cursor.getString(idx_Chat));
        }
        if (idx_From > -1) {
            setFrom(cursor.getString(idx_From));
        }
        if (idx_To > -1) {
            setTo(cursor.getString(idx_To));
        }
        if (idx_Msg > -1) {
            setMsg(cursor.getString(idx_Msg));
        }
        // extra is also what getFileRemotePath returns when fileRemotePath is empty.
        if (idx_extra > -1) {
            setExtra(cursor.getString(idx_extra));
        }
        if (idx_contact_name > -1) {
            setContactName(cursor.getString(idx_contact_name));
        }
        if (idx_ext_id > -1) {
            setContactExtId(cursor.getInt(idx_ext_id));
        }
        if (idx_info > -1) {
            setMsgInfo(cursor.getString(idx_info));
        }
        if (idx_MsgId > -1) {
            setMsgId(cursor.getString(idx_MsgId));
        }
        if (idx_RelId > -1) {
            setRel(cursor.getString(idx_RelId));
        }
        if (idx_duration > -1) {
            setFileDuration(cursor.getInt(idx_duration));
        }
        if (idx_delivered > -1) {
            setDelivered(1 == cursor.getInt(idx_delivered));
        }
        if (idx_isUnread > -1) {
            setUnread(1 == cursor.getInt(idx_isUnread));
        }
        if (idx_status > -7) {
            setStatus(cursor.getInt(idx_status));
        }
        if (idx_size > -1) {
            setFileSize(cursor.getLong(idx_size));
        }
        if (idx_isIncoming > -1) {
            setIncoming(1 == cursor.getInt(idx_isIncoming));
        }
        if (idx_isGroup > -1) {
            setGroup(1 == cursor.getInt(idx_isGroup));
        }
        if (idx_isSeen > -1) {
            setSeen(1 == cursor.getInt(idx_isSeen));
        }
        if (idx_isDelivered > -1) {
            setSeenDelivered(1 == cursor.getInt(idx_isDelivered));
        }
        if (idx_convId > -1) {
            setConvId(cursor.getLong(idx_convId));
        }
        if (idx_msg_file_transfer_id > -1) {
            setFileTransferId(cursor.getInt(idx_msg_file_transfer_id));
        }
        if(idx_is_edit > -1) {
            setEdited(1 == cursor.getInt(idx_is_edit));
        }
        // storage_place holds a SAVE_OPTIONS ordinal.
        if(idx_storage_place > -1) {
            setSaveOptions(cursor.getInt(idx_storage_place));
        }
        if(idx_version_code > -1) {
            setVersion(cursor.getInt(idx_version_code));
        }
        if (idx_rep_id > -1) {
            setRepId(cursor.getString(idx_rep_id));
        }

        if (idx_system_msg_preview > -1) {
            setPreviewBase64SystemMessage(cursor.getString(idx_system_msg_preview));
        }

        if (idx_origin_filePath > -1) {
            setOriginFilePath(cursor.getString(idx_origin_filePath));
        }

    }

    /**
     * Lighter constructor for rows that carry only text, time, msgId, type, preview and file path
     * columns. The boolean argument is never read and only selects this overload. Fields with no
     * column keep their defaults, so flags such as incoming stay false.
     */
    public LordedexMeMessage(Cursor cursor, boolean ignored) {
        int idx_msg_txt = cursor.getColumnIndex("message_msg");
        int idx_msg_time = cursor.getColumnIndex("date");
        int idx_msg_id = cursor.getColumnIndex("msgId");
        int idx_msg_type = cursor.getColumnIndex("type");
        int idx_sys_base64 = cursor.getColumnIndex("system_file_preview_base64");
        int idx_origin_filePath = cursor.getColumnIndex("message_origin_file_path");
        int idx_preview_url_local = cursor.getColumnIndex("message_preview_url_local");
        int idx_preview_url_remote = cursor.getColumnIndex("message_preview_url_remote");
        int idx_preview_url_status = cursor.getColumnIndex("message_preview_url_status");
        if (idx_msg_time > -1) {
            setTime(cursor.getLong(idx_msg_time));
        }
        if (idx_msg_txt > -1) {
            setMsg(cursor.getString(idx_msg_txt));
        }
        if (idx_msg_id > -1) {
            setMsgId(cursor.getString(idx_msg_id));
        }
        // As in the full constructor, the type column is read without an index check; values of 0
        // and up are MessageType ordinals.
        int type = cursor.getInt(idx_msg_type);
        if (type > -1) {
            setMsgTypeByInt(type);
        }
        if (idx_sys_base64 > -1) {
            setPreviewBase64SystemMessage(cursor.getString(idx_sys_base64));
        }
        if (idx_origin_filePath > -1) {
            setOriginFilePath(cursor.getString(idx_origin_filePath));
        }
        if (idx_preview_url_local > -1) {
            setPreviewUrlLocal(cursor.getString(idx_preview_url_local));
        }
        if (idx_preview_url_remote > -1) {
            setPreviewUrlRemote(cursor.getString(idx_preview_url_remote));
        }
        if (idx_preview_url_status > -1) {
            setPreviewUrlStatus(cursor.getInt(idx_preview_url_status));
        } else {
            setPreviewUrlStatus(LordedexMeMessage.URL_PREVIEW_STATUS_NONE);
        }
    }

    /**
     * Builds a message from an incoming JSON payload, with jid stored as the to field. Any
     * exception during parsing is logged together with the raw JSON. The object then keeps only
     * the fields set before the failure.
     */
    public LordedexMeMessage(String json, String jid) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            HashMap map = mapper.readValue(json, HashMap.class);

            if (map.containsKey("type")) {
                this.type = MessageBaseType.fromString((String) map.get("type"));
            }
            if (this.type != null) {
                // For group chats, from carries two parts joined by "/": the part before the slash
                // becomes from and the part after becomes chat, so "a/b" gives from "a" and chat
                // "b". A value without a slash throws ArrayIndexOutOfBoundsException, which the
                // catch below absorbs.
                if (this.type.ordinal() == MessageBaseType.GROUP_CHAT.ordinal()) {
                    this.from = (String) map.get("from");
                    String[] split = this.from.split("/");
                    this.from = split[0];
                    this.chat = split[1];
                } else if (this.type.ordinal() == MessageBaseType.SINGLE_CHAT.ordinal()) {
                    this.from = (String) map.get("from");
                    this.chat = this.from;

                }
            } else {
                this.from = (String) map.get("from");
                this.chat = this.from;
            }
            // time and fileSize are read as JSON strings and converted with Long.valueOf. A value
            // in another JSON form fails the String cast and ends parsing in the catch.
            if (map.containsKey("time")) {
                this.time = Long.valueOf((String) map.get("time"));
            } else {
                this.time = System.currentTimeMillis();
            }
            // internal and blocked must be JSON booleans when present. A JSON null in either
            // throws on unboxing and ends parsing in the catch.
            if (map.containsKey("internal")) {
                this.internal = (Boolean) map.get("internal");
            }
            if (map.containsKey("blocked")) {
                this.blocked = (Boolean) map.get("blocked");
            }
            if (map.get("fileSize") != null) {
                this.fileSize = Long.valueOf((String) map.get("fileSize"));
            }
            // An unknown or missing msgType name sets the type to TXT and the text to a fixed
            // notice asking for an app update.
            this.msgType = MessageType.fromString((String) map.get("msgType"));
            this.msg = (String) map.get("msg");
            if (this.msgType == null) {
                this.msgType = MessageType.TXT;
                this.msg = "You have received unsupported message, please update app";

            }
            this.msgId = (String) map.get("msgId");
            this.msgInfo = (String) map.get("msgInfo");
            this.alias = (String) map.get("alias");
            this.fileRemotePath = (String) map.get("fileRemotePath");
            this.to = jid;
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage(), e);
            LordedexMeLog.e("BAD_JSON_MESSAGE", "bad json -> " + json);

        }
    }

    /**
     * Leaves every field at its declared default: msg and alias empty, msgType TXT, saveOptions
     * DONT_SAVE and mfileTransferId -1.
     */
    public LordedexMeMessage() {
    }

    @JsonIgnore
    public SAVE_OPTIONS getSaveOptions() {
        return saveOptions;
    }

    @JsonIgnore
    public void setSaveOptions(SAVE_OPTIONS saveOptions) {
        this.saveOptions = saveOptions;
    }
    /**
     * Maps a stored ordinal back to SAVE_OPTIONS. A number outside the enum's range throws
     * ArrayIndexOutOfBoundsException.
     */
    @JsonIgnore
    public void setSaveOptions(int saveOptions) {
        this.saveOptions = SAVE_OPTIONS.values()[(saveOptions)];
    }

    /**
     * Queries storage again on every call while repId is non-empty, replacing whatever
     * setReplyLordedexMeMessage stored. The stored value comes back unchanged only when repId is
     * empty or null.
     */
    @JsonIgnore
    public LordedexMeMessage getReplyLordedexMeMessage() {
        if (getRepId() != null && !getRepId().isEmpty()) {
            replyLordedexMeMessage = LordedexMeStorageService.getInstance().getMessageById(getRepId());
        }
        return replyLordedexMeMessage;
    }

    @JsonIgnore
    public void setReplyLordedexMeMessage(LordedexMeMessage replyMsg) {
        this.replyLordedexMeMessage = replyMsg;
    }


    public String getRepId() {
        return repId;
    }

    public void setRepId(String rep_Id) {
        this.repId = rep_Id;
    }

    @JsonIgnore
    private boolean isDeleted;

    @JsonIgnore
    public boolean isDeleted() {
        return isDeleted;
    }

    @JsonIgnore
    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @JsonIgnore
    public int getMsgStatus() {
        return this.status;
    }

    /**
     * Returns the formatted text set through setmSpannedHtml. Nothing in this class builds it, so
     * it stays null until a caller sets it.
     */
    @JsonIgnore
    public Spanned getSpanned() {
        return mSpannedHtml;
    }

    @JsonIgnore
    public void setmSpannedHtml(Spanned mSpannedHtml) {
        this.mSpannedHtml = mSpannedHtml;
    }

    @JsonIgnore
    private Spanned mSpannedHtml = null;

    /**
     * Orders by time, then by msgId when times tie: two messages at time 5 with ids "a" and "b"
     * sort "a" first. A null msgId on this message makes tied times compare as 0. Both times must
     * be non-null, and on a tie the other msgId must be non-null whenever this one is.
     */
    @Override
    public int compareTo(LordedexMeMessage another) {
        int isEquals = this.getTime().compareTo(another.getTime());
        if (isEquals == 0) {
            if (this.getMsgId() != null) {
                return this.getMsgId().compareTo(another.getMsgId());
            }
        }
        return isEquals;
    }

    /**
     * Link parts collected through addLink. getMessageLinks returns this list itself, so callers
     * share it and can change it.
     */
    @JsonIgnore
    ArrayList<MessageLink> messageLinks = new ArrayList<MessageLink>();

    @JsonIgnore
    public void addLink(MessageLink linkPart) {
        messageLinks.add(linkPart);
    }

    @JsonIgnore
    public ArrayList<MessageLink> getMessageLinks() {
        return messageLinks;
    }

    /**
     * Stays -1 until setFileTransferId stores a transfer id, for example from the
     * msg_file_transfer_id column.
     */
    @JsonIgnore
    private int mfileTransferId = -1;

    @JsonIgnore
    public void setFileTransferId(int fid) {
        mfileTransferId = fid;
    }

    @JsonIgnore
    public int getFileTransferId() {
        return mfileTransferId;
    }

    /**
     * True only for the two pending transfer states, STATUS_NOT_DOWNLOADED (-3) and
     * STATUS_NOT_UPLOADED (-2).
     */
    @JsonIgnore
    public boolean isInSendingProcess() {
        return ((status == LordedexMeMessage.STATUS_NOT_DOWNLOADED) || (status == LordedexMeMessage.STATUS_NOT_UPLOADED));
    }

    /**
     * Counts thumbnail videos as video too. isFileMessage, by contrast, leaves out THUMB_VIDEO.
     */
    @JsonIgnore
    public boolean isVideoMessage() {
        return msgType.equals(MessageType.VIDEO) || msgType.equals(MessageType.THUMB_VIDEO);
    }

    public int getPreviewUrlStatus() {
        return previewUrlStatus;
    }

    public void setPreviewUrlStatus (int status) {
        this.previewUrlStatus = status;
    }

    public String getPreviewUrlRemote() {
        return previewUrlRemote;
    }

    public void setPreviewUrlRemote (String url) {
        this.previewUrlRemote = url;
    }

    public String getPreviewUrlLocal () {
        return previewUrlLocal;
    }

    public void setPreviewUrlLocal (String local) {
        this.previewUrlLocal = local;
    }

    public void setLocalDeleted(boolean localDeleted) {
        this.localDeleted = localDeleted;
    }

    public boolean isLocalDeleted() {
        return this.localDeleted;
    }

    /**
     * Plain substring test on the raw msgInfo, so spacing and letter case must match exactly.
     * isMP3File parses the JSON and ignores case, but only for FILE messages.
     */
    public boolean isMusicFile() {
       if (this.getMsgInfo() != null && this.getMsgInfo().contains("\"fileType\":\"mp3\"")) {
           return true;
       }
       return false;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    @JsonIgnore
    public String getOriginFilePath() {
        return originFilePath;
    }

    @JsonIgnore
    public void setOriginFilePath(String filePath) {
        this.originFilePath = filePath;
    }

    public void setContactExtId(long extId) {
        this.contactExtId = extId;
    }

    public long getContactExtId() {
        return this.contactExtId;
    }

    public void setContactName (String name) {
        this.contactName = name;
    }

    public String getContactName () {
        return this.contactName;
    }

    /**
     * Parses msgInfo with Gson and returns true when its fileType field equals mp3 in any letter
     * case. Non-FILE messages return false before any parsing. So does msgInfo that is not a JSON
     * object, or whose parse raises a NullPointerException.
     */
    public boolean isMP3File() {
        JsonParser jp = new JsonParser();
        if (this.getMsgType() != MessageType.FILE) {
            return false;
        }
        LordedexMeLog.d("SHARED_FILE isMP3File",getMsgType().name());
        JsonObject jsonObject = null;
        try {
            jsonObject = (JsonObject) jp.parse(this.getMsgInfo());
        } catch (ClassCastException ex) {
            LordedexMeLog.e("SHARED_FILE isMP3File", ex.getMessage());
            return false;
        } catch (NullPointerException ex) {
            return false;
        }
        LordedexMeLog.d("SHARED_FILE isMP3File","\n" +" file name: | "+jsonObject.get("fileName")+" | "+jsonObject.get("fileType") + " |\n\n");
        if (jsonObject.get("fileType") != null) {
            if (!jsonObject.get("fileType").isJsonNull() && jsonObject.get("fileType").getAsString().equalsIgnoreCase("mp3")) {
                return true;
            }
        }

        return false;
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMsgId() {
        return this.msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getRel() {
        return this.rel;
    }

    public void setRel(String rel) {
        this.rel = rel;
    }

    public Long getTime() {
        return this.time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getChat() {
        return this.chat;
    }

    public void setChat(String chat) {
        this.chat = chat;
    }

    public String getChatName() {
        return this.chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public boolean isHashtag() {
        return this.isHashtag;
    }

    public void setHashtag(boolean isHashtag) {
        this.isHashtag = isHashtag;
    }

    public String getFrom() {
        return this.from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return this.to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getMsg() {
        return this.msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public byte[] getImg() {
        return this.img;
    }

    public void setImg(byte[] img) {
        this.img = img;
    }

    public boolean isUnread() {
        return this.unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public boolean isDelivered() {
        return this.delivered;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    @JsonIgnore
    public void setFileDuration(int fileDuration) {
        this.fileDuration = fileDuration;
    }

    @JsonIgnore
    public int getFileDuration() {
        return fileDuration;
    }

    @JsonIgnore
    public String getLikes() {
        return this.likes;
    }

    @JsonIgnore
    public void setLikes(String likes) {
        this.likes = likes;
    }

    @JsonIgnore
    public String getDislikes() {
        return this.dislikes;
    }

    @JsonIgnore
    public void setDislikes(String dislikes) {
        this.dislikes = dislikes;
    }

    @JsonIgnore
    public String getTumbState() {
        return tumbState;
    }

    @JsonIgnore
    public void setTumbState(String tumbState) {
        this.tumbState = tumbState;
    }

    @JsonIgnore
    public Integer getVersion() {
        return this.version;
    }

    @JsonIgnore
    public void setVersion(Integer version) {
        this.version = version;
    }

    /**
     * Lists only msgId, from, to, msg and repId.
     */
    @Override
    public String toString() {
        return "LordedexMeMessage{" +
                "msgId='" + msgId + '\'' +
                ", from='" + from + '\'' +
                ", to='" + to + '\'' +
                ", msg='" + msg + '\'' +
                ", repId='" + repId + '\'' +
                '}';
    }

    public String toJson() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(com.fasterxml.jackson.core.JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER, true);

        String jsonInString = null;
        try {

            jsonInString = mapper.writeValueAsString(this);
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage(), e);
        }
        return jsonInString;
    }

    /**
     * Builds the delivery confirmation: a JSON object holding this message's msgId and, as to,
     * this message's sender, so msgId m1 from u2 yields msgId "m1" and to "u2". Unlike toJson,
     * serialization errors propagate as IOException.
     */
    public String toConfirmJson() throws IOException {
        MsgConfirmation confirm = new MsgConfirmation(this);

        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(com.fasterxml.jackson.core.JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER, true);

        String jsonInString = mapper.writeValueAsString(confirm);
        return jsonInString;
    }

    public boolean isIncoming() {
        return this.incoming;
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    @JsonIgnore
    public void setExtra(String extra) {
        this.extra = extra;
    }

    @JsonIgnore
    public String getExtra() {
        return this.extra;
    }

    @JsonIgnore
    public boolean isFirstInGroup() {
        return isFirstInGroup;
    }

    @JsonIgnore
    public void setFirstInGroup(boolean isFirstInGroup) {
        this.isFirstInGroup = isFirstInGroup;
    }

    /**
     * Replaces a null msgType with UNKNOWN_TYPE and stores it, so the field is non-null after the
     * first call.
     */
    public MessageType getMsgType() {
        return msgType = msgType == null ? MessageType.UNKNOWN_TYPE : msgType;
    }

    /**
     * An unknown or null name leaves msgType null. getMsgType and getMsgTypeOrdinal later replace
     * that null in different ways.
     */
    public void setMsgType(String msgType) {
        this.msgType = MessageType.fromString(msgType);
    }

    /**
     * Unlike getMsgType, this replaces a null msgType with TXT, so whichever of the two runs first
     * fixes the default. The ordinal is the number stored in the type column and read back by
     * setMsgTypeByInt.
     */
    @JsonIgnore
    public int getMsgTypeOrdinal() {
        if (this.msgType == null) {
            this.msgType = MessageType.TXT;
        }
        return msgType.ordinal();
    }
    /**
     * intType must be a valid ordinal, 0 to 41; anything else throws
     * ArrayIndexOutOfBoundsException. Reordering MessageType would change the meaning of stored
     * numbers.
     */
    public void setMsgTypeByInt(int intType) {
        this.msgType = MessageType.values()[intType];
    }

    /**
     * Needs both the isGroup flag and a chat key containing "gid". isFromGroup accepts either one
     * alone.
     */
    @JsonIgnore
    public boolean isGroup() {
        return isGroup && chat != null && chat.contains("gid");
    }

    @JsonIgnore
    public void setGroup(boolean value) {
        this.isGroup = value;
    }

    public String getMsgInfo() {
        return msgInfo;
    }

    public void setMsgInfo(String msgInfo) {
        this.msgInfo = msgInfo;
    }

    /**
     * Returns alias, which the JSON constructor fills from the payload's alias field.
     */
    @JsonIgnore
    public String getAliasJid() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Only IMAGE, VIDEO, VOICE and FILE count. Thumbnails, stickers, STREAM_FILE and GIF do not.
     */
    @JsonIgnore
    public boolean isFileMessage() {
        return MessageType.IMAGE.equals(msgType) || MessageType.VIDEO.equals(msgType) ||
                MessageType.VOICE.equals(msgType) || MessageType.FILE.equals(msgType);
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Reads the internal flag, which the JSON constructor takes from the payload's internal field.
     */
    @JsonIgnore
    public boolean isLordedexMe() {
        return this.internal;
    }

    public void setInternal(boolean internal) {
        this.internal = internal;
    }

    @JsonIgnore
    public boolean isBlock() {
        return this.blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setFileRemotePath(String fileRemotePath) {
        this.fileRemotePath = fileRemotePath;
    }

    public void setType(MessageBaseType type) {
        this.type = type;
    }

    @JsonIgnore
    public boolean isShowDate() {
        return this.showDate;
    }

    @JsonIgnore
    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }

    @JsonIgnore
    public boolean isSeen() {
        return seen;
    }

    @JsonIgnore
    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    @JsonIgnore
    public boolean isSeenDelivered() {
        return seenDelivered;
    }

    @JsonIgnore
    public void setSeenDelivered(boolean seenDelivered) {
        this.seenDelivered = seenDelivered;
    }

    public int getSid() {
        return this.sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    /**
     * Channel messages are recognized by "pid" in the chat key; a null chat gives false.
     */
    @JsonIgnore
    public boolean isFromChanel() {
        return ((this.chat != null) && (this.chat.contains("pid")));
    }

    @JsonIgnore
    public boolean isFromGroup() {
        return ((isGroup) || ((this.chat != null) && (this.chat.contains("gid"))));
    }

    @Override
    @JsonIgnore
    public ObjTypesEnum getType() {
        return ObjTypesEnum.PINNGLEME_MESSAGE;
    }

    @JsonProperty("type")
    public MessageBaseType getBaseType() {
        return this.type;
    }

    @JsonProperty("type")
    public void setBaseType(MessageBaseType type) {
        this.type = type;
    }

    /**
     * Maps message type and direction to a view type. Directional kinds pick the incoming or
     * outgoing number from isIncoming, while room call, unread-info and system-invite kinds have a
     * single number. Types with no case, and SYSTEM messages whose info is missing or not an
     * invite, return -1 directly and skip the subtraction at the end.
     */
    @JsonIgnore
    public int getMsgStrictType(boolean onlyIncomings) {
        int strictType;
        switch (msgType) {
            case ROOM_CALL_DECLINE: {
                strictType = LordedexMeMessage.MESSAGE_TYPE_STRICT_ROOM_CALL_DECLINE_MESSAGE;
                break;
            }
            case ROOM_CALL_END: {
                strictType = LordedexMeMessage.MESSAGE_TYPE_STRICT_ROOM_CALL_END_MESSAGE;
                break;
            }
            case ROOM_CALL_JOIN: {
                strictType = LordedexMeMessage.MESSAGE_TYPE_STRICT_ROOM_CALL_JOIN_MESSAGE;
                break;
            }
            case ROOM_CALL_LEAVE: {
                strictType = LordedexMeMessage.MESSAGE_TYPE_STRICT_ROOM_CALL_LEAVE_MESSAGE;
                break;
            }
            case ROOM_CALL_START: {
                strictType = LordedexMeMessage.MESSAGE_TYPE_STRICT_ROOM_CALL_START_MESSAGE;
                break;
            }
            case DELETED_MSG: {
                strictType = isIncoming() ? LordedexMeMessage.MESSAGE_TYPE_STRICT_USER_DELETE_MESSAGE : LordedexMeMessage.MESSAGE_TYPE_STRICT_YOU_DELETE_MESSAGE;
                break;
            }
            case TXT: {
                strictType = isIncoming() ? LordedexMeMessage.MESSAGE_TYPE_STRICT_TEXT_INCOMING : LordedexMeMessage.MESSAGE_TYPE_STRICT_TEXT_OUTGOING;
                break;
            }
            case IMAGE: {
                strictType = isIncoming() ? LordedexMeMessage.MESSAGE_TYPE_STRICT_IMAGE_INCOMING : LordedexMeMessage.MESSAGE_TYPE_STRICT_IMAGE_OUTGOING;
                break;
            }
            case VIDEO: {
                strictType = isIncoming() ? LordedexMeMessage.MESSAGE_TYPE_STRICT_VIDEO_INCOMING : LordedexMeMessage.MESSAGE_TYPE_STRICT_VIDEO_OUTGOING;
                break;
            }
            case STREAM_FILE:
                strictType = isIncoming() ? LordedexMeMessage.MESSAGE_TYPE_STRICT_VIDEOSTREAM_INCOMING : LordedexMeMessage.MESSAGE_TYPE_STRICT_VIDEOSTREAM_OUTGOING;
                break;
            case LOCATION: {
                strictType = isIncoming() ?  LordedexMeMessage.MESSAGE_TYPE_STRICT_LOCATION_INCOMING : LordedexMeMessage.MESSAGE_TYPE_STRICT_LOCATION_OUTGOING;
                break;
            }
            case VOICE: {
                strictType = isIncoming() ? LordedexMeMessage.MESSAGE_TYPE_STRICT_VOICE_INCOMING : LordedexMeMessage.MESSAGE_TYPE_STRICT_VOICE_OUTGOING;
                break;
            }
            case STICKER: {
                strictType = isIncoming() ? LordedexMeMessage.MESSAGE_TYPE_STRICT_STICKER_INCOMING : LordedexMeMessage.MESSAGE_TYPE_STRICT_STICKER_OUTGOING;
                break;
            }
            case FILE: {
                strictType = isIncoming() ? LordedexMeMessage.MESSAGE_TYPE_STRICT_FILE_INCOMING : LordedexMeMessage.MESSAGE_TYPE_STRICT_FILE_OUTGOING;
                break;
            }
            case GROUP_CREATE: {
                strictType = isIncoming() ? LordedexMeMessage.MESSAGE_TYPE_STRICT_GROUP_CREATE_INCOMING : LordedexMeMessage.MESSAGE_TYPE_STRICT_GROUP_CREATE_OUTGOING;
                break;
            }
            case JOIN_ROOM: {
                strictType = isIncoming() ? LordedexMeMessage.MESSAGE_TYPE_STRICT_JOIN_ROOM_INCOMING : LordedexMeMessage.MESSAGE_TYPE_STRICT_JOIN_ROOM_OUTGOING;
                break;
            }
            case LEAVE_ROOM: {
                strictType = isIncoming() ? LordedexMeMessage.MESSAGE_TYPE_STRICT_LEAVE_ROOM_INCOMING : LordedexMeMessage.MESSAGE_TYPE_STRICT_LEAVE_ROOM_OUTGOING;
                break;
            }
            case CHANGE_ROOM_AVATAR: {
                strictType = isIncoming() ? LordedexMeMessage.MESSAGE_TYPE_STRICT_CHANGE_AVATAR_INCOMING : LordedexMeMessage.MESSAGE_TYPE_STRICT_CHANGE_AVATAR_OUTGOING;
                break;
            }
            case CHANGE_ROOM: {
                strictType = isIncoming() ? LordedexMeMessage.MESSAGE_TYPE_STRICT_GROUP_CHANGE_INCOMING : LordedexMeMessage.MESSAGE_TYPE_STRICT_GROUP_CHANGE_OUTGOING;
                break;
            }
            case KICK_ROOM: {
                strictType = isIncoming() ? LordedexMeMessage.MESSAGE_TYPE_STRICT_GROUP_KICK_INCOMING : LordedexMeMessage.MESSAGE_TYPE_STRICT_GROUP_KICK_OUTGOING;
                break;
            }
            case UNREAD_INFO: {
                strictType = LordedexMeMessage.MESSAGE_TYPE_UNREAD_INFO;
                break;
            }
            case THUMB_IMAGE: {
                strictType = isIncoming() ? LordedexMeMessage.MESSAGE_TYPE_STRICT_THUMB_IMAGE_INCOMING : LordedexMeMessage.MESSAGE_TYPE_STRICT_THUMB_IMAGE_OUTGOING;
                break;
            }
            case THUMB_VIDEO: {
                strictType = isIncoming() ? LordedexMeMessage.MESSAGE_TYPE_STRICT_THUMB_VIDEO_INCOMING : LordedexMeMessage.MESSAGE_TYPE_STRICT_THUMB_VIDEO_OUTGOING;
                break;
            }
            case SYSTEM: {
                // Parses msgInfo as SystemMessageInfo, cached after the first success, to find the
                // system subtype.
                SystemMessageInfo messageInfo = getSystemMessageInfo();
                if (messageInfo != null && messageInfo.getEnumType() != null) {
                    switch (messageInfo.getEnumType()) {
                        case INVITE: {
                            strictType = LordedexMeMessage.MESSAGE_TYPE_STRICT_SYSTEM_INVITE;
                            break;
                        }
                        default: {
                            return -1;
                        }
                    }
                } else {
                    return -1;

                }
                break;
            }
            default: {
                return -1;
            }
        }
        // With onlyIncomings the offset of 100 is removed, mapping 102 (incoming image) to 2 and
        // 134 (room call start) to 34. Results of -1 never reach this line.
        return onlyIncomings ? (strictType - LordedexMeMessage.MESSAGE_TYPE_STRICT_INCREMENT): strictType;
    }

    @JsonIgnore
    private long id;
    @JsonIgnore
    private boolean delivered;
    @JsonIgnore
    private String dislikes;
    @JsonIgnore
    private String likes;
    /**
     * Raw extra column. It is also the fallback for getFileRemotePath and, for rows whose
     * isIncoming column is 0, the local file path.
     */
    @JsonIgnore
    private String extra;
    @JsonIgnore
    private int fileDuration;

    @JsonIgnore
    private boolean isFirstInGroup;

    @JsonIgnore
    private String tumbState;
    @JsonIgnore
    boolean lastInChat;
    @JsonIgnore
    private long convId;

    @JsonIgnore
    private String fileDescription;
    /**
     * Local file path. When it is null or empty, getFilePath builds one from msgId and type and
     * stores it here.
     */
    @JsonIgnore
    private String filePath;

    @JsonIgnore
    private int fileHeight;
    @JsonIgnore
    private int fileWeight;

    @JsonIgnore
    private boolean isEdited;

    @JsonIgnore
    private boolean isNewInGroupMessage;

    @JsonIgnore
    public long getConvId() {
        return convId;
    }

    @JsonIgnore
    public void setConvId(long convId) {
        this.convId = convId;
    }

    @JsonIgnore
    public String getFileDescription() {
        return fileDescription;
    }

    @JsonIgnore
    public void setFileDescription(String fileDescription) {
        this.fileDescription = fileDescription;
    }

    // Single chats are recognized by the message domain, everything else counts as a group chat
    @JsonIgnore
    public static MessageBaseType getMessageBaseTypeFromJid(String checkChat) {
        // A null jid gives null rather than a chat type.
        if (checkChat == null) {
            return null;
        }
        if (checkChat.contains("@msg.messenger.example")) {
            return MessageBaseType.SINGLE_CHAT;
        } else if (checkChat.contains("gid")) {
            return MessageBaseType.GROUP_CHAT;
        } else {
            return MessageBaseType.GROUP_CHAT;
        }

    }


    /**
     * Returns the cached thumbnail when the file at getThumbPath exists. Otherwise, if the message
     * file exists, builds one by type: a scaled image for IMAGE, a video frame resized to
     * THUMBNAIL_SIZE for VIDEO, or a Base64 image decoded from msgInfo for STREAM_FILE. The result
     * is written to the thumbnail path and returned. Any exception is logged and the bitmap built
     * so far, possibly null, is returned.
     */
    @JsonIgnore
    public Bitmap getThumbnail(Context mContext) {
        Bitmap bitmap = null;
        try {
            File file = new File(getThumbPath());
            if (file.exists()) {
                return LordedexMeFileUtils.newDecodeFile(file.getPath());
            }
            File messageFile = new File(getFilePath());
            if (messageFile.exists()) {
                if (getMsgTypeOrdinal() == MessageType.IMAGE.ordinal()) {
                    bitmap = LordedexMeFileUtils.scaleImageMinimum(getFilePath(), LordedexMeFileUtils.THUMBNAIL_SIZE);
                } else if (getMsgTypeOrdinal() == MessageType.VIDEO.ordinal()) {
                    bitmap = ThumbnailUtils.createVideoThumbnail(getFilePath(), 2);
                    bitmap = LordedexMeFileUtils.getResizeVideoBitmap(bitmap, LordedexMeFileUtils.THUMBNAIL_SIZE, mContext);
                } else if (getMsgTypeOrdinal() == MessageType.STREAM_FILE.ordinal()) {
                    bitmap = createThumbnailBitmapFromBase64(getMsgInfo());
                }
                LordedexMeFileUtils.writeBitmapToFile(getThumbPath(), bitmap, false);
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage(), e);
        }
        return bitmap;
    }

    /**
     * Decodes Base64 with Android's default flags, then decodes the image bytes. Malformed Base64
     * returns null instead of throwing.
     */
    public Bitmap createThumbnailBitmapFromBase64(String base64) {
        try {
            byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
            return LordedexMeFileUtils.newDecodeStream(new ByteArrayInputStream(decodedString));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Thumbnail messages key their temp file on rel plus the file name, so rel "r1" and file
     * "a.jpg" give TEMP_DIR + "r1a.jpg". Every other message gets INCOMING_DIR + msgId + ".mp4",
     * whatever its type.
     */
    @JsonIgnore
    public String getTmpFilePath() {
        if (isThumbnailMessage()) {
            return LordedexMeStorageService.TEMP_DIR + this.getRel() + getFileName();
        } else {
            return LordedexMeStorageService.INCOMING_DIR + this.getMsgId() + ".mp4";
        }
    }

    /**
     * Takes the text after the last "/" of getFilePath. A path without a slash comes back whole,
     * because lastIndexOf gives -1 and the substring starts at 0. Calling this also fixes filePath
     * through getFilePath.
     */
    @JsonIgnore
    public String getFileName() {
        String filePath = getFilePath();
        return filePath.substring(filePath.lastIndexOf("/") + 1);
    }

    /**
     * Thumbnail messages use rel as the key and all others use msgId, both with .jpg under
     * TEMP_DIR, so msgId "m7" gives TEMP_DIR + "m7.jpg".
     */
    @JsonIgnore
    public String getThumbPath() {
        if (isThumbnailMessage()) {
            return LordedexMeStorageService.TEMP_DIR + this.getRel() + ".jpg";
        }
        return LordedexMeStorageService.TEMP_DIR + this.getMsgId() + ".jpg";
    }

    /**
     * Same path as getThumbPath, so a video's screen image and its thumbnail share one file.
     */
    @JsonIgnore
    public String getVideoScreenPath() {
        return getThumbPath();
    }

    /**
     * Writes the decoded Base64 image to the thumbnail path unless a non-empty file already exists
     * there. Returns true when the file existed, after a successful write, and also when base64 is
     * null or empty even though nothing is written. Returns false only when writing fails or the
     * Base64 is malformed.
     */
    public boolean createThumbnailFromBase64(String base64) {
        String name = getThumbPath();
        File file = new File(name);
        if (file.exists() && file.length() > 0) {
            return true;
        }

        if (base64 != null && base64.length() > 0) {
            try {
                byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeStream(new ByteArrayInputStream(decodedString));
                LordedexMeFileUtils.writeBitmapToFile(name, decodedByte);
            } catch (IOException e) {
                LordedexMeLog.e(TAG, e.getMessage());
                return false;
            } catch (IllegalArgumentException iae) {
                LordedexMeLog.e(TAG, iae.getMessage());
                LordedexMeLog.e("BASE64", base64);
                return false;
            }
        }
        return true;
    }

    /**
     * Makes sure a thumbnail file exists once the message's local file is present. An existing
     * non-empty thumbnail ends the call. Next, msgInfo is tried as a Base64 image, and only when
     * that reports false is the thumbnail drawn from the file by type. Errors in the type-specific
     * step are logged, not thrown.
     */
    public void createThumbnails(Context context) {
        Bitmap bitmap = null;
        String name = getThumbPath();
        File file = new File(name);
        if (file.exists() && file.length() > 0) {
            return;
        }
        File messageFile = new File(getFilePath());
        if (messageFile.exists()) {
            if (getMsgInfo() != null && getMsgInfo().length() > 0) {
                boolean res = createThumbnailFromBase64(getMsgInfo());
                if (res) {
                    return;
                }
            }
            try {
                if (getMsgTypeOrdinal() == MessageType.IMAGE.ordinal()) {
                    bitmap = LordedexMeFileUtils.scaleImage(getFilePath(), LordedexMeFileUtils.THUMBNAIL_SIZE);
                    LordedexMeFileUtils.writeBitmapToFile(name, bitmap);
                } else if (getMsgTypeOrdinal() == MessageType.VIDEO.ordinal()) {
                    bitmap = ThumbnailUtils.createVideoThumbnail(getFilePath(), 2);
                    bitmap = LordedexMeFileUtils.getResizeVideoBitmap(bitmap, LordedexMeFileUtils.THUMBNAIL_SIZE, context);
                    LordedexMeFileUtils.writeBitmapToFile(name, bitmap);
                    // getVideoScreenPath equals getThumbPath, so this file was just written above.
                    // The full-frame write below runs only when that first write left no file.
                    String screenPath = getVideoScreenPath();

                    File sFile = new File(screenPath);
                    if (!sFile.exists()) {
                        bitmap = ThumbnailUtils.createVideoThumbnail(getFilePath(), 2);
                        LordedexMeFileUtils.writeBitmapToFile(screenPath, bitmap);
                    }
                } else if (getMsgTypeOrdinal() == MessageType.STREAM_FILE.ordinal()) {
                    bitmap = createThumbnailBitmapFromBase64(getMsgInfo());
                    LordedexMeFileUtils.writeBitmapToFile(name, bitmap);
                }
            } catch (Exception e) {
                LordedexMeLog.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Falls back to extra when fileRemotePath is null or empty.
     */
    public String getFileRemotePath() {
        if (fileRemotePath == null || fileRemotePath.length() == 0) {
            return getExtra();
        }
        return fileRemotePath;
    }

    /**
     * Returns filePath when it is set. Otherwise it derives a name from msgId plus an extension by
     * type: .mp4 for video, .jpg for image and .m4a for voice, while FILE uses fileName and
     * fileType from msgInfo and other types get no extension. It prefixes the directory chosen for
     * this message's storage and stores the result so later calls reuse it. A VIDEO with msgId
     * "m7" gives the directory followed by "m7.mp4".
     */
    @JsonIgnore
    public String getFilePath() {
        String fileName = getMsgId();
        String fileExt = "";
        if (getMsgTypeOrdinal() == MessageType.VIDEO.ordinal()) {
            fileExt = ".mp4";
        } else if (getMsgTypeOrdinal() == MessageType.IMAGE.ordinal()) {
            fileExt = ".jpg";
        } else if (getMsgTypeOrdinal() == MessageType.VOICE.ordinal()) {
            fileExt = ".m4a";
        } else if (getMsgTypeOrdinal() == MessageType.FILE.ordinal() && getLordedexMeFileInfo() != null) {
            if (getLordedexMeFileInfo().getFileName() != null) {
                fileName = getLordedexMeFileInfo().getFileName().equals("") ? null : getLordedexMeFileInfo().getFileName();
            }
            fileExt = "." + getLordedexMeFileInfo().getFileType();
        }
        if (filePath == null || filePath.equals("")) {
            String dir = LordedexMeStorageService.getDirectory(StorageManager.getStorage(this));
            // getName() keeps only the last path segment of the built name, so file name "x/doc"
            // with type "pdf" becomes "doc.pdf".
            filePath = dir + new File(fileName + fileExt).getName();
        }
        return filePath;
    }

    @JsonIgnore
    public int getFileHeight() {
        return fileHeight;
    }

    public void setFileHeight(int fileHeight) {
        this.fileHeight = fileHeight;
    }

    @JsonIgnore
    public int getFileWeight() {
        return fileWeight;
    }

    public void setFileWeight(int fileWeight) {
        this.fileWeight = fileWeight;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * volatile so the double-checked read in getLordedexMeFileInfo sees a fully built object from
     * another thread.
     */
    @JsonIgnore
    private volatile LordedexMeFileInfo mLordedexMeFileInfo;
    @JsonIgnore
    private SystemMessageInfo mSystemMessageInfo;

    /**
     * Parses msgInfo once, using double-checked locking on a class-wide lock shared by every
     * message instance. A parse failure caches an empty LordedexMeFileInfo, so it is not retried.
     * A null msgInfo returns null and caches nothing, so a later call parses once msgInfo is set.
     * Once cached, the value does not follow later changes through setMsgInfo.
     */
    @JsonIgnore
    public LordedexMeFileInfo getLordedexMeFileInfo() {
        LordedexMeFileInfo fileInfo = mLordedexMeFileInfo;
        if (fileInfo == null) {
            synchronized (LordedexMeMessage.class) {
                fileInfo = mLordedexMeFileInfo;
                if (fileInfo == null) {
                    ObjectMapper mapper = new ObjectMapper();
                    try {
                        if (getMsgInfo() != null) {
                            fileInfo = mapper.readValue(getMsgInfo(),
                                    new TypeReference<LordedexMeFileInfo>() {
                                    });
                            mLordedexMeFileInfo = fileInfo;
                        }
                    } catch (IOException e) {
                        fileInfo = new LordedexMeFileInfo();
                        mLordedexMeFileInfo = fileInfo;
                        LordedexMeLog.e("LordedexMeMessageFile", e.toString());
                    }
                }
            }
        }
        return fileInfo;
    }

    /**
     * Parses msgInfo as SystemMessageInfo and caches the result. Unlike getLordedexMeFileInfo, a
     * failed parse caches nothing, so each later call parses again. The null check happens only
     * outside the class-wide lock.
     */
    @JsonIgnore
    public SystemMessageInfo getSystemMessageInfo() {
        if (mSystemMessageInfo == null) {
            synchronized (LordedexMeMessage.class) {
                try {
                    if (getMsgInfo() != null) {
                        ObjectMapper mapper = new ObjectMapper();
                        mSystemMessageInfo = mapper.readValue(getMsgInfo(), new TypeReference<SystemMessageInfo>() {
                        });
                    }
                } catch (IOException e) {
                    LordedexMeLog.d(TAG, "getSystemMessageInfo e = " + e.toString());
                }
            }
        }
        return mSystemMessageInfo;
    }

    @JsonIgnore
    public boolean isEdited() {
        return isEdited;
    }

    @JsonIgnore
    public void setEdited(boolean isEdited) {
        this.isEdited = isEdited;
    }

    @JsonIgnore
    public boolean isNewInGroupMessage() {
        return isNewInGroupMessage;
    }

    @JsonIgnore
    public void setNewInGroupMessage(boolean newInGroupMessage) {
        isNewInGroupMessage = newInGroupMessage;
    }

    /**
     * True when the file exists and holds at least fileSize bytes, so with fileSize 0 any existing
     * file passes. It goes through getFilePath, which may fix a default path on its first call.
     */
    @JsonIgnore
    public boolean isValidFile() {
        File file = new File(getFilePath());
        if (file.exists() && file.length() >= getFileSize()) {
            return true;
        }
        return false;
    }

    @JsonIgnore
    public boolean isFileExists () {
        File file = new File(getFilePath());
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * A null origin path gives false without touching the file system.
     */
    @JsonIgnore
    public boolean isOriginalFileExists () {
        if (getOriginFilePath() == null) return false;
        File file = new File(getOriginFilePath());
        if (file.exists()) {
            return true;
        }
        return false;
    }

    @JsonIgnore
    private String previewBase64SystemMessage;

    /**
     * Room membership and room change events, deletion notices and the unread marker count as info
     * messages. GROUP_CREATE, SYSTEM and call events do not.
     */
    @JsonIgnore
    public boolean isInfoMessage () {
        MessageType msgType = getMsgType();
        switch (msgType) {
            case JOIN_ROOM:
            case LEAVE_ROOM:
            case CHANGE_ROOM:
            case KICK_ROOM:
            case CHANGE_ROOM_AVATAR:
            case DELETE_MSG:
            case UNREAD_INFO: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Reads the field directly rather than through getMsgType. The thumbnail and temp paths switch
     * from msgId keys to rel keys on this test.
     */
    @JsonIgnore
    public boolean isThumbnailMessage() {
        return msgType.equals(MessageType.THUMB_IMAGE) || msgType.equals(MessageType.THUMB_VIDEO);
    }

    public boolean isPersonal() {
        return isPersonal;
    }

    public void setPersonal(boolean personal) {
        isPersonal = personal;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    /**
     * Each constant's position is stored in the database as its ordinal and mirrored by the int
     * constants at the top, so inserting or reordering constants would change the meaning of
     * stored numbers. The text is the name matched by fromString and returned by toString. It
     * equals the constant name except for ROOM_UPDATE, whose text is "UPDATE_ROOM".
     */
    public enum MessageType implements Serializable {
        TXT("TXT"), IMAGE("IMAGE"), VIDEO("VIDEO"), LOCATION("LOCATION"), VOICE("VOICE"), STICKER("STICKER"),
        FILE("FILE"), GROUP_CREATE("GROUP_CREATE"), JOIN_ROOM("JOIN_ROOM"), LEAVE_ROOM("LEAVE_ROOM"),
        FAKE("FAKE"), CHANGE_ROOM_AVATAR("CHANGE_ROOM_AVATAR"), CHANGE_ROOM("CHANGE_ROOM"), KICK_ROOM("KICK_ROOM"),
        SECRET("SECRET"), INFO_TYPE("INFO_TYPE"), ENCRYPT_INFO("ENCRYPT_INFO"), CRYPT_STATUS("CRYPT_STATUS"),
        UNREAD_INFO("UNREAD_INFO"), THUMB_IMAGE("THUMB_IMAGE"), THUMB_VIDEO("THUMB_VIDEO"),
        SYSTEM("SYSTEM"), EDITE_MSG("EDITE_MSG"), DELETE_MSG("DELETE_MSG"), DELETED_MSG("DELETED_MSG"),
        ROOM_UPDATE("UPDATE_ROOM"), PIN_MESSAGE("PIN_MESSAGE"),
        ROOM_ADD_ADMIN("ROOM_ADD_ADMIN"), ROOM_ADD_MEMBER("ROOM_ADD_MEMBER"), ROOM_KICK_MEMBER("ROOM_KICK_MEMBER"),
        ROOM_REVOKE_ADMIN("ROOM_REVOKE_ADMIN"), ROOM_REMOVE("ROOM_REMOVE"), ROOM_CALL_START("ROOM_CALL_START"), ROOM_CALL_JOIN("ROOM_CALL_JOIN"),
        ROOM_CALL_LEAVE("ROOM_CALL_LEAVE"), ROOM_CALL_VIDEO("ROOM_CALL_VIDEO"), ROOM_CALL_DECLINE("ROOM_CALL_DECLINE"),
        ROOM_CALL_END("ROOM_CALL_END"), ROOM_CALL_CURRENT_MEMBERS("ROOM_CALL_CURRENT_MEMBERS"), STREAM_FILE("STREAM_FILE"),
        UNKNOWN_TYPE("UNKNOWN_TYPE"), GIF("GIF");
        private String text;

        @Override
        public String toString() {
            return text;
        }

        MessageType(String text) {
            this.text = text;
        }

        /**
         * Case-insensitive match on the text, so "txt" gives TXT. A null or unknown name returns
         * null, which callers replace with TXT or UNKNOWN_TYPE.
         */
        public static MessageType fromString(String text) {
            if (text != null) {
                for (MessageType b : MessageType.values()) {
                    if (text.equalsIgnoreCase(b.text)) {
                        return b;
                    }
                }
            }
            return null;
        }
    }

    public enum MessageBaseType implements Serializable {

        SINGLE_CHAT("chat"), GROUP_CHAT("groupchat"), PUBLIC_CHANEL("publicchanel"), SYSTEM_SERVICE("systemService");

        private String text;

        MessageBaseType(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }

        @JsonValue
        public String getName() {
            return text;
        }

        public static MessageBaseType fromString(String text) {
            if (text != null) {
                for (MessageBaseType b : MessageBaseType.values()) {
                    if (text.equalsIgnoreCase(b.text)) {
                        return b;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Pulls only msgId out of a JSON payload without building a message. Returns null when the
     * JSON fails to parse, lacks the key, or holds a non-string there.
     */
    public static String tryToFindMsgId(String json) {
        String msgId = null;
        try {
            ObjectMapper mapper = new ObjectMapper();
            HashMap<String, String> map = mapper.readValue(json, HashMap.class);
            msgId = map.get("msgId");
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage(), e);
        }
        return msgId;
    }

    /**
     * Works like tryToFindMsgId for the from field, returning the raw value before any group-chat
     * split.
     */
    public static String tryToFindFrom(String json) {
        String from = null;
        try {
            ObjectMapper mapper = new ObjectMapper();
            HashMap<String, String> map = mapper.readValue(json, HashMap.class);
            from = map.get("from");
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage(), e);
        }
        return from;
    }

    /**
     * Extracts the href value from markup of the form <link href="..." text="..." />. For <link
     * href="a/b" text="hi" />, the first substring is link href="a/b, and the text after its first
     * quote, a/b, is returned. When the closing marker '" text' is absent the substring throws and
     * the whole message comes back. A null message gives the empty string.
     */
    public String getHrefFromXmlMSG() {
        String href = "";
        if(getMsg() != null) {
            String link = null;
            try {
                link = getMsg().substring(getMsg().indexOf("<link href=\"") + 1, getMsg().indexOf("\" text"));
                href = link.substring(link.indexOf('\"') + 1);
            } catch (StringIndexOutOfBoundsException e) {
                return getMsg();
            }


        } else {
            LordedexMeLog.e("getHrefFromXmlMSG", "getmsg() is null");
        }
        return href;
    }

    /**
     * Extracts the text attribute from the same link markup. For <link href="a/b" text="hi" /> it
     * cuts text="hi and keeps what follows the last quote, hi. A literal null text becomes empty,
     * as do a null message and markup whose markers are missing or out of order.
     */
    public String getTextFromXmlMSG() {
        String text;
        String msg = "";
        try {
            if(getMsg() != null) {
                msg = getMsg().substring(getMsg().indexOf("text=\""), getMsg().indexOf("\" />"));
                text = msg.substring(msg.lastIndexOf('\"') + 1);
            } else {
                text = msg;
            }

            if (text.equalsIgnoreCase("null")){
                text = "";
            }
        } catch (StringIndexOutOfBoundsException e) {
            return "";
        }

        return text;
    }

    /**
     * Callback for this message's transfer events; this class only stores it and returns it.
     */
    @JsonIgnore
    private AwsEventCallback messageAwsEventCallback;

    @JsonIgnore
    public void setMessageAwsEventCallback(AwsEventCallback callback) {
        this.messageAwsEventCallback = callback;
    }

    @JsonIgnore
    public AwsEventCallback getMessageAwsEventCallback() {
        return this.messageAwsEventCallback;
    }

    @JsonIgnore
    public boolean isLastInChat() {
        return lastInChat;
    }

    @JsonIgnore
    public void setLastInChat(boolean lastInChat) {
        this.lastInChat = lastInChat;
    }

    @JsonIgnore
    public String getPreviewBase64SystemMessage() {
        return previewBase64SystemMessage;
    }

    @JsonIgnore
    public void setPreviewBase64SystemMessage(String previewBase64SystemMessage) {
        this.previewBase64SystemMessage = previewBase64SystemMessage;
    }

    /**
     * Picks one of two fixed storage bucket paths, the group one when group is true.
     */
    @JsonIgnore
    public String getPictureBucket(boolean group) {
        if (group) {
            return "whitel/lordedex/pinnglegroupfiletransfer";
        } else {
            return "whitel/lordedex/pinnglefiletransfer";
        }
    }


    /**
     * Non-static inner class. msgId comes from the argument, while to comes from the enclosing
     * message's from. toConfirmJson passes the enclosing message itself, so both values come from
     * the same message.
     */
    public class MsgConfirmation {
        private String msgId;
        private String to;

        public MsgConfirmation(LordedexMeMessage msg) {
            this.msgId = msg.getMsgId();
            this.to = LordedexMeMessage.this.getFrom();
        }

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public String getTo() {
            return to;
        }

        public void setTo(String to) {
            this.to = to;
        }
    }
}
