/*
 * Converts TmdbEpisodeDto to and from JSON with Moshi, using nine snake_case keys. fromJson reads
 * each known key into a local, skips unknown keys, and records which keys appeared in a bit mask.
 * If all nine appeared, it calls the primary constructor. Otherwise it calls the Kotlin
 * default-arguments constructor through reflection and caches that constructor in constructorRef.
 * toJson writes all nine keys in a fixed order, passing each value to a per-type adapter that
 * Moshi supplies when the adapter is built.
 */
package com.example.model.movie

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

// ── Generated adapter for TmdbEpisodeDto ──────────────────────────────────────
class TmdbEpisodeDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TmdbEpisodeDto>() {

    /**
     * selectName returns an index into this list, and the when branches in fromJson match on that
     * index, so changing the order here misroutes values.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "episode_number", "season_number", "name", "overview",
        "still_path", "runtime", "vote_average", "air_date",
    )
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "stillPath")
    /**
     * Uses the boxed Integer type so that a JSON null can decode to a null runtime instead of
     * failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "runtime")
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(), "voteAverage")

    override fun toString(): String = "GeneratedJsonAdapter(TmdbEpisodeDto)"

    @Volatile
    private var constructorRef: Constructor<TmdbEpisodeDto>? = null

    override fun fromJson(reader: JsonReader): TmdbEpisodeDto {
        // These zero and null starting values reach the constructor only for keys whose mask bit
        // is still set, where the default-arguments constructor ignores them.
        var id: Int = 0
        var episodeNumber: Int = 0
        var seasonNumber: Int = 0
        var name: String? = null
        var overview: String? = null
        var stillPath: String? = null
        var runtime: Int? = null
        var voteAverage: Double = 0.0
        var airDate: String? = null
        // One bit per field; a bit is cleared once that field has been read
        var mask: Int = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Non-null properties reject an explicit JSON null with unexpectedNull, which
                // names both the Kotlin property and the JSON key.
                0 -> { id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader); mask = mask and 1.inv() }
                1 -> { episodeNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("episodeNumber", "episode_number", reader); mask = mask and 2.inv() }
                2 -> { seasonNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("seasonNumber", "season_number", reader); mask = mask and 4.inv() }
                3 -> { name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader); mask = mask and 8.inv() }
                4 -> { overview = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("overview", "overview", reader); mask = mask and 16.inv() }
                // An explicit null is accepted here and still clears the bit, so a JSON null
                // replaces the property default.
                5 -> { stillPath = nullableStringAdapter.fromJson(reader); mask = mask and 32.inv() }
                6 -> { runtime = nullableIntAdapter.fromJson(reader); mask = mask and 64.inv() }
                7 -> { voteAverage = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("voteAverage", "vote_average", reader); mask = mask and 128.inv() }
                8 -> { airDate = nullableStringAdapter.fromJson(reader); mask = mask and 256.inv() }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // All 9 fields were present: call the primary constructor directly
        return if (mask == -512) {
            // -1 with its low nine bits cleared is -512. If only "runtime" is missing, bit 64
            // stays set, mask is -448, and the else branch runs.
            TmdbEpisodeDto(
                id = id,
                episodeNumber = episodeNumber,
                seasonNumber = seasonNumber,
                name = name as String,
                overview = overview as String,
                stillPath = stillPath,
                runtime = runtime,
                voteAverage = voteAverage,
                airDate = airDate,
            )
        } else {
            // The parameters are the nine field types in declaration order, then the Int mask,
            // then the marker. Each set bit makes the constructor use that parameter's default
            // value.
            val ctor = constructorRef ?: (TmdbEpisodeDto::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaObjectType,
                Double::class.javaPrimitiveType,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it })
            // A missing name or overview is passed as null here, and the constructor replaces it
            // because its mask bit is set. The trailing null fills the marker parameter.
            ctor.newInstance(id, episodeNumber, seasonNumber, name, overview, stillPath, runtime, voteAverage, airDate, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: TmdbEpisodeDto?) {
        // A null top-level value is rejected, as the message says, and must be wrapped with
        // nullSafe().
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id"); intAdapter.toJson(writer, value_.id)
        writer.name("episode_number"); intAdapter.toJson(writer, value_.episodeNumber)
        writer.name("season_number"); intAdapter.toJson(writer, value_.seasonNumber)
        writer.name("name"); stringAdapter.toJson(writer, value_.name)
        writer.name("overview"); stringAdapter.toJson(writer, value_.overview)
        writer.name("still_path"); nullableStringAdapter.toJson(writer, value_.stillPath)
        writer.name("runtime"); nullableIntAdapter.toJson(writer, value_.runtime)
        writer.name("vote_average"); doubleAdapter.toJson(writer, value_.voteAverage)
        writer.name("air_date"); nullableStringAdapter.toJson(writer, value_.airDate)
        writer.endObject()
    }
}
