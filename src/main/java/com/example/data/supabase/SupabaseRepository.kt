/*
 * Reads and writes movie links through a Retrofit service whose single OkHttp client prefers IPv4
 * addresses, logs at BASIC level and times out after 15 seconds. It maps SupabaseMovieLinkDto to
 * MovieLink in both methods. Each method returns a Result, and any exception thrown during the
 * call becomes a failure.
 */
package com.example.data.supabase

import com.example.BuildConfig
import com.example.model.movie.MovieLink
import java.net.Inet4Address
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class SupabaseRepository {
    /**
     * Reorders the addresses that OkHttp is given for a host. An unresolvable host still fails in
     * Dns.SYSTEM.lookup.
     */
    private val safeDns = object : Dns {
        override fun lookup(hostname: String): List<InetAddress> {
            val addresses = Dns.SYSTEM.lookup(hostname)
            // IPv4 addresses first, then the rest in their original order
            return addresses.sortedBy { if (it is Inet4Address) 0 else 1 }
        }
    }

    /**
     * BASIC logs only request and response lines, without headers or bodies.
     */
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BASIC
    }

    private val okHttpClient = OkHttpClient.Builder()
        .dns(safeDns)
        .addInterceptor(loggingInterceptor)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .build()

    private val retrofit = Retrofit.Builder()
        .baseUrl(BuildConfig.SUPABASE_BASE_URL)
        .client(okHttpClient)
        .addConverterFactory(MoshiConverterFactory.create())
        .build()

    private val supabaseApiService = retrofit.create(SupabaseApiService::class.java)

    suspend fun getMovieLinks(tmdbId: Int): Result<List<MovieLink>> {
        return try {
            // The filter value is the id prefixed with eq., so 550 is sent as eq.550.
            val response = supabaseApiService.getMovieLinks(tmdbId = "eq.$tmdbId")
            // The null check comes before the !! on the next line, so it cannot throw there.
            if (response.isSuccessful && response.body() != null) {
                val links = response.body()!!.map { dto ->
                    MovieLink(
                        id = dto.id,
                        tmdbId = dto.tmdbId,
                        source = dto.source,
                        quality = dto.quality,
                        url = dto.url,
                        fileSizeMb = dto.fileSizeMb,
                        isDirect = dto.isDirect,
                        createdAt = dto.createdAt,
                        expiresAt = dto.expiresAt
                    )
                }
                Result.success(links)
            } else {
                // An unsuccessful or empty response yields an empty list rather than a failure.
                Result.success(emptyList())
            }
        } catch (e: Exception) {
            // Network and conversion errors land here, for example a body missing tmdb_id or url,
            // which the DTO adapter rejects.
            Result.failure(e)
        }
    }

    suspend fun saveMovieLinks(tmdbId: Int, links: List<MovieLink>): Result<List<MovieLink>> {
        return try {
            // The tmdbId argument replaces each link's own tmdbId, while id, createdAt and
            // expiresAt are left to the DTO's defaults.
            val dtoList = links.map { link ->
                SupabaseMovieLinkDto(
                    tmdbId = tmdbId,
                    source = link.source,
                    quality = link.quality,
                    url = link.url,
                    fileSizeMb = link.fileSizeMb,
                    isDirect = link.isDirect
                )
            }
            val response = supabaseApiService.insertMovieLinks(payload = dtoList)
            // Unlike getMovieLinks, an unsuccessful response or a missing body is a failure here,
            // not an empty list.
            if (response.isSuccessful && response.body() != null) {
                val savedLinks = response.body()!!.map { dto ->
                    MovieLink(
                        id = dto.id,
                        tmdbId = dto.tmdbId,
                        source = dto.source,
                        quality = dto.quality,
                        url = dto.url,
                        fileSizeMb = dto.fileSizeMb,
                        isDirect = dto.isDirect,
                        createdAt = dto.createdAt,
                        expiresAt = dto.expiresAt
                    )
                }
                // The links returned are the ones in the response body, so they carry whatever id
                // and timestamps that body holds.
                Result.success(savedLinks)
            } else {
                Result.failure(Exception("Failed to save links"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
