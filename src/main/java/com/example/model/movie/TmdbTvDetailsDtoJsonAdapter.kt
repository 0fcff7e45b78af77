/*
 * Converts TMDB TV details JSON to TmdbTvDetailsDto and back using Moshi's streaming reader and
 * writer. fromJson passes each recognised key to a shared delegate adapter and clears one bit per
 * key in a mask. When all five keys arrived, it calls the constructor directly. Otherwise it
 * finds, caches and calls the Kotlin default-arguments constructor, and the mask tells that
 * constructor which properties to default. toJson writes the same five keys in a fixed order.
 */
package com.example.model.movie

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Delegate adapters are resolved from the Moshi instance once, in the field initialisers, and
 * reused on every call.
 */
internal class TmdbTvDetailsDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TmdbTvDetailsDto>() {
    /**
     * selectName returns the index of a name here and -1 for any other key, so this order must
     * match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name",
            "number_of_seasons", "number_of_episodes", "seasons")

    /**
     * A single Int adapter serves id, number_of_seasons and number_of_episodes.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "name")

    private val listOfTmdbSeasonSummaryDtoAdapter: JsonAdapter<List<TmdbSeasonSummaryDto>>
            = moshi.adapter(Types.newParameterizedType(List::class.java,
            TmdbSeasonSummaryDto::class.java), emptySet(), "seasons")

    /**
     * Set on the first fromJson call that needs the defaults constructor; if two threads race,
     * both look it up and store the same constructor.
     */
    @Volatile private var constructorRef: Constructor<TmdbTvDetailsDto>? = null

    /**
     * Capacity 38 is the exact length of the result: a 21-character prefix, the 16-character type
     * name and the closing parenthesis.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("TmdbTvDetailsDto").append(')')
    }

    override fun fromJson(reader: JsonReader): TmdbTvDetailsDto {
        // These starting values are placeholders that reach the defaults constructor only for
        // properties whose mask bit is still set.
        var id: Int? = 0
        var name: String? = null
        var numberOfSeasons: Int? = 0
        var numberOfEpisodes: Int? = 0
        var seasons: List<TmdbSeasonSummaryDto>? = null
        // Bit i stays set until the key at options index i is read; -1 has every bit set.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key is read again, so the later value wins and its bit stays cleared.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = intAdapter.fromJson(reader)
                    // An explicit JSON null throws a JsonDataException naming the property and the
                    // JSON key, while an absent key falls back to the default.
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                    mask = mask and -2
                }
                1 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                    mask = mask and -3
                }
                2 -> {
                    numberOfSeasons = intAdapter.fromJson(reader)
                    if (numberOfSeasons == null) {
                        throw Util.unexpectedNull("numberOfSeasons", "number_of_seasons",
                                reader)
                    }
                    mask = mask and -5
                }
                3 -> {
                    numberOfEpisodes = intAdapter.fromJson(reader)
                    if (numberOfEpisodes == null) {
                        throw Util.unexpectedNull("numberOfEpisodes",
                                "number_of_episodes", reader)
                    }
                    mask = mask and -9
                }
                4 -> {
                    seasons = listOfTmdbSeasonSummaryDtoAdapter.fromJson(reader)
                    if (seasons == null) {
                        throw Util.unexpectedNull("seasons", "seasons", reader)
                    }
                    mask = mask and -17
                }
            }
        }
        reader.endObject()
        // -32 is -1 with the low five bits cleared. Example: a body missing only "seasons" gives
        // -1 & -2 & -3 & -5 & -9 = -16, so the reflective path runs with bit 16 set.
        if (mask == -32.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return TmdbTvDetailsDto(
                id = id!!,
                name = name!!,
                numberOfSeasons = numberOfSeasons!!,
                numberOfEpisodes = numberOfEpisodes!!,
                seasons = seasons!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<TmdbTvDetailsDto> =
                this.constructorRef ?:
                TmdbTvDetailsDto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                List::class.java, Int::class.javaPrimitiveType , Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // The arguments are the five values, then the mask, then null for the marker; each set
            // bit makes the constructor ignore that placeholder and use the default.
            return localConstructor.newInstance(
                id,
                name,
                numberOfSeasons,
                numberOfEpisodes,
                seasons,
                mask,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    /**
     * A null value throws instead of writing JSON null; wrapping the adapter with nullSafe()
     * handles null before this runs.
     */
    override fun toJson(writer: JsonWriter, value: TmdbTvDetailsDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("number_of_seasons")
        intAdapter.toJson(writer, value.numberOfSeasons)
        writer.name("number_of_episodes")
        intAdapter.toJson(writer, value.numberOfEpisodes)
        writer.name("seasons")
        listOfTmdbSeasonSummaryDtoAdapter.toJson(writer, value.seasons)
        writer.endObject()
    }
}
