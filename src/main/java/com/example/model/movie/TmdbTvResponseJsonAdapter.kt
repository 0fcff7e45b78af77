/*
 * Turns a TMDB paged TV list reply into TmdbTvResponse and back, reading snake_case names into the
 * data class's fields. Each name present clears one bit of a mask. If all four are present, the
 * object is built directly; if any is absent, the values and the mask go to the defaults
 * constructor.
 */
package com.example.model.movie

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TmdbTvResponseJsonAdapter(moshi: Moshi) : JsonAdapter<TmdbTvResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("page", "results", "total_pages", "total_results")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "page")
    /**
     * The element adapter for TmdbTvDto, resolved through the Moshi instance given at
     * construction.
     */
    private val listOfTmdbTvDtoAdapter: JsonAdapter<List<TmdbTvDto>> = moshi.adapter<List<TmdbTvDto>>(Types.newParameterizedType(List::class.java, TmdbTvDto::class.java), emptySet(), "results")

    @Volatile
    private var constructorRef: Constructor<TmdbTvResponse>? = null

    override fun fromJson(reader: JsonReader): TmdbTvResponse {
        reader.beginObject()
        // The ints start at 0 only as placeholders; whether a field counts as read comes from the
        // mask, not from these values.
        var page: Int? = 0
        var results: List<TmdbTvDto>? = null
        var totalPages: Int? = 0
        var totalResults: Int? = 0
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                // A name present with a null value throws unexpectedNull, unlike an absent name,
                // which falls back to the default.
                0 -> { page = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("page", "page", reader); mask = mask and 1.inv() }
                1 -> { results = listOfTmdbTvDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("results", "results", reader); mask = mask and 2.inv() }
                2 -> { totalPages = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalPages", "total_pages", reader); mask = mask and 4.inv() }
                3 -> { totalResults = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalResults", "total_results", reader); mask = mask and 8.inv() }
            }
        }
        reader.endObject()
        // 0.inv() - 15 is -16, with the low four bits clear, so every name was present. Example:
        // {"page":2,"results":[]} leaves the mask at -4 with bits 2 and 3 set, so totalPages and
        // totalResults take the class defaults.
        if (mask == (0.inv() - 15)) {
            return TmdbTvResponse(page!!, results!!, totalPages!!, totalResults!!)
        }
        val ctor = constructorRef ?: run {
            // The parameter types must match the synthetic constructor exactly: the four fields,
            // then an Int mask and the marker.
            val c = TmdbTvResponse::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType, List::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            constructorRef = c; c
        }
        // results may be null here; its set bit makes the constructor use the empty-list default
        // instead.
        return ctor.newInstance(page, results, totalPages, totalResults, mask, null)
    }

    override fun toJson(writer: JsonWriter, value_: TmdbTvResponse?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        // Names are written in the same snake_case form fromJson reads, so a written reply reads
        // back the same.
        writer.name("page"); intAdapter.toJson(writer, value_.page)
        writer.name("results"); listOfTmdbTvDtoAdapter.toJson(writer, value_.results)
        writer.name("total_pages"); intAdapter.toJson(writer, value_.totalPages)
        writer.name("total_results"); intAdapter.toJson(writer, value_.totalResults)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(${"TmdbTvResponse"})"
}
