/*
 * Reads and writes MovieLink as a JSON object keyed by its Kotlin property names. fromJson walks
 * the object once, matching each name against options by index, storing the value in a local and
 * clearing that parameter's bit in a mask; unknown names are skipped. Once the object closes, a
 * mask showing every defaulted field present builds MovieLink directly. Otherwise a cached
 * reflective constructor receives the mask, so absent fields take the class defaults. toJson
 * writes all nine names in a fixed order through the same per-type adapters.
 */
package com.example.model.movie

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * @suppress
 */
class MovieLinkJsonAdapter(moshi: Moshi) : JsonAdapter<MovieLink>() {
  /**
   * The index order here is what the when branches in fromJson match on, so adding or moving a
   * name shifts every branch after it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "tmdbId", "source",
      "quality", "url", "fileSizeMb", "isDirect", "createdAt", "expiresAt")

  /**
   * One nullable adapter serves id, createdAt and expiresAt, and a JSON null there is kept as
   * null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "tmdbId")

  /**
   * A non-null String adapter shared by source, quality and url; a null it returns is turned into
   * unexpectedNull by the caller.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "source")

  /**
   * The boxed Double type is what lets a null file size through.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "fileSizeMb")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "isDirect")

  /**
   * Looked up on the first read that lacks a defaulted field, then reused; two racing threads may
   * both look it up, and either result works.
   */
  @Volatile
  private var constructorRef: Constructor<MovieLink>? = null

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("MovieLink").append(')')
  }

  /**
   * A missing tmdbId or url, or a null for a non-null field, ends in an exception rather than a
   * partial MovieLink.
   */
  override fun fromJson(reader: JsonReader): MovieLink {
    var id: String? = null
    var tmdbId: Int? = null
    var source: String? = null
    var quality: String? = null
    var url: String? = null
    var fileSizeMb: Double? = null
    // This starts as false rather than null because the synthetic constructor takes a primitive
    // boolean, and reflection cannot pass null to it. The mask still selects the class default
    // when isDirect is absent.
    var isDirect: Boolean? = false
    var createdAt: String? = null
    var expiresAt: String? = null
    // One bit per constructor parameter; a cleared bit means the value was read from JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = nullableStringAdapter.fromJson(reader)
          // Clearing bit 0 records that id was given, even as null, so its default is not used.
          mask0 = mask0 and (1 shl 0).inv()
        }
        // tmdbId and url have no default, so they clear no bit. If either is absent, it fails
        // later with missingProperty.
        1 -> tmdbId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tmdbId",
            "tmdbId", reader)
        2 -> {
          source = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("source",
              "source", reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          quality = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("quality",
              "quality", reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        // Like tmdbId, url keeps its bit set, so an absent url is caught only after the loop.
        4 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url",
            reader)
        5 -> {
          fileSizeMb = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 5).inv()
        }
        6 -> {
          isDirect = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isDirect",
              "isDirect", reader)
          mask0 = mask0 and (1 shl 6).inv()
        }
        7 -> {
          createdAt = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 7).inv()
        }
        8 -> {
          expiresAt = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 8).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its value must be skipped so the reader lands on the next name.
          reader.skipValue()
        }
      }
    }
    // endObject comes after the loop and before the missingProperty checks, which report the
    // reader's path.
    reader.endObject()
    // Example: 0xfffffe12 has only bits 1 and 4 (tmdbId, url) and bits 9 upward set, so it is met
    // when all seven defaulted fields were read. If isDirect is absent, bit 6 stays set, the mask
    // is 0xfffffe52, and the else branch runs.
    if (mask0 == 0xfffffe12.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return MovieLink(
          id = id,
          tmdbId = tmdbId ?: throw Util.missingProperty("tmdbId", "tmdbId", reader),
          source = source as String,
          quality = quality as String,
          url = url ?: throw Util.missingProperty("url", "url", reader),
          fileSizeMb = fileSizeMb,
          isDirect = isDirect as Boolean,
          createdAt = createdAt,
          expiresAt = expiresAt,
      )
    } else {
      // Use the synthetic defaults constructor for the parameters left out
      val localConstructor: Constructor<MovieLink> = this.constructorRef
          ?: MovieLink::class.java.getDeclaredConstructor(String::class.java,
              Int::class.javaPrimitiveType, String::class.java, String::class.java,
              String::class.java, Double::class.javaObjectType, Boolean::class.javaPrimitiveType,
              String::class.java, String::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // An absent source or quality arrives here as null, and the default chosen by its set bit
      // replaces it.
      return localConstructor.newInstance(
          id,
          tmdbId ?: throw Util.missingProperty("tmdbId", "tmdbId", reader),
          source,
          quality,
          url ?: throw Util.missingProperty("url", "url", reader),
          fileSizeMb,
          isDirect,
          createdAt,
          expiresAt,
          mask0,
          null,
      )
    }
  }

  /**
   * Writes every field in options order; the nullable ones go through adapters that write null,
   * and whether a null name appears depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: MovieLink?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("tmdbId")
    intAdapter.toJson(writer, value_.tmdbId)
    writer.name("source")
    stringAdapter.toJson(writer, value_.source)
    writer.name("quality")
    stringAdapter.toJson(writer, value_.quality)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.name("fileSizeMb")
    nullableDoubleAdapter.toJson(writer, value_.fileSizeMb)
    writer.name("isDirect")
    booleanAdapter.toJson(writer, value_.isDirect)
    writer.name("createdAt")
    nullableStringAdapter.toJson(writer, value_.createdAt)
    writer.name("expiresAt")
    nullableStringAdapter.toJson(writer, value_.expiresAt)
    writer.endObject()
  }
}
