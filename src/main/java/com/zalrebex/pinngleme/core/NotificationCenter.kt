/*
 * Delivers in-process notifications: callers register a callback per observer and
 * NotificationType, and posting a type calls every callback registered for it with the same
 * argument. Registrations live in a SparseArray keyed by the type's ordinal, and each key holds a
 * CopyOnWriteArrayList of NotificationObject entries. Because of that list type, dispatch and
 * removal iterate snapshots and tolerate changes made from inside a callback. postNotificationName
 * moves the dispatch to the main thread when called from another thread, while
 * postNotificationNameAsync runs callbacks on the caller's thread. Removal matches observers by
 * equality, either for one type or across all types.
 */
package com.zalrebex.pinngleme.core

import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import java.util.concurrent.CopyOnWriteArrayList

object NotificationCenter {

    private val TAG = NotificationCenter::class.java.canonicalName
    /**
     * Keyed by NotificationType.ordinal, not by value, so reordering the enum constants changes
     * the keys. A type gets its list on the first addObserver for it, and no method here deletes a
     * key, so emptied lists stay in the map.
     */
    private val observers = SparseArray<CopyOnWriteArrayList<NotificationObject>>()

    /**
     * Looper.myLooper() is null on threads without a looper, which also differs from the main
     * looper, so those calls are posted too. A posted call returns before any callback runs, and
     * each such call creates a new Handler.
     */
    fun postNotificationName(id: NotificationType, args: Any?) {
        val looper = Looper.myLooper()
        if (looper != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { _postNotificationName(id, args) }
        } else {
            _postNotificationName(id, args)
        }
    }

    /**
     * Runs the callbacks immediately on whatever thread calls it, with no posting.
     */
    fun postNotificationNameAsync(id: NotificationType, args: Any?) {
        _postNotificationName(id, args)
    }

    /**
     * Iterating the copy-on-write list walks a snapshot, so observers added or removed by a
     * callback take effect from the next post. Entries whose callback is null are skipped.
     */
    private fun _postNotificationName(id: NotificationType, args: Any?) {
        val objectArrayList = observers.get(id.ordinal)
        if (objectArrayList == null || objectArrayList.isEmpty()) {
            return
        }
        for (ob in objectArrayList) {
            ob.completition?.invoke(args)
        }
    }

    /**
     * Registers the same callback under each id in turn; an empty ids registers nothing.
     */
    fun addObserver(observer: Any, completition: ((Any?) -> Unit)? = null, vararg ids: NotificationType) {
        for (id in ids) {
            addObserver(observer, id, completition)
        }
    }

    /**
     * An observer already present for this id (compared with ==) keeps its first entry and the new
     * callback is dropped. For example, adding object a with f and then a with g for LOGIN_SUCCESS
     * leaves one entry, and a post then calls f only. So each list holds at most one entry per
     * observer.
     */
    fun addObserver(observer: Any, id: NotificationType, completition: ((Any?) -> Unit)? = null) {
        val toAdd = NotificationObject(observer, completition)
        var objects: CopyOnWriteArrayList<NotificationObject>? = observers.get(id.ordinal)
        if (objects == null) {
            objects = CopyOnWriteArrayList()
            observers.put(id.ordinal, objects)
        }

        var add = true
        for (obj in objects) {
            if (obj.observer == observer) {
                add = false
                break
            }
        }
        if (!add) return
        objects.add(toAdd)
    }

    /**
     * Stops after the first match, which is the only possible match since addObserver refuses
     * duplicates. An id that was never registered returns at once.
     */
    fun removeObserver(observer: Any, id: NotificationType) {
        val objectArrayList = observers.get(id.ordinal) ?: return
        var obj: NotificationObject
        val it = objectArrayList.iterator()
        while (it.hasNext()) {
            obj = it.next()
            if (obj.observer == observer) {
                objectArrayList!!.remove(obj)
                break
            }
        }
    }

    fun removeObserver(id: NotificationType) {
        val objectArrayList = observers.get(id.ordinal)
        if (objectArrayList != null) {
            // The iterator walks a snapshot, so removing through the list while iterating does not
            // throw.
            val it = objectArrayList.iterator()
            while (it.hasNext()) {
                // Every registered entry for this id is removed.
                objectArrayList!!.remove(it.next())
            }
        }
    }

    /**
     * Scans every registered type and drops this observer's single entry from each. Reading size
     * once is valid because removal shrinks the lists but never deletes keys.
     */
    fun removeObserver(observer: Any) {
        var objectArrayList: CopyOnWriteArrayList<NotificationObject>?
        var ob: NotificationObject
        val size = observers.size()
        for (i in 0 until size) {
            val k = observers.keyAt(i)
            objectArrayList = observers.get(k)
            val it = objectArrayList.iterator()
            while (it.hasNext()) {
                ob = it.next()
                if (ob.observer == observer) {
                    if (objectArrayList != null) {
                        objectArrayList.remove(ob)
                    }
                    break
                }
            }
        }
    }

    /**
     * NotificationCenter keys registrations by ordinal, so the declared value plays no part in
     * dispatch.
     */
    enum class NotificationType constructor(open val value: Int) {

        MUTE_CHANGED(0),
        SEND_CHANNEL_INFO_BROADCAST(1),
        LOGIN_SUCCESS(2),
        SCREEN_RECENT_BADGE(3),
        SCREEN_TABSMS_BADGE(4),
        XMPP_NOTIFICATION_UNREAD_MSG(5),
        XMPP_MESSAGES_UPDATE(6),
        SHOW_CHAT_IN_VIDEO_CALL(7),
        CONF_CALL_JOIN_CALL_BACK(8),
        CONF_CALL_IS_ALREADY_CREATED(9),
        FINISH_CALL_AFTER_END_CALL_MESSAGE(10),
        UPDATE_CONTACT_LIST_UI_KEY(11),
        PROFILE_PICTURE_INTENT(12),
        DOWNLOAD_SINGL_STICKER(13),
        XMPP_MESSAGES_REPLACE(14),
        NOT_PINNGLEME_USER(15),
        XMPP_MESSAGES_RECEIVED(16),
        SEND_EDIT_OR_DELETE_BROADCAST(17),
        XMPP_MESSAGES_SEND(18),
        CALL_BACK_CALL_OUT_RECIVER(19),
        START_NEW_CONVERSATION(20),
        INST_MESSAGES_RECEIVED(21),
        INST_SEEN(22),
        VOICE_MSG_UPDATE(23),
        MEDIA_FILE_CONVERT(24),
        FULL_MEMORY(25),
        GROUP_CHAT_JOIN_ROOM(26),
        GROUP_CHAT_LEAVE_ROOM(27),
        GROUP_CHAT_LEAVE_ROOM_DELETE_HIST(28),
        GROUP_CHAT_CREATED(29),
        GROUP_CHAT_KICK_USER(30),
        GROUP_CHAT_CHANGE_ROOM(31),
        GROUP_CHAT_CHANGE_ROOM_AVA(32),
        ACTION_REGISTRATION_EVENT(33),
        VOICE_RECORDING(34),
        UPDATE_PINNGLEME_CONVERSATION(35),
        SEND_JOIN_BROADCAST(36),
        GROUP_CHAT(37),
        FIRE_RECENT_FOR_UPDATE_AFTER_CONF_CALL_END(38),
        MISSED_PUSH_NOTIFY(39),
        UPDATE_CONVERSATION_RECEIVER(40),
        XMPP_GET_SOCIAL_NETWORK_GROUP(41),
        XMPP_SAVE_SOCIAL_NETWORK_GROUP(42),
        GET_BALANCE_REQUEST(43),
        ACTION_NETWORK_CHANGE_EVENT(44),
        SEND_COMPLETE_GET_MEMBERS(45),
        SEND_KIK_MEMBER_BROADCAST(46),
        SEND_REVOKE_ADMIN_BROADCAST(47),
        GROUP_CHAT_CREATED_FOR_CALL(48),
        ADD_FAVORITE_INTENT(49),
        STICKER_BUCKET_IS_READY(50),
        ACTION_TOAST_EVENT(51),
        ACTION_INVITE_EVENT(52),
        REMOVE_FROM_CACHE_RECEIVER(53),
        RINGER_MODE_CHANGED_ACTION(54),
        SEND_LOGIN_ACTION(55),
        ACTION_CONNECTION_STATE_CHANGED(56),
        ACTION_AUDIO_STATE_CHANGED(57),
        AWS_FILE_URL(58),
        GENERIC_SMS_RECEIVER(59),
        UPDATE_IMAGE_CACHE_UI_KEY(60),
        UPDATE_RECENT_LIST_UI_KEY(61),
        BLOCK_CONTACT(62),
        PROFILE_PICTURE_USER_NUMBER(63),
        SEND_COMPLETE_BROADCAST(64),
        ACTION_UI_EVENT(65),
        UPDATE_RECENT_STICKER_LIST(65),
        INFO_CONTACT_LOAD_FAILED(66),
        CONTACT_SHOW_LOADER(67),
        PROFILE_PICTURE_UPDATE(68),
        TRANSFER_ID_CREATED_RECEIVER(69),
        THUMBNAIL_DOWNLOAD_COMLETE(70),
        BACKGROUNDS_VERSION(71),
        STICKER_BUCKET_PURCHASED(72),
        STICKER_BUCKET_IS_FAILED(73),
        STICKER_FEATURED_BUCKET_COMPLETE(74),
        GROUP_MSG_STATUS_CHANGE(75),
        UPDATE_PROFILE_FULL_IMAGE(76),
        CALLING_PHONE_NUMBER_FOR_LOGIN(77),
        STICKER_DELETED(78),
        ACTION_HEADPHONE_RECEIVE(79),
        ACTION_HEADSET_AUDIO_STATE_CHANGED(80),

        UPDATE_CHAT_MESSAGES(80),
        UPDATE_AVATAR_BY_JID(81);

        companion object {
            private val allValues = values()
            /**
             * values() returns a new array on each call, so it is cached once. n is an ordinal,
             * not a value, and an n outside 0 until the constant count throws
             * ArrayIndexOutOfBoundsException.
             */
            fun fromOrdinal(n: Int): NotificationType = allValues[n]
        }
    }
}
