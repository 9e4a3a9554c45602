/*
 * Models a link found in a chat message, with its page title, description, saved image name,
 * conversation JID and fetch status. One constructor rebuilds it from a database cursor row by
 * column name. The other starts a fresh link for a message id and URI whose status defaults to
 * NEED_TO_GET_INFO, the only status LinkInfoFetcherImpl fetches.
 */
package com.zalrebex.pinngleme.core.model.sms.links;

import android.database.Cursor;

import com.zalrebex.pinngleme.core.model.sms.links.enums.MessageLinkStatus;

public class MessageLink {
    private long mId;
    private String mMsgId;
    private String mUri;
    /**
     * This default makes a new link eligible for fetching.
     */
    private MessageLinkStatus mURIStatus = MessageLinkStatus.NEED_TO_GET_INFO;
    private String mTitle;
    private String mDescription;
    private String mImageName;
    private String conversationJid;

    /**
     * Reads the cursor's current row, so the cursor must already be positioned on one. The id is
     * not read here, so mId stays 0 until setId is called.
     */
    public MessageLink(Cursor cursor) {
        int table_links_msg_id_index = cursor.getColumnIndex("table_links_msg_id");
        int table_links_conv_jid_index = cursor.getColumnIndex("table_links_conv_jid");
        int table_links_uri_index = cursor.getColumnIndex("table_links_uri");
        int table_links_uri_status_index = cursor.getColumnIndex("table_links_uri_status");
        int table_links_title_index = cursor.getColumnIndex("table_links_title");
        int table_links_description_index = cursor.getColumnIndex("table_links_description");
        int table_links_image_name_index = cursor.getColumnIndex("table_links_image_name");
        setMsgId(cursor.getString(table_links_msg_id_index));
        setConversationJid(cursor.getString(table_links_conv_jid_index));
        setUri(cursor.getString(table_links_uri_index));
        // The status is stored as an integer and mapped back through MessageLinkStatus.getIndex.
        setURIStatusInt(cursor.getInt(table_links_uri_status_index));
        setTitle(cursor.getString(table_links_title_index));
        setDescription(cursor.getString(table_links_description_index));
        setImageName(cursor.getString(table_links_image_name_index));

    }

    /**
     * Title, description, image name and conversation JID start null.
     */
    public MessageLink(String msgId, String uri) {
        mMsgId = msgId;
        mUri = uri;
    }

    public long getId() {
        return mId;
    }

    public void setId(long _id) {
        this.mId = _id;
    }

    public String getMsgId() {
        return mMsgId;
    }

    public void setMsgId(String _msgId) {
        this.mMsgId = _msgId;
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String _uri) {
        this.mUri = _uri;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String _title) {
        this.mTitle = _title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String _description) {
        this.mDescription = _description;
    }

    public String getImageName() {
        return mImageName;
    }

    public void setImageName(String _imageName) {
        this.mImageName = _imageName;
    }

    public String getConversationJid() {
        return conversationJid;
    }

    public void setConversationJid(String conversationJid) {
        this.conversationJid = conversationJid;
    }

    public MessageLinkStatus getURIStatus() {
        return mURIStatus;
    }

    public void setURIStatus(MessageLinkStatus _URIStatus) {
        this.mURIStatus = _URIStatus;
    }

    /**
     * Linear search over MessageLinkStatus by getIndex; an int equal to WEB_INFO_IS_READY's index
     * sets that status. An int that matches no constant leaves the current status unchanged, which
     * is NEED_TO_GET_INFO for a new object.
     */
    public void setURIStatusInt(int _URIStatus) {
        MessageLinkStatus[] statuses = MessageLinkStatus.values();
        for (MessageLinkStatus messageLinkStatus : statuses) {
            if (_URIStatus == messageLinkStatus.getIndex()) {
                this.mURIStatus = messageLinkStatus;
                break;
            }
        }
    }

}
