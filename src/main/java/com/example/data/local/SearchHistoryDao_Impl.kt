/*
 * Runs each search_history operation on a connection Room hands over: it prepares the SQL, binds
 * any arguments from index 1, steps through the rows and closes the statement. The writes and the
 * one-shot read go through performSuspending. getRecentSearches goes through createFlow instead,
 * which reruns the query whenever search_history is written, so an insert or delete here reaches
 * every open observer of the list.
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

/**
 * Data access for the search_history table. Every query closes its statement in a finally block.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_ELSE")
public class SearchHistoryDao_Impl(
  __db: RoomDatabase,
) : SearchHistoryDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insertSearch; it holds the INSERT OR REPLACE text and
   * the binding of both columns.
   */
  private val __insertAdapterOfSearchHistoryEntity: EntityInsertAdapter<SearchHistoryEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfSearchHistoryEntity = object : EntityInsertAdapter<SearchHistoryEntity>() {
      // query is the key, so searching the same text again replaces its row with the new
      // timestamp.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `search_history` (`query`,`timestamp`) VALUES (?,?)"

      // Binding order follows the column list: query at 1, timestamp at 2.
      protected override fun bind(statement: SQLiteStatement, entity: SearchHistoryEntity) {
        statement.bindText(1, entity.query)
        statement.bindLong(2, entity.timestamp)
      }
    }
  }

  /**
   * The flags run it as a write inside a transaction.
   */
  public override suspend fun insertSearch(entity: SearchHistoryEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSearchHistoryEntity.insert(_connection, entity)
  }

  /**
   * Emits at most [limit] searches, newest first, and again after each change to search_history.
   */
  public override fun getRecentSearches(limit: Int): Flow<List<SearchHistoryEntity>> {
    val _sql: String = "SELECT * FROM search_history ORDER BY timestamp DESC LIMIT ?"
    // The tables listed here are the ones whose changes make the flow emit again.
    return createFlow(__db, false, arrayOf("search_history")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // limit is the only placeholder; a limit of 0 gives an empty list, and in SQLite a
        // negative one sets no limit.
        _stmt.bindLong(_argIndex, limit.toLong())
        // Columns are looked up by name rather than position, so the SELECT * column order doesn't
        // matter; a missing column throws.
        val _columnIndexOfQuery: Int = getColumnIndexOrThrow(_stmt, "query")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<SearchHistoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SearchHistoryEntity
          val _tmpQuery: String
          _tmpQuery = _stmt.getText(_columnIndexOfQuery)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          // Each row becomes an entity in the order the query returned them, newest timestamp
          // first.
          _item = SearchHistoryEntity(_tmpQuery,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The whole history once, newest first; empty when nothing was searched yet.
   */
  public override suspend fun getAllSearchesSync(): List<SearchHistoryEntity> {
    val _sql: String = "SELECT * FROM search_history ORDER BY timestamp DESC"
    // Read-only and outside a transaction, unlike the writes.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfQuery: Int = getColumnIndexOrThrow(_stmt, "query")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<SearchHistoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SearchHistoryEntity
          val _tmpQuery: String
          _tmpQuery = _stmt.getText(_columnIndexOfQuery)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = SearchHistoryEntity(_tmpQuery,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteSearch(query: String) {
    val _sql: String = "DELETE FROM search_history WHERE `query` = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, query)
        // Deleting text that isn't stored simply changes no row.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearAllSearches() {
    val _sql: String = "DELETE FROM search_history"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Empties the table; open getRecentSearches flows then emit an empty list.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are needed: both columns are plain text and integer.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
