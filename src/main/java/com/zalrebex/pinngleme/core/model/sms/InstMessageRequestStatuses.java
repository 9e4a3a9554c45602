/*
 * Turns a list of sender jids into their numbers through getNumberFromJid and keeps the non-empty
 * results in a new list that belongs to this object.
 */
package com.zalrebex.pinngleme.core.model.sms;

import android.text.TextUtils;

import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;

import java.util.ArrayList;
import java.util.List;

public class InstMessageRequestStatuses {
    private List<String> froms = new ArrayList<>();

    public InstMessageRequestStatuses(List<String> froms) {
        // froms must be non-null; a sender whose number comes back null or empty is skipped, so
        // the result can be shorter than the input.
        for (String from : froms) {
            String fromNumber = LordedexMeEngineUtils.getNumberFromJid(from);
            if (!TextUtils.isEmpty(fromNumber)) {
                this.froms.add(fromNumber);
            }
        }
    }

    public List<String> getFroms() {
        return froms;
    }

    public void setFroms(List<String> list) {
        this.froms = list;
    }
}
