/*
 * Converts UpdatedContactFromServer to and from JSON objects with Moshi, using one delegate
 * adapter per property type. fromJson reads keys in any order into local variables and clears one
 * bit of an int mask for each defaulted property it sees. It then uses the primary constructor
 * when all of those properties were present, and otherwise a defaults constructor found by
 * reflection and cached in constructorRef. toJson writes all five keys in a fixed order.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * <p>
 * A @see {@link JsonAdapter} for {@link UpdatedContactFromServer}. </p>
 * <ul>
 *     <li>uid and id are required; firstName, lastName and numbers fall back to their constructor defaults when absent.  </li>
 * </ul>
 *
 */
class UpdatedContactFromServerJsonAdapter(moshi: Moshi) : JsonAdapter<UpdatedContactFromServer>() {

    /**
     * The position of each name here is the index selectName returns, so the when branches 0 to 4
     * must keep this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("uid", "id","firstName","lastName","numbers")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "uid")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

    private val listOfUpdatedContactNumberAdapter: JsonAdapter<List<UpdatedContactNumber>> = moshi.adapter(
            Types.newParameterizedType(List::class.java,
                    UpdatedContactNumber::class.java), emptySet(), "numbers")

    @Volatile
    private var constructorRef: Constructor<UpdatedContactFromServer>? = null


    override fun toString(): String {
        // 46 is exactly the length of the result: 21 + 24 + 1 characters.
        val s = StringBuilder(46)
        s.append("GeneratedJsonAdapter(").append("UpdatedContactFromServer")
        return s.append(')').toString()
    }

    override fun fromJson(reader: JsonReader): UpdatedContactFromServer {
        reader.beginObject()

        // One bit per defaulted property; a cleared bit means the property was read.
        var mask = -1
        // Null means the key was not seen, because every branch below rejects an explicit JSON
        // null.
        var uid: String? = null
        var id: Long? = null
        var firstName: String? = null
        var lastName: String? = null
        var numbers: List<UpdatedContactNumber>? =null


        while (reader.hasNext()) {
            // If a key appears twice, it is read twice and the later value wins.
            when (reader.selectName(options)) {
                0 -> uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid", "uid",
                        reader)
                1 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
                2 -> {
                    firstName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("firstName", "firstName",
                            reader)
                    mask = mask and (1 shl 2).inv()
                }
                3 -> {
                    lastName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastName", "lastName",
                            reader)
                    mask = mask and (1 shl 3).inv()
                }
                4 -> {
                    numbers = listOfUpdatedContactNumberAdapter.fromJson(reader) ?: throw Util.unexpectedNull("numbers", "numbers",
                            reader)
                    mask = mask and (1 shl 4).inv()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
          }
        }
        // At this point mask is -29 exactly when firstName, lastName and numbers were all read: -1
        // - 4 - 8 - 16 = -29.
        reader.endObject()

        // All defaulted properties were present: use the primary constructor.
        if (mask == -29) {
            // The !! operators cannot fail here, because those three values were read non-null. A
            // missing uid or id is reported only now, after the whole object has been consumed.
            return UpdatedContactFromServer(
                    uid = uid ?: throw Util.missingProperty("uid", "uid", reader),
                    id = id ?: throw Util.missingProperty("id", "id", reader),
                    firstName = firstName!!,
                    lastName = lastName!!,
                    numbers = numbers!!
            )
        }

        // Otherwise the synthetic defaults constructor fills in the missing properties.
        val localConstructor = constructorRef ?: UpdatedContactFromServer::class.java.getDeclaredConstructor(
                String::class.java, Long::class.javaPrimitiveType, String::class.java, String::class.java,
                List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { constructorRef = it }
        // The arguments must match the parameter list looked up above: the five properties, then
        // mask, whose set bits mark the parameters to fill with defaults, then null for the marker
        // parameter. For example, if only lastName is missing, bits 2 and 4 are cleared, mask is
        // -21, and bit 3 stays set.
        return localConstructor.newInstance(
                uid ?: throw Util.missingProperty("uid", "uid", reader),
                id ?: throw Util.missingProperty("id", "id", reader),
                firstName,
                lastName,
                numbers,
                mask,
                null
        )


    }

    override fun toJson(writer: JsonWriter, value: UpdatedContactFromServer?) {
        if (value == null) {
            // Null is rejected here rather than written; an adapter wrapped with nullSafe handles
            // null before this point.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Every property is written without comparing it to its default, so the output always has
        // all five keys.
        writer.beginObject()
        writer.name("uid")
        stringAdapter.toJson(writer, value.uid)
        writer.name("id")
        longAdapter.toJson(writer,value.id)
        writer.name("firstName")
        stringAdapter.toJson(writer, value.firstName)
        writer.name("lastName")
        stringAdapter.toJson(writer,value.lastName)
        writer.name("numbers")
        listOfUpdatedContactNumberAdapter.toJson(writer,value.numbers)
        writer.endObject()
    }

}
