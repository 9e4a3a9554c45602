/*
 * Report about a message, serialized by Gson under the keys msgId, pid, type and description. The
 * constructor keeps the description only when the action is OTHER and nulls it for every other
 * action.
 */
package com.zalrebex.pinngleme.core.model.sms;

import com.zalrebex.pinngleme.core.model.sms.enums.REPORT_ACTION;
import com.google.gson.annotations.SerializedName;

public class ReportMessage {
    @SerializedName("msgId")
    private String msgId;
    @SerializedName("pid")
    private String channelId;
    @SerializedName("type")
    private REPORT_ACTION action;
    @SerializedName("description")
    private String description;

    public ReportMessage(String msgId, String channelId, REPORT_ACTION action, String description) {
        this.msgId = msgId;
        this.channelId = channelId;
        this.action = action;
        this.description = action == REPORT_ACTION.OTHER ? description : null;
    }
}
