/*
 * Parses a bracketed text list of channel rows into ChannelBase records. A row is kept only when
 * its first field splits on a hyphen and its third field is numeric with a positive computed age.
 * Rows that fail these checks are logged and skipped.
 */
package me.lordedex.core.utils.data.models.server

import logging.Logger
import utils.JidUtils

data class ChannelBase(


    val idChannel:String = "",
    val owner:String = "",

    val name:String = "",
    val lastUpdateTS:Long = -1

) {

    companion object {


        // returns -1 when the value is not a number
        private fun getTS(string:String):Long {
            var ts = -1L
            try {

                // The result is the current time minus the stamp in seconds, converted to
                // milliseconds. For example, a current time of 1,000,000 ms and a stamp of 400
                // give 600,000, while a future stamp gives a negative value that fromString drops.
                val stamp = string.toLong()
                ts = System.currentTimeMillis()-stamp*1000
            }catch (e:Exception) {

            }
            return ts
        }

        fun fromString(arg:String):ArrayList<ChannelBase> {

            val channels:ArrayList<ChannelBase> = ArrayList()

            if(arg.isNotEmpty()) {

                // Two characters come off each end of the whole string, and each row then loses
                // one more per end before splitting on quote-comma-quote.
                var clear = arg
                clear = clear.drop(2)
                clear = clear.dropLast(2)


                val rows = clear.split("],[")

                rows.forEach {

                    var row = it
                    row = row.drop(1)
                    row = row.dropLast(1)

                    val item = row.split("\",\"")
                    if(item.size >= 3)
                    {
                        // The part before the first hyphen becomes the channel id, and the next
                        // part is normalized as the owner.
                        val ownerSplit = item[0].drop(1).dropLast(1).split("-")
                        val channelName  = item[1].drop(1).dropLast(1)
                        val ts  =  getTS(item[2])
                        val ok = ownerSplit.size > 1


                        if(ok&&ts > 0) {

                            channels.add(
                                ChannelBase(
                                    ownerSplit[0],
                                    JidUtils.normalize(ownerSplit[1]),
                                    channelName,
                                    ts
                                )
                            )
                        }
                        else
                        {

                            Logger.log("-> dropped: $it 1: $ok 2: $ts")
                        }

                    }


                }

            }
            return channels
        }


    }

}
