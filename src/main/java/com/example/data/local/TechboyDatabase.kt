package com.example.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/** The app's local database: the watchlist ("My List") and the search history. */
@Database(
    entities = [WatchlistItemEntity::class, SearchHistoryEntity::class],
    version = 1,
    exportSchema = false
)
abstract class TechboyDatabase : RoomDatabase() {
    abstract fun watchlistDao(): WatchlistDao
    abstract fun searchHistoryDao(): SearchHistoryDao

    companion object {
        @Volatile
        private var INSTANCE: TechboyDatabase? = null

        /** One database per process, opened on first use. */
        fun getDatabase(context: Context): TechboyDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    TechboyDatabase::class.java,
                    "techboy_database"
                ).build().also { INSTANCE = it }
            }
        }
    }
}
