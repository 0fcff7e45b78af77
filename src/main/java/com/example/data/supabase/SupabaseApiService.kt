package com.example.data.supabase

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The links table through the database's REST interface (PostgREST filters, e.g. tmdb_id=eq.550).
 */
interface SupabaseApiService {
    @GET("movie_links")
    suspend fun getMovieLinks(@Query("tmdb_id") tmdbId: String): Response<List<SupabaseMovieLinkDto>>

    @Headers("Prefer: return=representation")
    @POST("movie_links")
    suspend fun insertMovieLinks(@Body payload: List<SupabaseMovieLinkDto>): Response<List<SupabaseMovieLinkDto>>
}
