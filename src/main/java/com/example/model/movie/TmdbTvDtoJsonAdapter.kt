/*
 * Maps TMDB TV entries between JSON and TmdbTvDto with Moshi's streaming API. fromJson matches up
 * to eleven keys, decodes each with a delegate adapter shared by properties of the same type, and
 * clears one mask bit for each key it reads. If every key is present, it calls the primary
 * constructor. Any gap goes through the cached Kotlin defaults constructor, so the defaults
 * declared in TmdbTvDto (0, "", 0.0, null, emptyList()) fill the missing properties. toJson emits
 * all eleven keys in a fixed order.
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
 * Delegate adapters are resolved in the field initialisers, so lookups happen once per adapter
 * instance and not per call.
 */
internal class TmdbTvDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TmdbTvDto>() {
    /**
     * Positions 0 to 10 here are also the when-branch numbers and the mask bit numbers in
     * fromJson, so adding a key means keeping all three in step.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name",
            "original_name", "overview", "poster_path", "backdrop_path", "first_air_date",
            "vote_average", "vote_count", "popularity", "genre_ids")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "name")

    /**
     * Kept separate from stringAdapter so that JSON null for poster_path and backdrop_path decodes
     * to null instead of failing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "posterPath")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
            emptySet(), "voteAverage")

    /**
     * The element type is boxed Integer because list elements cannot be primitives.
     */
    private val listOfIntAdapter: JsonAdapter<List<Int>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
            emptySet(), "genreIds")

    /**
     * Caches the defaults constructor so the reflective lookup normally happens once; at worst, a
     * concurrent first call repeats it.
     */
    @Volatile private var constructorRef: Constructor<TmdbTvDto>? = null

    /**
     * Capacity 31 is the exact length: a 21-character prefix, the 9-character type name and the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("TmdbTvDto").append(')')
    }

    /**
     * A key that repeats is decoded again, so the last value wins and its bit simply stays
     * cleared.
     */
    override fun fromJson(reader: JsonReader): TmdbTvDto {
        // The starting values are placeholders; for an absent key, the set mask bit makes the
        // defaults constructor ignore them.
        var id: Int? = 0
        var name: String? = null
        var originalName: String? = null
        var overview: String? = null
        var posterPath: String? = null
        var backdropPath: String? = null
        var firstAirDate: String? = null
        var voteAverage: Double? = 0.0
        var voteCount: Int? = 0
        var popularity: Double? = 0.0
        var genreIds: List<Int>? = null
        // Bit i (value 2^i) belongs to options index i, and each branch clears it with its
        // complement; for example, first_air_date at index 6 clears 64 via and -65.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys outside the table are skipped together with their whole value, nested
                    // objects and arrays included.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = intAdapter.fromJson(reader)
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
                    originalName = stringAdapter.fromJson(reader)
                    if (originalName == null) {
                        throw Util.unexpectedNull("originalName", "original_name", reader)
                    }
                    mask = mask and -5
                }
                3 -> {
                    overview = stringAdapter.fromJson(reader)
                    if (overview == null) {
                        throw Util.unexpectedNull("overview", "overview", reader)
                    }
                    mask = mask and -9
                }
                4 -> {
                    // There is no null check here: a JSON null is stored and the bit is still
                    // cleared, so an explicit null stays null instead of taking the default.
                    posterPath = nullableStringAdapter.fromJson(reader)
                    mask = mask and -17
                }
                5 -> {
                    backdropPath = nullableStringAdapter.fromJson(reader)
                    mask = mask and -33
                }
                6 -> {
                    firstAirDate = stringAdapter.fromJson(reader)
                    if (firstAirDate == null) {
                        throw Util.unexpectedNull("firstAirDate", "first_air_date", reader)
                    }
                    mask = mask and -65
                }
                7 -> {
                    voteAverage = doubleAdapter.fromJson(reader)
                    if (voteAverage == null) {
                        throw Util.unexpectedNull("voteAverage", "vote_average", reader)
                    }
                    mask = mask and -129
                }
                8 -> {
                    voteCount = intAdapter.fromJson(reader)
                    if (voteCount == null) {
                        throw Util.unexpectedNull("voteCount", "vote_count", reader)
                    }
                    mask = mask and -257
                }
                9 -> {
                    popularity = doubleAdapter.fromJson(reader)
                    if (popularity == null) {
                        throw Util.unexpectedNull("popularity", "popularity", reader)
                    }
                    mask = mask and -513
                }
                10 -> {
                    genreIds = listOfIntAdapter.fromJson(reader)
                    if (genreIds == null) {
                        throw Util.unexpectedNull("genreIds", "genre_ids", reader)
                    }
                    mask = mask and -1025
                }
            }
        }
        reader.endObject()
        // -2048 is -1 with the low eleven bits cleared, meaning every key was present. Example:
        // {"id":1,"name":"x"} leaves -1 & -2 & -3 = -4, so the else branch runs and originalName
        // becomes "", voteAverage 0.0 and genreIds emptyList().
        if (mask == -2048.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return TmdbTvDto(
                id = id!!,
                name = name!!,
                originalName = originalName!!,
                overview = overview!!,
                posterPath = posterPath,
                backdropPath = backdropPath,
                firstAirDate = firstAirDate!!,
                voteAverage = voteAverage!!,
                voteCount = voteCount!!,
                popularity = popularity!!,
                genreIds = genreIds!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<TmdbTvDto> = this.constructorRef ?:
                TmdbTvDto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, Double::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Double::class.javaPrimitiveType, List::class.java,
                Int::class.javaPrimitiveType , Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // The argument order follows the parameter list in the lookup above: eleven values,
            // then the mask, then null for the marker.
            return localConstructor.newInstance(
                id,
                name,
                originalName,
                overview,
                posterPath,
                backdropPath,
                firstAirDate,
                voteAverage,
                voteCount,
                popularity,
                genreIds,
                mask,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    /**
     * A null value throws instead of writing JSON null; wrap the adapter with nullSafe() to allow
     * it.
     */
    override fun toJson(writer: JsonWriter, value: TmdbTvDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("original_name")
        stringAdapter.toJson(writer, value.originalName)
        writer.name("overview")
        stringAdapter.toJson(writer, value.overview)
        writer.name("poster_path")
        // A null path is written through nullableStringAdapter as JSON null, whereas the non-null
        // string properties always hold a value here.
        nullableStringAdapter.toJson(writer, value.posterPath)
        writer.name("backdrop_path")
        nullableStringAdapter.toJson(writer, value.backdropPath)
        writer.name("first_air_date")
        stringAdapter.toJson(writer, value.firstAirDate)
        writer.name("vote_average")
        doubleAdapter.toJson(writer, value.voteAverage)
        writer.name("vote_count")
        intAdapter.toJson(writer, value.voteCount)
        writer.name("popularity")
        doubleAdapter.toJson(writer, value.popularity)
        writer.name("genre_ids")
        listOfIntAdapter.toJson(writer, value.genreIds)
        writer.endObject()
    }
}
