/*
 * Reads and writes ScraperResponse as a JSON object with Moshi, handing each property to an
 * adapter for its type, which the Moshi instance supplies at construction. fromJson walks the
 * object's keys, keeps each recognised value in a local and clears one bit of a mask for each key
 * it reads. The mask then picks the constructor: the plain one when all three keys were read, or
 * otherwise Kotlin's default-argument constructor, which fills in the declared defaults for any
 * keys that were absent.
 */
package com.example.model.movie

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ScraperResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ScraperResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success", "links", "message")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "success")

  private val listOfMovieLinkAdapter: JsonAdapter<List<MovieLink>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, MovieLink::class.java), emptySet(),
      "links")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  @Volatile
  private var constructorRef: Constructor<ScraperResponse>? = null

  override fun fromJson(reader: JsonReader): ScraperResponse {
    var success: Boolean? = false
    var links: List<MovieLink>? = null
    var message: String? = null
    // Bits 0, 1 and 2 stand for success, links and message; a set bit means the key was not read.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
              "success", reader)
          mask = mask and 0x1.inv()
        }
        1 -> {
          links = listOfMovieLinkAdapter.fromJson(reader) ?: throw Util.unexpectedNull("links",
              "links", reader)
          mask = mask and 0x2.inv()
        }
        2 -> {
          // An explicit JSON null is accepted here and still clears bit 2.
          message = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x4.inv()
        }
        -1 -> {
          // Unknown keys and their values are skipped.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: if only "success" is present, mask is 0xfffffffe rather than 0xfffffff8, so the
    // defaults path gives empty links and a null message.
    if (mask == 0xfffffff8.toInt()) {
      return ScraperResponse(
        success = success as Boolean,
        links = links as List<MovieLink>,
        message = message,
      )
    }
    // The constructor is looked up once and cached in the volatile field; concurrent first calls
    // may each look it up.
    val localConstructor = constructorRef ?: ScraperResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType, List::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
    return localConstructor.newInstance(
        success,
        links,
        message,
        mask,
        null
    )
  }

  override fun toJson(writer: JsonWriter, `value`: ScraperResponse?) {
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All three keys are always written, including a null message.
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, `value`.success)
    writer.name("links")
    listOfMovieLinkAdapter.toJson(writer, `value`.links)
    writer.name("message")
    nullableStringAdapter.toJson(writer, `value`.message)
    writer.endObject()
  }

  @OptIn(ExperimentalStdlibApi::class)
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("ScraperResponse").append(')')
  }
}
