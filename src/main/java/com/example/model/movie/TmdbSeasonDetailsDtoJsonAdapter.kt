/*
 * Reads and writes TmdbSeasonDetailsDto as a JSON object with keys id, season_number, name and
 * episodes, each through an adapter taken from the given Moshi. fromJson records in a bit mask
 * which keys were read. When all four were read it calls the constructor directly. Otherwise it
 * calls the class's synthetic defaults constructor by reflection, found once and cached, so absent
 * keys take the class defaults.
 */
package com.example.model.movie

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

// ── Generated adapter for TmdbSeasonDetailsDto ────────────────────────────────
class TmdbSeasonDetailsDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TmdbSeasonDetailsDto>() {

    /**
     * The key order sets the indices that selectName returns, which the when branches below match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "season_number", "name", "episodes",
    )
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")
    private val listOfTmdbEpisodeDtoAdapter: JsonAdapter<List<TmdbEpisodeDto>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, TmdbEpisodeDto::class.java), emptySet(), "episodes")

    override fun toString(): String = "GeneratedJsonAdapter(TmdbSeasonDetailsDto)"

    @Volatile
    private var constructorRef: Constructor<TmdbSeasonDetailsDto>? = null

    override fun fromJson(reader: JsonReader): TmdbSeasonDetailsDto {
        var id: Int = 0
        var seasonNumber: Int = 0
        var name: String? = null
        var episodes: List<TmdbEpisodeDto>? = null
        // Bit n stays set until key n is read; the zeros above are only placeholders for defaulted
        // fields.
        var mask: Int = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> { id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader); mask = mask and 1.inv() }
                1 -> { seasonNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("seasonNumber", "season_number", reader); mask = mask and 2.inv() }
                2 -> { name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader); mask = mask and 4.inv() }
                // An explicit JSON null throws here rather than falling back to a default.
                3 -> { episodes = listOfTmdbEpisodeDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("episodes", "episodes", reader); mask = mask and 8.inv() }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // -1 with bits 0 to 3 cleared is -16, so every key was present.
        if (mask == -16) {
            return TmdbSeasonDetailsDto(id, seasonNumber, name!!, episodes!!)
        }
        val ctor = constructorRef ?: TmdbSeasonDetailsDto::class.java.getDeclaredConstructor(
            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java, List::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { constructorRef = it }
        // Set bits pick the defaults. JSON without name leaves mask -1 with bits 0, 1 and 3
        // cleared, which is -12, so only bit 2 asks for the default name. The final null fills the
        // marker parameter.
        return ctor.newInstance(id, seasonNumber, name, episodes, mask, null)
    }

    override fun toJson(writer: JsonWriter, value_: TmdbSeasonDetailsDto?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id"); intAdapter.toJson(writer, value_.id)
        writer.name("season_number"); intAdapter.toJson(writer, value_.seasonNumber)
        writer.name("name"); stringAdapter.toJson(writer, value_.name)
        writer.name("episodes"); listOfTmdbEpisodeDtoAdapter.toJson(writer, value_.episodes)
        writer.endObject()
    }
}
