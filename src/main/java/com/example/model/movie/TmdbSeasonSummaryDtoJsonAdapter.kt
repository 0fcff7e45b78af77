/*
 * Converts TmdbSeasonSummaryDto to and from JSON keyed by TMDB's snake_case names, using the same
 * mask scheme. Each key read clears its bit, and a full set of keys calls the constructor
 * directly. Any gap goes through the cached synthetic constructor, so the data class defaults (0,
 * an empty name, a null poster) fill in.
 */
package com.example.model.movie

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

// ── Generated adapter for TmdbSeasonSummaryDto ────────────────────────────────
class TmdbSeasonSummaryDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TmdbSeasonSummaryDto>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "name", "season_number", "episode_count", "poster_path",
    )
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")
    /**
     * Only poster_path uses the nullable adapter, so it alone accepts a JSON null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "posterPath")

    override fun toString(): String = "GeneratedJsonAdapter(TmdbSeasonSummaryDto)"

    @Volatile
    private var constructorRef: Constructor<TmdbSeasonSummaryDto>? = null

    override fun fromJson(reader: JsonReader): TmdbSeasonSummaryDto {
        var id: Int = 0
        var name: String? = null
        var seasonNumber: Int = 0
        var episodeCount: Int = 0
        var posterPath: String? = null
        var mask: Int = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> { id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader); mask = mask and 1.inv() }
                1 -> { name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader); mask = mask and 2.inv() }
                // The first name given to unexpectedNull is the Kotlin property and the second the
                // JSON key, so errors show both seasonNumber and season_number.
                2 -> { seasonNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("seasonNumber", "season_number", reader); mask = mask and 4.inv() }
                3 -> { episodeCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("episodeCount", "episode_count", reader); mask = mask and 8.inv() }
                // A null poster_path still clears bit 4, so an explicit null is kept as read
                // rather than defaulted.
                4 -> { posterPath = nullableStringAdapter.fromJson(reader); mask = mask and 16.inv() }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // -1 with bits 0 to 4 cleared is -32; any other value means a key was missing.
        if (mask == -32) {
            return TmdbSeasonSummaryDto(id, name!!, seasonNumber, episodeCount, posterPath)
        }
        // Parameter types follow the five properties in order, then the Int mask and the marker. A
        // concurrent first call may look it up twice, with the same result.
        val ctor = constructorRef ?: TmdbSeasonSummaryDto::class.java.getDeclaredConstructor(
            Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType, String::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { constructorRef = it }
        // For example, {"id":1,"name":"Season 1","season_number":1} gives mask -8 with bits 3 and
        // 4 set, so episodeCount becomes 0 and posterPath null.
        return ctor.newInstance(id, name, seasonNumber, episodeCount, posterPath, mask, null)
    }

    override fun toJson(writer: JsonWriter, value_: TmdbSeasonSummaryDto?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id"); intAdapter.toJson(writer, value_.id)
        writer.name("name"); stringAdapter.toJson(writer, value_.name)
        writer.name("season_number"); intAdapter.toJson(writer, value_.seasonNumber)
        writer.name("episode_count"); intAdapter.toJson(writer, value_.episodeCount)
        writer.name("poster_path"); nullableStringAdapter.toJson(writer, value_.posterPath)
        writer.endObject()
    }
}
