/*
 * Converts TMDB movie JSON objects to and from TmdbMovieDto with Moshi. fromJson reads keys in any
 * order into local variables and clears bit 1 shl index in a mask for each key it sees. It builds
 * the DTO through the primary constructor when all thirteen keys arrived, and otherwise through
 * Kotlin's default-argument constructor, which it finds by reflection once and caches. toJson
 * writes all thirteen keys back in table order with the same per-type adapters.
 */
package com.example.model.movie

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TmdbMovieDtoJsonAdapter(moshi: Moshi) : JsonAdapter<TmdbMovieDto>() {
    /**
     * Each name's position here is the index selectName returns, the branch taken in fromJson and
     * the bit cleared in the mask, so reordering or inserting a name means renumbering all three
     * together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "title", "original_title", "overview", "poster_path",
        "backdrop_path", "release_date", "vote_average", "vote_count", "popularity", "genre_ids",
        "adult", "original_language"
    )
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "title")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "posterPath")
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter<Double>(Double::class.java, emptySet(), "voteAverage")
    private val listOfIntAdapter: JsonAdapter<List<Int>> = moshi.adapter<List<Int>>(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "genreIds")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "adult")

    /**
     * Volatile so that a constructor looked up by one thread is visible to others; two threads
     * racing here may both look it up, which only repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<TmdbMovieDto>? = null

    override fun fromJson(reader: JsonReader): TmdbMovieDto {
        reader.beginObject()
        // Primitive-typed fields start with non-null placeholders because the reflective
        // constructor unboxes them and would fail on null; a set mask bit makes that constructor
        // ignore the placeholder.
        var id: Int? = 0
        var title: String? = null
        var originalTitle: String? = null
        var overview: String? = null
        var posterPath: String? = null
        var backdropPath: String? = null
        var releaseDate: String? = null
        var voteAverage: Double? = 0.0
        var voteCount: Int? = 0
        var popularity: Double? = 0.0
        var genreIds: List<Int>? = null
        var adult: Boolean? = false
        var originalLanguage: String? = null
        // Starts with every bit set; any set bit among the low thirteen marks a key that never
        // appeared.
        var mask = -1
        while (reader.hasNext()) {
            // Unknown keys (index -1) are skipped along with their values; a repeated key
            // overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                0 -> { id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader); mask = mask and 1.inv() }
                1 -> { title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader); mask = mask and 2.inv() }
                2 -> { originalTitle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("originalTitle", "original_title", reader); mask = mask and 4.inv() }
                3 -> { overview = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("overview", "overview", reader); mask = mask and 8.inv() }
                // Only the two image paths accept JSON null; null in any other field throws via
                // Util.unexpectedNull. An explicit null still counts as present and clears bit 16,
                // so the constructor gets null rather than the declared default.
                4 -> { posterPath = nullableStringAdapter.fromJson(reader); mask = mask and 16.inv() }
                5 -> { backdropPath = nullableStringAdapter.fromJson(reader); mask = mask and 32.inv() }
                6 -> { releaseDate = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("releaseDate", "release_date", reader); mask = mask and 64.inv() }
                7 -> { voteAverage = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("voteAverage", "vote_average", reader); mask = mask and 128.inv() }
                8 -> { voteCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("voteCount", "vote_count", reader); mask = mask and 256.inv() }
                9 -> { popularity = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("popularity", "popularity", reader); mask = mask and 512.inv() }
                10 -> { genreIds = listOfIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull("genreIds", "genre_ids", reader); mask = mask and 1024.inv() }
                11 -> { adult = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adult", "adult", reader); mask = mask and 2048.inv() }
                12 -> { originalLanguage = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("originalLanguage", "original_language", reader); mask = mask and 4096.inv() }
            }
        }
        reader.endObject()

        // 0.inv() - 8191 is -8192, with all bits set except the low thirteen, so this holds only
        // when every key was read; a missing adult key, for example, leaves bit 2048 set and falls
        // through to the reflective path.
        if (mask == (0.inv() - 8191)) {
            return TmdbMovieDto(id!!, title!!, originalTitle!!, overview!!, posterPath, backdropPath, releaseDate!!, voteAverage!!, voteCount!!, popularity!!, genreIds!!, adult!!, originalLanguage!!)
        }
        // Looks up the synthetic constructor that takes the thirteen fields, the mask Int and a
        // DefaultConstructorMarker.
        val ctor = constructorRef ?: run {
            val c = TmdbMovieDto::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, Double::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Double::class.javaPrimitiveType, List::class.java,
                Boolean::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            constructorRef = c; c
        }
        // Each set mask bit tells the constructor to use that parameter's declared default; the
        // trailing null fills the marker slot.
        return ctor.newInstance(id, title, originalTitle, overview, posterPath, backdropPath, releaseDate, voteAverage, voteCount, popularity, genreIds, adult, originalLanguage, mask, null)
    }

    /**
     * Writes every property, including null image paths; whether a null name and value pair is
     * actually emitted is left to the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: TmdbMovieDto?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id"); intAdapter.toJson(writer, value_.id)
        writer.name("title"); stringAdapter.toJson(writer, value_.title)
        writer.name("original_title"); stringAdapter.toJson(writer, value_.originalTitle)
        writer.name("overview"); stringAdapter.toJson(writer, value_.overview)
        writer.name("poster_path"); nullableStringAdapter.toJson(writer, value_.posterPath)
        writer.name("backdrop_path"); nullableStringAdapter.toJson(writer, value_.backdropPath)
        writer.name("release_date"); stringAdapter.toJson(writer, value_.releaseDate)
        writer.name("vote_average"); doubleAdapter.toJson(writer, value_.voteAverage)
        writer.name("vote_count"); intAdapter.toJson(writer, value_.voteCount)
        writer.name("popularity"); doubleAdapter.toJson(writer, value_.popularity)
        writer.name("genre_ids"); listOfIntAdapter.toJson(writer, value_.genreIds)
        writer.name("adult"); booleanAdapter.toJson(writer, value_.adult)
        writer.name("original_language"); stringAdapter.toJson(writer, value_.originalLanguage)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(${"TmdbMovieDto"})"
}
