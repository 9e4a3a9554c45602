/*
 * Converts ContactModel to and from JSON by hand using Moshi's streaming reader and writer.
 * Strings, the number list and the boolean are delegated to adapters taken from the Moshi passed
 * in. Reading fills locals and clears one mask bit for each field it sees. When all six are seen,
 * the primary constructor is called. Otherwise the Kotlin defaults constructor is found by
 * reflection, cached and given the mask, so unset fields take their declared defaults. Writing
 * emits the six keys in a fixed order.
 */
package me.lordedex.core.utils.data.models.adapter.contacts

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import java.lang.reflect.Constructor

import com.squareup.moshi.internal.Util.unexpectedNull

import kotlin.jvm.internal.DefaultConstructorMarker

import me.lordedex.core.utils.data.models.adapter.contacts.ContactModel.PhoneNumbers

class ContactModelJsonAdapter(moshi: Moshi) : JsonAdapter<ContactModel>() {
    /**
     * selectName returns the index in this list, so the when branches 0 to 5 depend on this exact
     * order.
     */
    private val options = JsonReader.Options.of(
        "firstName",
        "lastName",
        "phoneNumbers",
        "profileId",
        "nickName",
        "hasRealNumber"
    )
    /**
     * One nullable string adapter serves firstName, lastName, profileId and nickName.
     */
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "firstName")
    private val phoneNumbersAdapter = moshi.adapter<List<PhoneNumbers>?>(
        Types.newParameterizedType(List::class.java, PhoneNumbers::class.java),
        emptySet(), "phoneNumbers"
    )
    /**
     * This is a primitive boolean adapter, so a JSON null for hasRealNumber makes parsing fail
     * instead of falling back to false.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "hasRealNumber")
    /**
     * Volatile so a constructor found on one thread is visible to others; a race only means the
     * lookup runs twice.
     */
    @Volatile
    private var constructorCache: Constructor<ContactModel>? = null

    override fun fromJson(reader: JsonReader): ContactModel {
        var firstName: String? = null
        var lastName: String? = null
        var phoneNumbers: List<PhoneNumbers>? = null
        var profileId: String? = null
        var nickName: String? = null
        var hasRealNumber: Boolean = false

        // All bits start set, and each field read clears its own bit: bit 0 is firstName and bit 5
        // is hasRealNumber. Bits left set tell the defaults constructor which parameters to
        // default.
        var mask: Int = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped with their values, so extra fields do not fail
                    // parsing.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    firstName = stringAdapter.fromJson(reader)
                    // The bit is cleared even when the value read is null, so an explicit null
                    // counts as present and stays null.
                    mask = mask and 0x1.inv()
                }

                1 -> {
                    lastName = stringAdapter.fromJson(reader)
                    mask = mask and 0x2.inv()
                }

                2 -> {
                    phoneNumbers = phoneNumbersAdapter.fromJson(reader)
                    mask = mask and 0x4.inv()
                }

                3 -> {
                    profileId = stringAdapter.fromJson(reader)
                    mask = mask and 0x8.inv()
                }

                4 -> {
                    nickName = stringAdapter.fromJson(reader)
                    mask = mask and 0x10.inv()
                }

                5 -> {
                    hasRealNumber = booleanAdapter.fromJson(reader)
                        ?: throw unexpectedNull(
                            "hasRealNumber",
                            "hasRealNumber",
                            reader
                        )
                    mask = mask and 0x20.inv()
                }
            }
        }
        reader.endObject()

        // Only the low six bits vary; 0xFFFFFFC0 is -1 with all six cleared, meaning every key was
        // seen. Example: JSON with only firstName and phoneNumbers leaves 0xFFFFFFFA and takes the
        // reflective path.
        return if (mask == 0xFFFFFFC0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            ContactModel(
                firstName = firstName,
                lastName = lastName,
                phoneNumbers = phoneNumbers,
                profileId = profileId,
                nickName = nickName,
                hasRealNumber = hasRealNumber
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor =
                constructorCache
                    ?: ContactModel::class.java.getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        List::class.java,
                        String::class.java,
                        String::class.java,
                        Boolean::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        DefaultConstructorMarker::class.java
                    ).also { constructorCache = it }

            // The trailing null fills the marker parameter; locals that were never read still hold
            // their initial values, but the mask makes the constructor use the declared defaults
            // instead.
            localConstructor.newInstance(
                firstName,
                lastName,
                phoneNumbers,
                profileId,
                nickName,
                hasRealNumber,
                mask,
                null
            )
        }
    }

    /**
     * A null value throws instead of writing JSON null; callers must wrap the adapter with
     * nullSafe() to allow it.
     */
    override fun toJson(writer: JsonWriter, value: ContactModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("firstName")
        stringAdapter.toJson(writer, value.firstName)
        writer.name("lastName")
        stringAdapter.toJson(writer, value.lastName)
        writer.name("phoneNumbers")
        phoneNumbersAdapter.toJson(writer, value.phoneNumbers)
        writer.name("profileId")
        stringAdapter.toJson(writer, value.profileId)
        writer.name("nickName")
        stringAdapter.toJson(writer, value.nickName)
        writer.name("hasRealNumber")
        booleanAdapter.toJson(writer, value.hasRealNumber)
        writer.endObject()
    }

    /**
     * 34 is only the builder's initial capacity; the text names the adapter when it is printed.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(")
        append("ContactModel")
        append(')')
    }
}
