/*
 * Implements AssistantDao on a RoomDatabase by preparing SQL statements on connections the
 * database hands out. Two insert adapters, built once in init, bind ChatMessage and AiProposal
 * fields to positional placeholders for the two insert methods. Reads map each result row back to
 * an entity by column name. The two list queries are exposed as Flows that Room re-runs when their
 * table changes, and the status update binds its two arguments in placeholder order. Every
 * prepared statement is closed in a finally block.
 */
package ro.dorrevio.ziua.core

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AssistantDao_Impl(
  __db: RoomDatabase,
) : AssistantDao {
  /**
   * Database that supplies the connection for every query and insert here; set once from the
   * constructor parameter of the same name.
   */
  private val __db: RoomDatabase

  /**
   * Built in init and reused by message(); holds the SQL and the binding for one ChatMessage row.
   */
  private val __insertAdapterOfChatMessage: EntityInsertAdapter<ChatMessage>

  /**
   * Reused by insertProposal(); binds all eight AiProposal columns.
   */
  private val __insertAdapterOfAiProposal: EntityInsertAdapter<AiProposal>
  init {
    this.__db = __db
    this.__insertAdapterOfChatMessage = object : EntityInsertAdapter<ChatMessage>() {
      // OR ABORT means inserting a ChatMessage whose id already exists fails the statement and
      // throws, instead of replacing the old row.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `chat_messages` (`id`,`role`,`body`,`createdAt`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ChatMessage) {
        // Indices are 1-based and follow the column list in createQuery; for example, index 4 is
        // createdAt, stored as a long.
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.role)
        statement.bindText(3, entity.body)
        statement.bindLong(4, entity.createdAt)
      }
    }
    this.__insertAdapterOfAiProposal = object : EntityInsertAdapter<AiProposal>() {
      // Same abort-on-conflict rule; status is written as given, so a proposal built with the
      // default is stored as PENDING.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `ai_proposals` (`id`,`tool`,`arguments`,`preview`,`fingerprint`,`status`,`createdAt`,`expiresAt`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AiProposal) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.tool)
        statement.bindText(3, entity.arguments)
        statement.bindText(4, entity.preview)
        statement.bindText(5, entity.fingerprint)
        statement.bindText(6, entity.status)
        statement.bindLong(7, entity.createdAt)
        statement.bindLong(8, entity.expiresAt)
      }
    }
  }

  /**
   * The arguments false, true give a writable connection with the insert wrapped in a transaction,
   * and the caller suspends rather than blocks.
   */
  public override suspend fun message(`value`: ChatMessage): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfChatMessage.insert(_connection, value)
  }

  public override suspend fun insertProposal(`value`: AiProposal): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAiProposal.insert(_connection, value)
  }

  public override fun messages(): Flow<List<ChatMessage>> {
    val _sql: String = "SELECT * FROM chat_messages ORDER BY createdAt, rowid"
    // false means no transaction; the table list makes Room run the block again and emit a fresh
    // list whenever chat_messages is written, such as after message().
    return createFlow(__db, false, arrayOf("chat_messages")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name, so the column order of SELECT * does not matter; a
        // missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<ChatMessage> = mutableListOf()
        // step() advances one row and returns false after the last, so an empty table yields an
        // empty list, not null.
        while (_stmt.step()) {
          val _item: ChatMessage
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpRole: String
          _tmpRole = _stmt.getText(_columnIndexOfRole)
          val _tmpBody: String
          _tmpBody = _stmt.getText(_columnIndexOfBody)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = ChatMessage(_tmpId,_tmpRole,_tmpBody,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or read throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun recent(): List<ChatMessage> {
    val _sql: String = "SELECT * FROM chat_messages ORDER BY createdAt DESC, rowid DESC LIMIT 8"
    // true, false gives a read-only connection without a transaction. LIMIT 8 caps the list; with
    // three stored messages it holds three, newest first.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfRole: Int = getColumnIndexOrThrow(_stmt, "role")
        val _columnIndexOfBody: Int = getColumnIndexOrThrow(_stmt, "body")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<ChatMessage> = mutableListOf()
        while (_stmt.step()) {
          val _item: ChatMessage
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpRole: String
          _tmpRole = _stmt.getText(_columnIndexOfRole)
          val _tmpBody: String
          _tmpBody = _stmt.getText(_columnIndexOfBody)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = ChatMessage(_tmpId,_tmpRole,_tmpBody,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun proposals(): Flow<List<AiProposal>> {
    val _sql: String = "SELECT * FROM ai_proposals ORDER BY createdAt DESC"
    // Re-emits the whole proposal list, newest createdAt first, whenever ai_proposals changes,
    // including after status().
    return createFlow(__db, false, arrayOf("ai_proposals")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTool: Int = getColumnIndexOrThrow(_stmt, "tool")
        val _columnIndexOfArguments: Int = getColumnIndexOrThrow(_stmt, "arguments")
        val _columnIndexOfPreview: Int = getColumnIndexOrThrow(_stmt, "preview")
        val _columnIndexOfFingerprint: Int = getColumnIndexOrThrow(_stmt, "fingerprint")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfExpiresAt: Int = getColumnIndexOrThrow(_stmt, "expiresAt")
        val _result: MutableList<AiProposal> = mutableListOf()
        while (_stmt.step()) {
          val _item: AiProposal
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTool: String
          _tmpTool = _stmt.getText(_columnIndexOfTool)
          val _tmpArguments: String
          _tmpArguments = _stmt.getText(_columnIndexOfArguments)
          val _tmpPreview: String
          _tmpPreview = _stmt.getText(_columnIndexOfPreview)
          val _tmpFingerprint: String
          _tmpFingerprint = _stmt.getText(_columnIndexOfFingerprint)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpExpiresAt: Long
          _tmpExpiresAt = _stmt.getLong(_columnIndexOfExpiresAt)
          _item = AiProposal(_tmpId,_tmpTool,_tmpArguments,_tmpPreview,_tmpFingerprint,_tmpStatus,_tmpCreatedAt,_tmpExpiresAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun proposal(id: String): AiProposal? {
    val _sql: String = "SELECT * FROM ai_proposals WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // Placeholders are 1-based, and the single ? receives id.
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTool: Int = getColumnIndexOrThrow(_stmt, "tool")
        val _columnIndexOfArguments: Int = getColumnIndexOrThrow(_stmt, "arguments")
        val _columnIndexOfPreview: Int = getColumnIndexOrThrow(_stmt, "preview")
        val _columnIndexOfFingerprint: Int = getColumnIndexOrThrow(_stmt, "fingerprint")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfExpiresAt: Int = getColumnIndexOrThrow(_stmt, "expiresAt")
        val _result: AiProposal?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTool: String
          _tmpTool = _stmt.getText(_columnIndexOfTool)
          val _tmpArguments: String
          _tmpArguments = _stmt.getText(_columnIndexOfArguments)
          val _tmpPreview: String
          _tmpPreview = _stmt.getText(_columnIndexOfPreview)
          val _tmpFingerprint: String
          _tmpFingerprint = _stmt.getText(_columnIndexOfFingerprint)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpExpiresAt: Long
          _tmpExpiresAt = _stmt.getLong(_columnIndexOfExpiresAt)
          _result = AiProposal(_tmpId,_tmpTool,_tmpArguments,_tmpPreview,_tmpFingerprint,_tmpStatus,_tmpCreatedAt,_tmpExpiresAt)
        } else {
          // An unknown id returns null rather than throwing.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun status(id: String, status: String) {
    val _sql: String = "UPDATE ai_proposals SET status = ? WHERE id = ?"
    // Runs as a write in a transaction; an id with no row updates nothing and raises no error.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, status)
        // Bind order follows the SQL: status fills the first ? and id the second; swapping them
        // would match ids against status values instead.
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column maps to String or Long, which Room stores without type
     * converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
