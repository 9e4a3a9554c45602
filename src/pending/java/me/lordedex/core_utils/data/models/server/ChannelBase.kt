package me.lordedex.core_utils.data.models.server

import app.core.util.AppPrefixHelper
import q.a.a

data class ChannelBase(
    val idChannel: String = "",
    val owner: String = "",
    val name: String = "",
    val lastUpdateTS: Long = -1
) {

    companion object {
        /**
         * Returns the current time minus the given timestamp (in seconds) converted to milliseconds,
         * or -1 if the value cannot be parsed.
         */
        private fun getTS(strTs: String): Long {

            var data = -1L
            try {
                // With strTs "1000" and a clock of 5,000,000 ms, this gives 4,000,000. A future
                // timestamp gives a negative value.
                data = System.currentTimeMillis() - strTs.toLong().times(1000)
            } catch (ex: Exception) {
            }
            return data
        }

        /**
         * Parses a nested array of channel rows; rows without an owner part in the id
         * or without a positive timestamp are dropped.
         */
        fun fromString(arg: String): ArrayList<ChannelBase> {
            val resultData = ArrayList<ChannelBase>()

            // Empty input returns an empty list.
            if ((arg.length > 0)) {
                // For "[[x],[y]]", dropping two characters at each end and splitting on "],["
                // gives the rows "x" and "y".
                val splittedData = arg.drop(2).dropLast(2).split("],[")

                splittedData.forEach {
                    val data = it.drop(1).dropLast(1).split("\",\"")

                    // Rows with fewer than three fields are skipped without logging.
                    if (data.size < 3) return@forEach


                    val splitIdChannel = data[0].drop(1).dropLast(1).split("-")
                    val name = data[1].drop(1).dropLast(1)
                    val ts = getTS(data[2])

                    val validationFirst = splitIdChannel.size > 1
                    // lastUpdateTS holds the elapsed time from getTS, not the raw timestamp.
                    val validationSecond = ts > 0

                    if (validationFirst && validationSecond) {
                        resultData.add(
                            ChannelBase(
                                splitIdChannel[0], AppPrefixHelper.prefixed(splitIdChannel[1]),
                                name, ts
                            )
                        )
                    } else {
                        a.a("-> dropped: $it 1: ${validationFirst} 2: $ts")
                    }
                }
            }
            return resultData
        }
    }
}
