/*
 * Converts AppVersionDto to and from JSON with Moshi. fromJson matches each key against a prebuilt
 * name table and reads its value with a shared per-type adapter. It tracks in a bitmask whether
 * is_mandatory was present, then builds the object either through the primary constructor or
 * through a reflective defaults constructor cached in constructorRef. Missing or null required
 * fields throw. toJson writes all five fields in a fixed order.
 */
package com.example.data.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AppVersionDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppVersionDto>() {
    /**
     * The position of each name here is the index selectName returns and the when branches in
     * fromJson rely on it, so reordering these strings would route values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("version_name",
        "latest_version_code", "download_url", "release_notes", "is_mandatory")

    /**
     * One String adapter serves version_name, download_url and release_notes.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "version_name")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "latest_version_code")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "is_mandatory")

    /**
     * Volatile makes a constructor cached by one thread visible to others; if two threads race,
     * both look it up and either result is usable.
     */
    @Volatile
    private var constructorRef: Constructor<AppVersionDto>? = null

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("AppVersionDto").append(')')
    }

    override fun fromJson(reader: JsonReader): AppVersionDto {
        var version_name: String? = null
        var latest_version_code: Int? = null
        var download_url: String? = null
        var release_notes: String? = null
        // Starts at false rather than null so the reflective path always passes a non-null
        // Boolean, which the mask then tells the constructor to ignore.
        var is_mandatory: Boolean? = false
        // All bits set means every defaultable parameter still uses its default; a cleared bit
        // marks a parameter as supplied.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws unexpectedNull here, while an absent key throws
                // missingProperty after the loop; a repeated key keeps its last value.
                0 -> version_name = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("version_name", "version_name", reader)

                1 -> latest_version_code = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("latest_version_code", "latest_version_code", reader)

                2 -> download_url = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("download_url", "download_url", reader)

                3 -> release_notes = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("release_notes", "release_notes", reader)

                4 -> {
                    is_mandatory = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("is_mandatory", "is_mandatory", reader)
                    // Clears bit 4, the fifth constructor parameter, giving -17 once is_mandatory
                    // has been read.
                    mask0 = mask0 and 0xffffffef.toInt()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are skipped along with their values, so extra server fields do
                    // not fail parsing.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: all five keys present gives -17 and the direct call; without is_mandatory the
        // mask stays -1 and the defaults constructor applies false.
        if (mask0 == 0xffffffef.toInt()) {
            return AppVersionDto(
                version_name = version_name ?: throw Util.missingProperty("version_name",
                    "version_name", reader),
                latest_version_code = latest_version_code ?: throw
                        Util.missingProperty("latest_version_code", "latest_version_code", reader),
                download_url = download_url ?: throw Util.missingProperty("download_url",
                        "download_url", reader),
                release_notes = release_notes ?: throw Util.missingProperty("release_notes",
                        "release_notes", reader),
                is_mandatory = is_mandatory as Boolean
            )
        } else {
            // The lookup adds an Int mask and a marker parameter to the five fields and runs at
            // most once per adapter unless threads race.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<AppVersionDto> = this.constructorRef ?:
                    AppVersionDto::class.java.getDeclaredConstructor(String::class.java,
                    Int::class.javaPrimitiveType, String::class.java, String::class.java,
                    Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Passing mask -1 makes the constructor substitute the default for is_mandatory; the
            // trailing null fills the marker parameter.
            return localConstructor.newInstance(
                version_name ?: throw Util.missingProperty("version_name", "version_name", reader),
                latest_version_code ?: throw Util.missingProperty("latest_version_code",
                    "latest_version_code", reader),
                download_url ?: throw Util.missingProperty("download_url", "download_url", reader),
                release_notes ?: throw Util.missingProperty("release_notes", "release_notes",
                    reader),
                is_mandatory,
                mask0,
                null
            )
        }
    }

    /**
     * A null value cannot be written here; callers that need null must use the nullSafe wrapper.
     */
    override fun toJson(writer: JsonWriter, value: AppVersionDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("version_name")
        stringAdapter.toJson(writer, value.version_name)
        writer.name("latest_version_code")
        intAdapter.toJson(writer, value.latest_version_code)
        writer.name("download_url")
        stringAdapter.toJson(writer, value.download_url)
        writer.name("release_notes")
        stringAdapter.toJson(writer, value.release_notes)
        writer.name("is_mandatory")
        // is_mandatory is always written, even when false.
        booleanAdapter.toJson(writer, value.is_mandatory)
        writer.endObject()
    }
}
