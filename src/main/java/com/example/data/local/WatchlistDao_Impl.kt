/*
 * Keeps a watchlist in the Room table watchlist_items and reads it back as WatchlistItemEntity
 * objects. Writes go through one shared insert adapter or a DELETE statement, each run on a
 * writable connection inside a transaction. Reads either run once through performSuspending or are
 * wrapped by createFlow, which re-runs the query and emits a fresh result whenever watchlist_items
 * changes, so an insertItem or delete is reflected in every open Flow. Each query prepares its own
 * statement, looks up columns by name, steps through the rows and closes the statement in a
 * finally block, so no statement outlives its call.
 */
package com.example.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_ELSE")
public class WatchlistDao_Impl(
  __db: RoomDatabase,
) : WatchlistDao {
  /**
   * Database handle that every method passes to performSuspending or createFlow; it is set once in
   * init and never replaced.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insertItem call, so the INSERT text and the binding
   * logic are defined in one place.
   */
  private val __insertAdapterOfWatchlistItemEntity: EntityInsertAdapter<WatchlistItemEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfWatchlistItemEntity = object : EntityInsertAdapter<WatchlistItemEntity>() {
      // INSERT OR REPLACE means a row that clashes with an existing row on the table's key or a
      // unique constraint replaces that row instead of failing, so adding the same item twice
      // leaves one row with the newer values. The sixteen placeholders follow the column list
      // order, and bind must fill them in exactly that order.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `watchlist_items` (`mediaId`,`title`,`swahiliSubtitle`,`description`,`type`,`rating`,`year`,`durationOrStatus`,`category`,`localDrawableRes`,`posterUrl`,`videoQuality`,`viewersCount`,`tagsCsv`,`isLive`,`addedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholder indexes start at 1 and match the column list above: mediaId is 1 and addedAt
      // is 16. Moving a column in the query without moving its bind call would write values into
      // the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: WatchlistItemEntity) {
        statement.bindText(1, entity.mediaId)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.swahiliSubtitle)
        statement.bindText(4, entity.description)
        statement.bindText(5, entity.type)
        statement.bindDouble(6, entity.rating)
        statement.bindText(7, entity.year)
        statement.bindText(8, entity.durationOrStatus)
        statement.bindText(9, entity.category)
        // A nullable Int becomes SQL NULL, or it is widened to Long because bindLong is the only
        // integer binder. The reads narrow it back with toInt, so a value of 42 round-trips as 42.
        val _tmpLocalDrawableRes: Int? = entity.localDrawableRes
        if (_tmpLocalDrawableRes == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpLocalDrawableRes.toLong())
        }
        statement.bindText(11, entity.posterUrl)
        statement.bindText(12, entity.videoQuality)
        // viewersCount is the only nullable text column written here, so it needs an explicit
        // bindNull. The other text fields are non-null Strings and are bound directly.
        val _tmpViewersCount: String? = entity.viewersCount
        if (_tmpViewersCount == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpViewersCount)
        }
        statement.bindText(14, entity.tagsCsv)
        // SQLite has no boolean type, so isLive is stored as 1 or 0. The readers treat any
        // non-zero value as true.
        val _tmp: Int = if (entity.isLive) 1 else 0
        statement.bindLong(15, _tmp.toLong())
        statement.bindLong(16, entity.addedAt)
      }
    }
  }

  /**
   * The arguments false and true ask for a writable connection with the insert run inside a
   * transaction. Completing the write invalidates watchlist_items and wakes the Flows below.
   */
  public override suspend fun insertItem(item: WatchlistItemEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfWatchlistItemEntity.insert(_connection, item)
  }

  /**
   * The Flow stays live: createFlow runs the block once, then runs it again after each change to
   * the listed table watchlist_items and emits the new list. The false argument means the read is
   * not wrapped in a transaction.
   */
  public override fun getAllWatchlistItems(): Flow<List<WatchlistItemEntity>> {
    // Sorting by addedAt DESC puts the most recently added item first. Re-adding an item through
    // INSERT OR REPLACE with a newer addedAt moves it back to the top.
    val _sql: String = "SELECT * FROM watchlist_items ORDER BY addedAt DESC"
    return createFlow(__db, false, arrayOf("watchlist_items")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by column name instead of assumed from SELECT * order.
        // getColumnIndexOrThrow fails straight away if the table lacks a column, rather than
        // reading the wrong one.
        val _columnIndexOfMediaId: Int = getColumnIndexOrThrow(_stmt, "mediaId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSwahiliSubtitle: Int = getColumnIndexOrThrow(_stmt, "swahiliSubtitle")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfDurationOrStatus: Int = getColumnIndexOrThrow(_stmt, "durationOrStatus")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfLocalDrawableRes: Int = getColumnIndexOrThrow(_stmt, "localDrawableRes")
        val _columnIndexOfPosterUrl: Int = getColumnIndexOrThrow(_stmt, "posterUrl")
        val _columnIndexOfVideoQuality: Int = getColumnIndexOrThrow(_stmt, "videoQuality")
        val _columnIndexOfViewersCount: Int = getColumnIndexOrThrow(_stmt, "viewersCount")
        val _columnIndexOfTagsCsv: Int = getColumnIndexOrThrow(_stmt, "tagsCsv")
        val _columnIndexOfIsLive: Int = getColumnIndexOrThrow(_stmt, "isLive")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _result: MutableList<WatchlistItemEntity> = mutableListOf()
        // step() moves to the next row and returns false after the last one. An empty table skips
        // the loop and yields an empty list, never null.
        while (_stmt.step()) {
          val _item: WatchlistItemEntity
          val _tmpMediaId: String
          _tmpMediaId = _stmt.getText(_columnIndexOfMediaId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpSwahiliSubtitle: String
          _tmpSwahiliSubtitle = _stmt.getText(_columnIndexOfSwahiliSubtitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpRating: Double
          _tmpRating = _stmt.getDouble(_columnIndexOfRating)
          val _tmpYear: String
          _tmpYear = _stmt.getText(_columnIndexOfYear)
          val _tmpDurationOrStatus: String
          _tmpDurationOrStatus = _stmt.getText(_columnIndexOfDurationOrStatus)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpLocalDrawableRes: Int?
          if (_stmt.isNull(_columnIndexOfLocalDrawableRes)) {
            _tmpLocalDrawableRes = null
          } else {
            _tmpLocalDrawableRes = _stmt.getLong(_columnIndexOfLocalDrawableRes).toInt()
          }
          val _tmpPosterUrl: String
          _tmpPosterUrl = _stmt.getText(_columnIndexOfPosterUrl)
          val _tmpVideoQuality: String
          _tmpVideoQuality = _stmt.getText(_columnIndexOfVideoQuality)
          val _tmpViewersCount: String?
          if (_stmt.isNull(_columnIndexOfViewersCount)) {
            _tmpViewersCount = null
          } else {
            _tmpViewersCount = _stmt.getText(_columnIndexOfViewersCount)
          }
          val _tmpTagsCsv: String
          _tmpTagsCsv = _stmt.getText(_columnIndexOfTagsCsv)
          val _tmpIsLive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLive).toInt()
          // Mirrors the 1/0 binding in the insert adapter: any non-zero stored value, not only 1,
          // is read as true.
          _tmpIsLive = _tmp != 0
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          // The arguments are positional, so their order must match the WatchlistItemEntity
          // constructor's parameter order. Reordering the entity's parameters without changing
          // this line would shift values into the wrong fields.
          _item = WatchlistItemEntity(_tmpMediaId,_tmpTitle,_tmpSwahiliSubtitle,_tmpDescription,_tmpType,_tmpRating,_tmpYear,_tmpDurationOrStatus,_tmpCategory,_tmpLocalDrawableRes,_tmpPosterUrl,_tmpVideoQuality,_tmpViewersCount,_tmpTagsCsv,_tmpIsLive,_tmpAddedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or a read throws
        // partway through the rows.
        _stmt.close()
      }
    }
  }

  /**
   * Same query and row mapping as getAllWatchlistItems, but it returns a single snapshot and does
   * not observe later changes.
   */
  public override suspend fun getAllWatchlistItemsSync(): List<WatchlistItemEntity> {
    val _sql: String = "SELECT * FROM watchlist_items ORDER BY addedAt DESC"
    // The arguments true and false request a read-only connection with no transaction, which is
    // enough for a single SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfMediaId: Int = getColumnIndexOrThrow(_stmt, "mediaId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSwahiliSubtitle: Int = getColumnIndexOrThrow(_stmt, "swahiliSubtitle")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfDurationOrStatus: Int = getColumnIndexOrThrow(_stmt, "durationOrStatus")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfLocalDrawableRes: Int = getColumnIndexOrThrow(_stmt, "localDrawableRes")
        val _columnIndexOfPosterUrl: Int = getColumnIndexOrThrow(_stmt, "posterUrl")
        val _columnIndexOfVideoQuality: Int = getColumnIndexOrThrow(_stmt, "videoQuality")
        val _columnIndexOfViewersCount: Int = getColumnIndexOrThrow(_stmt, "viewersCount")
        val _columnIndexOfTagsCsv: Int = getColumnIndexOrThrow(_stmt, "tagsCsv")
        val _columnIndexOfIsLive: Int = getColumnIndexOrThrow(_stmt, "isLive")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _result: MutableList<WatchlistItemEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: WatchlistItemEntity
          val _tmpMediaId: String
          _tmpMediaId = _stmt.getText(_columnIndexOfMediaId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpSwahiliSubtitle: String
          _tmpSwahiliSubtitle = _stmt.getText(_columnIndexOfSwahiliSubtitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpRating: Double
          _tmpRating = _stmt.getDouble(_columnIndexOfRating)
          val _tmpYear: String
          _tmpYear = _stmt.getText(_columnIndexOfYear)
          val _tmpDurationOrStatus: String
          _tmpDurationOrStatus = _stmt.getText(_columnIndexOfDurationOrStatus)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpLocalDrawableRes: Int?
          if (_stmt.isNull(_columnIndexOfLocalDrawableRes)) {
            _tmpLocalDrawableRes = null
          } else {
            _tmpLocalDrawableRes = _stmt.getLong(_columnIndexOfLocalDrawableRes).toInt()
          }
          val _tmpPosterUrl: String
          _tmpPosterUrl = _stmt.getText(_columnIndexOfPosterUrl)
          val _tmpVideoQuality: String
          _tmpVideoQuality = _stmt.getText(_columnIndexOfVideoQuality)
          val _tmpViewersCount: String?
          if (_stmt.isNull(_columnIndexOfViewersCount)) {
            _tmpViewersCount = null
          } else {
            _tmpViewersCount = _stmt.getText(_columnIndexOfViewersCount)
          }
          val _tmpTagsCsv: String
          _tmpTagsCsv = _stmt.getText(_columnIndexOfTagsCsv)
          val _tmpIsLive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLive).toInt()
          _tmpIsLive = _tmp != 0
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          _item = WatchlistItemEntity(_tmpMediaId,_tmpTitle,_tmpSwahiliSubtitle,_tmpDescription,_tmpType,_tmpRating,_tmpYear,_tmpDurationOrStatus,_tmpCategory,_tmpLocalDrawableRes,_tmpPosterUrl,_tmpVideoQuality,_tmpViewersCount,_tmpTagsCsv,_tmpIsLive,_tmpAddedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Only mediaId is selected, so it is read by position 0 without a name lookup. Its order, newest
   * first, matches getAllWatchlistItems.
   */
  public override fun getAllWatchlistIds(): Flow<List<String>> {
    val _sql: String = "SELECT mediaId FROM watchlist_items ORDER BY addedAt DESC"
    return createFlow(__db, false, arrayOf("watchlist_items")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the matching row or null. LIMIT 1 stops the scan at the first match.
   */
  public override suspend fun getWatchlistItemById(mediaId: String): WatchlistItemEntity? {
    val _sql: String = "SELECT * FROM watchlist_items WHERE mediaId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Index 1 binds the single ? in the WHERE clause. Binding has to happen before the first
        // step() call.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, mediaId)
        val _columnIndexOfMediaId: Int = getColumnIndexOrThrow(_stmt, "mediaId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSwahiliSubtitle: Int = getColumnIndexOrThrow(_stmt, "swahiliSubtitle")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfDurationOrStatus: Int = getColumnIndexOrThrow(_stmt, "durationOrStatus")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfLocalDrawableRes: Int = getColumnIndexOrThrow(_stmt, "localDrawableRes")
        val _columnIndexOfPosterUrl: Int = getColumnIndexOrThrow(_stmt, "posterUrl")
        val _columnIndexOfVideoQuality: Int = getColumnIndexOrThrow(_stmt, "videoQuality")
        val _columnIndexOfViewersCount: Int = getColumnIndexOrThrow(_stmt, "viewersCount")
        val _columnIndexOfTagsCsv: Int = getColumnIndexOrThrow(_stmt, "tagsCsv")
        val _columnIndexOfIsLive: Int = getColumnIndexOrThrow(_stmt, "isLive")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _result: WatchlistItemEntity?
        if (_stmt.step()) {
          val _tmpMediaId: String
          _tmpMediaId = _stmt.getText(_columnIndexOfMediaId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpSwahiliSubtitle: String
          _tmpSwahiliSubtitle = _stmt.getText(_columnIndexOfSwahiliSubtitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpRating: Double
          _tmpRating = _stmt.getDouble(_columnIndexOfRating)
          val _tmpYear: String
          _tmpYear = _stmt.getText(_columnIndexOfYear)
          val _tmpDurationOrStatus: String
          _tmpDurationOrStatus = _stmt.getText(_columnIndexOfDurationOrStatus)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpLocalDrawableRes: Int?
          if (_stmt.isNull(_columnIndexOfLocalDrawableRes)) {
            _tmpLocalDrawableRes = null
          } else {
            _tmpLocalDrawableRes = _stmt.getLong(_columnIndexOfLocalDrawableRes).toInt()
          }
          val _tmpPosterUrl: String
          _tmpPosterUrl = _stmt.getText(_columnIndexOfPosterUrl)
          val _tmpVideoQuality: String
          _tmpVideoQuality = _stmt.getText(_columnIndexOfVideoQuality)
          val _tmpViewersCount: String?
          if (_stmt.isNull(_columnIndexOfViewersCount)) {
            _tmpViewersCount = null
          } else {
            _tmpViewersCount = _stmt.getText(_columnIndexOfViewersCount)
          }
          val _tmpTagsCsv: String
          _tmpTagsCsv = _stmt.getText(_columnIndexOfTagsCsv)
          val _tmpIsLive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLive).toInt()
          _tmpIsLive = _tmp != 0
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          _result = WatchlistItemEntity(_tmpMediaId,_tmpTitle,_tmpSwahiliSubtitle,_tmpDescription,_tmpType,_tmpRating,_tmpYear,_tmpDurationOrStatus,_tmpCategory,_tmpLocalDrawableRes,_tmpPosterUrl,_tmpVideoQuality,_tmpViewersCount,_tmpTagsCsv,_tmpIsLive,_tmpAddedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * EXISTS yields one row holding 0 or 1. Because the Flow re-runs on each change to
   * watchlist_items, calling insertItem for this mediaId makes it emit true, and deleteByMediaId
   * makes it emit false.
   */
  public override fun isWatchlisted(mediaId: String): Flow<Boolean> {
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM watchlist_items WHERE mediaId = ?)"
    return createFlow(__db, false, arrayOf("watchlist_items")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, mediaId)
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          // When no row comes back the answer is false, so the method returns a Boolean in every
          // case and never throws.
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot form of isWatchlisted that uses the same EXISTS query, suited to callers that need
   * the current answer once.
   */
  public override suspend fun isWatchlistedSync(mediaId: String): Boolean {
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM watchlist_items WHERE mediaId = ?)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, mediaId)
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deleting a mediaId that is not stored matches no rows and completes without error.
   */
  public override suspend fun deleteByMediaId(mediaId: String) {
    val _sql: String = "DELETE FROM watchlist_items WHERE mediaId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, mediaId)
        // For a DELETE the single step() executes the statement. Its Boolean result is not used
        // because no rows come back.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row in one transaction. Open Flows then re-emit an empty list, an empty id list,
   * and false.
   */
  public override suspend fun clearWatchlist(): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM watchlist_items")
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * The list is empty because every column maps directly to a String, Double, Long, Int or
     * Boolean binding, so no type converter classes are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
