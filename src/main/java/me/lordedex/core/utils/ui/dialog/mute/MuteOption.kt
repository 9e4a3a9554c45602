package me.lordedex.core.utils.ui.dialog.mute

import android.content.Context
import com.zalrebex.lordedex.R
import java.util.concurrent.TimeUnit

/**
 * How long a conversation or channel stays muted, in the order the mute dialog lists them.
 * Stored by ordinal (Converters), so new entries go at the end.
 */
enum class MuteOption(val durationMillis: Long) {
    NOT_MUTED(0),
    ONE_HOUR(TimeUnit.HOURS.toMillis(1)),
    EIGHT_HOURS(TimeUnit.HOURS.toMillis(8)),
    ONE_DAY(TimeUnit.DAYS.toMillis(1)),
    ONE_WEEK(TimeUnit.DAYS.toMillis(7)),
    FOREVER(Long.MAX_VALUE);

    companion object {
        fun fromPosition(position: Int): MuteOption = values().getOrElse(position) { NOT_MUTED }

        /** The option as the mute dialog lists it. */
        fun toDisplayString(option: MuteOption, context: Context): String =
            context.resources.getStringArray(R.array.chats_mute_options)[option.ordinal]

        /**
         * True while less than the option's duration has passed since the mute was set.
         */
        fun isMuteActive(option: MuteOption, millisSinceMuteSet: Long): Boolean =
            option != NOT_MUTED && millisSinceMuteSet < option.durationMillis
    }
}
