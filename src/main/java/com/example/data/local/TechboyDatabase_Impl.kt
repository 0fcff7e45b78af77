/*
 * Builds the concrete TechboyDatabase. It hands out one DAO of each kind, made lazily, and gives
 * Room the open delegate that creates the two tables in a new file and checks them on every open.
 * The invalidation tracker built here watches watchlist_items and search_history, which lets the
 * DAOs' Flow queries emit again after a write. No migrations, auto-migrations or type converters
 * are declared, so version 1 is the only schema this code opens.
 */
package com.example.`data`.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.Lazy
import kotlin.String
import kotlin.Suppress
import kotlin.collections.List
import kotlin.collections.Map
import kotlin.collections.MutableList
import kotlin.collections.MutableMap
import kotlin.collections.MutableSet
import kotlin.collections.Set
import kotlin.collections.mutableListOf
import kotlin.collections.mutableMapOf
import kotlin.collections.mutableSetOf
import kotlin.reflect.KClass

/**
 * Room implementation of TechboyDatabase (found by name by Room.databaseBuilder): creates the
 * watchlist_items and search_history tables and checks them against the entities on open.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class TechboyDatabase_Impl : TechboyDatabase() {
  /**
   * Created on the first call to watchlistDao and then reused for the life of this database
   * object.
   */
  private val _watchlistDao: Lazy<WatchlistDao> = lazy {
    WatchlistDao_Impl(this)
  }

  /**
   * The same holds for the search-history DAO; both are bound to this instance.
   */
  private val _searchHistoryDao: Lazy<SearchHistoryDao> = lazy {
    SearchHistoryDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The 1 matches version = 1 on TechboyDatabase; the first hash is the one createAllTables
    // writes into room_master_table.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "5ff84f2c7161b2e608aac2e71bb28423", "2c31a18ebd14c8f99c103fbff0c90382") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // These columns must match the ones onValidateSchema expects: only localDrawableRes and
        // viewersCount may be null, and mediaId is the key, so there is one row per title.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `watchlist_items` (`mediaId` TEXT NOT NULL, `title` TEXT NOT NULL, `swahiliSubtitle` TEXT NOT NULL, `description` TEXT NOT NULL, `type` TEXT NOT NULL, `rating` REAL NOT NULL, `year` TEXT NOT NULL, `durationOrStatus` TEXT NOT NULL, `category` TEXT NOT NULL, `localDrawableRes` INTEGER, `posterUrl` TEXT NOT NULL, `videoQuality` TEXT NOT NULL, `viewersCount` TEXT, `tagsCsv` TEXT NOT NULL, `isLive` INTEGER NOT NULL, `addedAt` INTEGER NOT NULL, PRIMARY KEY(`mediaId`))")
        // query as the primary key is what makes a repeated search replace a row rather than add
        // one.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `search_history` (`query` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`query`))")
        // Room's own bookkeeping table, holding the identity hash it compares on later opens.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // REPLACE keeps a single row, so running this again still leaves one stored hash.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5ff84f2c7161b2e608aac2e71bb28423')")
      }

      // Only the entity tables are dropped; room_master_table is left.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `watchlist_items`")
        connection.execSQL("DROP TABLE IF EXISTS `search_history`")
      }

      // There is nothing to seed in a new database.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Starts the invalidation tracker on this connection; without it the Flow queries would not
      // see later writes.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Compares each table's actual layout with what the entities require, starting with
      // watchlist_items. The first mismatch returns a failed result carrying both layouts as text,
      // and the schema is accepted only when both tables match.
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsWatchlistItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The arguments are name, SQL type, whether the column is NOT NULL, position in the
        // primary key (1 for the key, 0 otherwise), default value and origin.
        _columnsWatchlistItems.put("mediaId", TableInfo.Column("mediaId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchlistItems.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchlistItems.put("swahiliSubtitle", TableInfo.Column("swahiliSubtitle", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchlistItems.put("description", TableInfo.Column("description", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchlistItems.put("type", TableInfo.Column("type", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchlistItems.put("rating", TableInfo.Column("rating", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchlistItems.put("year", TableInfo.Column("year", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchlistItems.put("durationOrStatus", TableInfo.Column("durationOrStatus", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchlistItems.put("category", TableInfo.Column("category", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // false here and for viewersCount below: these two columns accept null, as in the CREATE
        // TABLE.
        _columnsWatchlistItems.put("localDrawableRes", TableInfo.Column("localDrawableRes",
            "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchlistItems.put("posterUrl", TableInfo.Column("posterUrl", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchlistItems.put("videoQuality", TableInfo.Column("videoQuality", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchlistItems.put("viewersCount", TableInfo.Column("viewersCount", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchlistItems.put("tagsCsv", TableInfo.Column("tagsCsv", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchlistItems.put("isLive", TableInfo.Column("isLive", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchlistItems.put("addedAt", TableInfo.Column("addedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Empty sets: neither table declares foreign keys or indices, so the table read from disk
        // must have none either for equals to hold.
        val _foreignKeysWatchlistItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesWatchlistItems: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoWatchlistItems: TableInfo = TableInfo("watchlist_items", _columnsWatchlistItems,
            _foreignKeysWatchlistItems, _indicesWatchlistItems)
        // Reads the layout the file actually has, to compare with the expected one.
        val _existingWatchlistItems: TableInfo = read(connection, "watchlist_items")
        // equals compares the name, columns, foreign keys and indices.
        if (!_infoWatchlistItems.equals(_existingWatchlistItems)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |watchlist_items(com.example.data.local.WatchlistItemEntity).
              | Expected:
              |""".trimMargin() + _infoWatchlistItems + """
              |
              | Found:
              |""".trimMargin() + _existingWatchlistItems)
        }
        // The same check for search_history, reached only when watchlist_items passed.
        val _columnsSearchHistory: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSearchHistory.put("query", TableInfo.Column("query", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSearchHistory.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSearchHistory: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSearchHistory: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSearchHistory: TableInfo = TableInfo("search_history", _columnsSearchHistory,
            _foreignKeysSearchHistory, _indicesSearchHistory)
        val _existingSearchHistory: TableInfo = read(connection, "search_history")
        if (!_infoSearchHistory.equals(_existingSearchHistory)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |search_history(com.example.data.local.SearchHistoryEntity).
              | Expected:
              |""".trimMargin() + _infoSearchHistory + """
              |
              | Found:
              |""".trimMargin() + _existingSearchHistory)
        }
        // Both tables matched.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * There are no shadow tables or views; the two names are the tables observers may watch.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "watchlist_items",
        "search_history")
  }

  /**
   * Empties both entity tables; the schema itself is kept.
   */
  public override fun clearAllTables() {
    super.performClear(false, "watchlist_items", "search_history")
  }

  /**
   * Each DAO reports an empty list, since no column needs a converter.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(WatchlistDao::class, WatchlistDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SearchHistoryDao::class, SearchHistoryDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Both this and the next method return empty collections: no automatic migration is declared for
   * this database.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each call returns the same lazily made DAO.
   */
  public override fun watchlistDao(): WatchlistDao = _watchlistDao.value

  public override fun searchHistoryDao(): SearchHistoryDao = _searchHistoryDao.value
}
