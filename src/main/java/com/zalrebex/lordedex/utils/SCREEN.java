/*
 * Lists the app's screens, each with a string key, and init maps an incoming key to a constant.
 * Exact keys are matched first, then any key containing "channel" becomes CHANNEL, with the
 * channel name stored as its extra. extra, pid and value are mutable fields on the shared enum
 * constants, so a value set by one caller is seen by every later user of that constant.
 */
package com.zalrebex.lordedex.utils;

public enum SCREEN {
    TOP_CHANNELS("channels-top"),
    LIST_CHANNELS("channels-list"),
    CHANNEL("channel"),
    CHATS("chats"),
    CALLS("calls"),
    INVITE("invitescreen"),
    CONTACTS("contacts"),
    CREATE_CHANNEL("createchannel"),
    SEARCH_CHANNEL("topchannels"),
    VIRTUAL_NUMBERS("virtualnumbers"),
    OUR_RATES("ourrates"),
    STICKER_STORE("stickerstore"),
    LORDEDEX_LANG("pinnglelang"),
    MY_BALANCE("mybalance");

    /**
     * setValue changes the key that init compares against.
     */
    String value;
    String extra;
    String pid;

    SCREEN(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    /**
     * Exact keys are tried first, including the TOP_CHANNELS and LIST_CHANNELS keys, before the
     * "channel" containment check. An unknown key returns null; a null
     * key throws NullPointerException at the contains check.
     */
    public static SCREEN init(String value) {
        // Calling equals on the constant's key lets a null argument get past these checks; it
        // fails only at the contains call.
        if (CONTACTS.value.equals(value)) {
            return CONTACTS;
        } else if (CHATS.value.equals(value)) {
            return CHATS;
        } else if (CALLS.value.equals(value)) {
            return CALLS;
        } else if (INVITE.value.equals(value)) {
            return INVITE;
        } else if (CREATE_CHANNEL.value.equals(value)) {
            return CREATE_CHANNEL;
        } else if (SEARCH_CHANNEL.value.equals(value)) {
            return SEARCH_CHANNEL;
        } else if (OUR_RATES.value.equals(value)) {
            return OUR_RATES;
        } else if (STICKER_STORE.value.equals(value)) {
            return STICKER_STORE;
        } else if (LORDEDEX_LANG.value.equals(value)) {
            return LORDEDEX_LANG;
        } else if (VIRTUAL_NUMBERS.value.equals(value)) {
            return VIRTUAL_NUMBERS;
        }else if (MY_BALANCE.value.equals(value)) {
            return MY_BALANCE;
        } else if (TOP_CHANNELS.value.equals(value)) {
            return TOP_CHANNELS;
        } else if (LIST_CHANNELS.value.equals(value)) {
            return LIST_CHANNELS;
        } else if (value.contains(CHANNEL.value)) {
            try {
                // This is the single CHANNEL constant, so the extra set below replaces the extra
                // from any earlier call.
                SCREEN screen = CHANNEL;
                // Example: "channel/$name=abc" becomes "$name=abc", then extra "abc". Without
                // "$name=", extra is cleared.
                if (value.contains("channel/")) {
                    value = value.replace("channel/","");
                }
                if (value.contains("$name=")) {
                    // Every "$name=" is removed and everything else is kept. For example,
                    // "channel$name=x" has no "channel/" and yields extra "channelx".
                    screen.setExtra(value.replace("$name=","") );
                } else {
                    screen.setExtra(null);
                }
                return screen;
            } catch (Exception ex) {
                ex.printStackTrace();
                return LIST_CHANNELS;
            }
        }
        return null;
    }
}
