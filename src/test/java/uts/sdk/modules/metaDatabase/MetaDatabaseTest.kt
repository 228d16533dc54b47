/*
 * Robolectric tests call the MetaDatabaseByJs entry points the way a page does. Each options
 * object routes both success and fail to one callback, and call captures the UTSJSONObject it
 * receives. Every test works on its own database named from nanoTime, so tables never carry over
 * between tests. The cases cover table creation and adding columns, field validation messages, and
 * insert, select, update and remove with where, order, limit and offset. They also cover the
 * limits of raw execute and query, transactions, the promise forms, and file-level existence
 * checks, reading, restore, and backup into a Storage Access Framework tree.
 */
package uts.sdk.modules.metaDatabase

import android.app.Activity
import android.provider.DocumentsContract
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uts.sdk.modules.metaFileSaver.TestDocumentsProvider
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MetaDatabaseTest {
    private lateinit var db: String

    @Before
    fun host() {
        UTSAndroid.setUniActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        // The nanoTime suffix gives each test a database name no earlier test has used.
        db = "db" + System.nanoTime()
    }

    /** 以页面的方式调用：success 与 fail 都把结果交回 */
    private fun call(invoke: (UTSCallback) -> Unit): UTSJSONObject {
        var res: UTSJSONObject? = null
        invoke(UTSCallback { res = it[0] as UTSJSONObject; null })
        return res!!
    }

    private fun init(table: String, vararg defs: DBField) = call { cb ->
        MetaDatabaseByJs.initTableByJs(DBInitOptionsJSONObject().apply {
            databaseName = db; tableName = table; fields = _uA(*defs); success = cb; fail = cb
        })
    }

    private fun query(sql: String) = call { cb ->
        MetaDatabaseByJs.queryByJs(DBQueryOptionsJSONObject().apply { databaseName = db; this.sql = sql; success = cb; fail = cb })
    }

    private fun execute(sql: Any) = call { cb ->
        MetaDatabaseByJs.executeByJs(DBExecuteOptionsJSONObject().apply { databaseName = db; this.sql = sql; success = cb; fail = cb })
    }

    /**
     * Where conditions, order, limit and offset are all optional; select() with nothing passed
     * sends an empty where array and returns every row.
     */
    private fun select(vararg where: DBWhereCondition, order: DBOrderBy? = null, limit: Number? = null, offset: Number? = null) = call { cb ->
        MetaDatabaseByJs.selectByJs(DBSelectOptionsJSONObject().apply {
            databaseName = db; tableName = "users"; this.where = _uA(*where); this.order = order
            this.limit = limit; this.offset = offset; success = cb; fail = cb
        })
    }

    private fun names(res: UTSJSONObject) = (res.getArray("data") as UTSArray<*>).map { (it as UTSJSONObject)["name"] }.toList()

    /**
     * id is an autoincrement primary key, name a required VARCHAR(20), age defaults to 18, and
     * note is a nullable TEXT column.
     */
    private val users = arrayOf(
        DBField(name = "id", type = "INTEGER", primaryKey = true, autoIncrement = true),
        DBField(name = "name", type = "VARCHAR", maxLength = 20, notNull = true),
        DBField(name = "age", type = "INTEGER", defaultValue = 18),
        DBField(name = "note", type = "TEXT"),
    )

    private fun insert(data: UTSJSONObject) = call { cb ->
        MetaDatabaseByJs.insertByJs(DBInsertOptionsJSONObject().apply { databaseName = db; tableName = "users"; this.data = data; success = cb; fail = cb })
    }

    @Test
    fun initTableCreatesTableThenAddsMissingColumns() {
        // The first init creates the table, the second with the same fields reports no change, and
        // the third, with city and level added, adds only those two.
        assertEquals("表创建成功", init("users", *users).getString("msg"))
        assertEquals("表无变化", init("users", *users).getString("msg"))
        assertEquals("新增字段成功", init("users", *users, DBField(name = "city", type = "TEXT", notNull = true, defaultValue = "x"),
            DBField(name = "level", type = "INTEGER", defaultValue = 3)).getString("msg"))
        val columns = query("PRAGMA table_info(users)")
        // Added columns are appended after the existing ones in declaration order.
        assertEquals(listOf("id", "name", "age", "note", "city", "level"), names(columns))
        // 可为空的新增字段同样带上默认值
        assertEquals("3", (columns.getArray("data")!![5] as UTSJSONObject)["dflt_value"])
        // 新增字段不可为主键
        assertEquals(44, init("users", *users, DBField(name = "k", type = "INTEGER", primaryKey = true)).getNumber("code"))
    }

    @Test
    fun initTableRejectsBadFieldDefinitions() {
        // Each failing case checks the message for one rule; the final single valid field creates
        // table t with code 200.
        assertEquals("字段名\"1a\"不符合命名规范，只能包含字母、数字、下划线，且不能以数字开头", init("t", DBField(name = "1a", type = "TEXT")).getString("msg"))
        assertEquals("字段类型\"BLOB\"不支持", init("t", DBField(name = "a", type = "BLOB")).getString("msg"))
        assertEquals("字段a的长度必须大于0", init("t", DBField(name = "a", type = "VARCHAR", maxLength = 0)).getString("msg"))
        assertEquals("CHAR类型字段a的长度不能超过255", init("t", DBField(name = "a", type = "CHAR", maxLength = 300)).getString("msg"))
        assertEquals("REAL 类型的默认值必须是数字", init("t", DBField(name = "a", type = "REAL", defaultValue = "a")).getString("msg"))
        assertEquals("INTEGER 类型的默认值必须是整数", init("t", DBField(name = "a", type = "INTEGER", defaultValue = 1.5)).getString("msg"))
        assertEquals("字段名\"a\"重复", init("t", DBField(name = "a", type = "TEXT"), DBField(name = "a", type = "TEXT")).getString("msg"))
        assertEquals("字段a设置为AUTOINCREMENT但未设置为主键", init("t", DBField(name = "a", type = "INTEGER", autoIncrement = true)).getString("msg"))
        assertEquals(200, init("t", DBField(name = "a", type = "INTEGER", defaultValue = 5)).getNumber("code"))
    }

    @Test
    fun rowsAreInsertedSelectedUpdatedAndRemoved() {
        init("users", *users)
        assertEquals(200, insert(_uO("name" to "Ann", "age" to 30)).getNumber("code"))
        // The apostrophe in Bob's checks that values reach SQLite intact instead of breaking the
        // statement; the equality select below finds it unchanged.
        assertEquals(200, insert(_uO("name" to "Bob's", "age" to 40, "note" to "x")).getNumber("code"))
        assertEquals(200, call { cb ->
            MetaDatabaseByJs.batchInsertByJs(DBBatchInsertOptionsJSONObject().apply {
                databaseName = db; success = cb; fail = cb
                // Dan gets no age, so the column default of 18 applies, which is read back further
                // down.
                items = _uA(DBBatchInsertItem("users", _uO("name" to "Cid", "age" to 50)), DBBatchInsertItem("users", _uO("name" to "Dan")))
            })
        }.getNumber("code"))

        assertEquals(listOf("Bob's"), names(select(DBWhereCondition("name", "=", "Bob's"))))
        // Lowercase "in" and uppercase "BETWEEN" are both accepted; ages are Ann 30, Bob 40, Cid
        // 50 and Dan 18, so IN (30, 50) gives Ann and Cid, and 35..55 gives Bob and Cid.
        assertEquals(listOf("Ann", "Cid"), names(select(DBWhereCondition("age", "in", _uA(30, 50)))))
        assertEquals(listOf("Bob's", "Cid"), names(select(DBWhereCondition("age", "BETWEEN", _uA(35, 55)))))
        assertEquals(listOf("Cid"), names(select(DBWhereCondition("name", "LIKE", "C%"))))
        assertEquals(listOf("Ann", "Cid", "Dan"), names(select(DBWhereCondition("note", "IS NULL"))))
        // Only Bob has a note, so "!=" with a null value returns the rows whose note is not null.
        assertEquals(listOf("Bob's"), names(select(DBWhereCondition("note", "!=", null))))
        // complete 在 success 之后回调
        assertEquals(200, call { cb ->
            MetaDatabaseByJs.selectByJs(DBSelectOptionsJSONObject().apply { databaseName = db; tableName = "users"; complete = cb })
        }.getNumber("code"))
        // Ages in descending order are Cid 50, Bob 40, Ann 30, Dan 18; offset 1 skips Cid and
        // limit 2 keeps Bob and Ann.
        assertEquals(listOf("Bob's", "Ann"), names(select(order = DBOrderBy("age", "desc"), limit = 2, offset = 1)))
        // The INTEGER default comes back as a Long.
        assertEquals(18L, (select(DBWhereCondition("name", "=", "Dan")).getArray("data")!![0] as UTSJSONObject)["age"])

        assertEquals(200, call { cb ->
            MetaDatabaseByJs.updateByJs(DBUpdateOptionsJSONObject().apply {
                databaseName = db; tableName = "users"; where = _uA(DBWhereCondition("name", "=", "Ann"))
                data = _uO("age" to 31, "note" to "n"); success = cb; fail = cb
            })
        }.getNumber("code"))
        assertEquals(listOf("Ann"), names(select(DBWhereCondition("age", "=", 31), DBWhereCondition("note", "=", "n"))))

        // 值不合规的 IN / BETWEEN 条件使删除失败，而不是删掉全部行
        for (bad in listOf(DBWhereCondition("age", "IN", 30), DBWhereCondition("age", "BETWEEN", _uA(30)))) {
            // IN with a scalar and BETWEEN with a single element are refused with 44, and the
            // following count of 4 rows shows nothing was deleted.
            assertEquals(44, call { cb ->
                MetaDatabaseByJs.removeByJs(DBRemoveOptionsJSONObject().apply { databaseName = db; tableName = "users"; where = _uA(bad); success = cb; fail = cb })
            }.getNumber("code"))
        }
        assertEquals(4, select().getArray("data")!!.length)
        assertEquals(200, call { cb ->
            MetaDatabaseByJs.removeByJs(DBRemoveOptionsJSONObject().apply {
                // After the update Ann is 31, so age > 35 removes Bob (40) and Cid (50), leaving
                // Ann and Dan.
                databaseName = db; tableName = "users"; where = _uA(DBWhereCondition("age", ">", 35)); success = cb; fail = cb
            })
        }.getNumber("code"))
        assertEquals(listOf("Ann", "Dan"), names(select()))
        // 违反 NOT NULL 的插入失败
        assertEquals(44, insert(_uO("age" to 1)).getNumber("code"))
        // 数字字符串按字符串保存
        insert(_uO("name" to "007"))
        // Matching on the string "007" only works if the leading zeros were kept, which they would
        // not be had the value been stored as the number 7.
        assertEquals(listOf("007"), names(select(DBWhereCondition("name", "=", "007"))))
    }

    @Test
    fun executeAndQueryOnlyRunTheirOwnKindOfSql() {
        init("users", *users)
        assertEquals("仅支持写操作", execute("SELECT * FROM users").getString("msg"))
        assertEquals("仅支持 SELECT / PRAGMA 语句", query("UPDATE users SET age = 1").getString("msg"))
        assertEquals("请传入 SQL 语句", execute(UTSArray<String>()).getString("msg"))
        // 事务中一条失败则全部回滚
        val bad = _uA("INSERT INTO users (name) VALUES ('a')", "INSERT INTO nope (x) VALUES (1)")
        assertEquals(44, call { cb ->
            MetaDatabaseByJs.executeByJs(DBExecuteOptionsJSONObject().apply { databaseName = db; sql = bad; useTrans = true; success = cb; fail = cb })
        }.getNumber("code"))
        assertEquals(emptyList<Any?>(), names(select()))
        // A statement array without useTrans runs in order, inserting a and then b.
        assertEquals(200, execute(_uA("INSERT INTO users (name) VALUES ('a')", "INSERT INTO users (name) VALUES ('b')")).getNumber("code"))
        assertEquals(listOf("a", "b"), names(query("SELECT name FROM users")))
    }

    @Test
    fun promiseFormsResolveAndReject() = runBlocking {
        // The async forms take no callbacks: await returns the success result, and a failure
        // surfaces as an exception whose message is the failure msg.
        MetaDatabaseByJs.initTableAsyncByJs(DBInitAsyncOptionsJSONObject().apply { databaseName = db; tableName = "users"; fields = _uA(*users) }).await()
        MetaDatabaseByJs.insertAsyncByJs(DBInsertAsyncOptionsJSONObject().apply { databaseName = db; tableName = "users"; data = _uO("name" to "Eve") }).await()
        val rows = MetaDatabaseByJs.queryAsyncByJs(DBQueryAsyncOptionsJSONObject().apply { databaseName = db; sql = "SELECT name FROM users" }).await()
        assertEquals(listOf("Eve"), names(rows))
        val err = runCatching {
            MetaDatabaseByJs.queryAsyncByJs(DBQueryAsyncOptionsJSONObject().apply { databaseName = db; sql = "DELETE FROM users" }).await()
        }.exceptionOrNull()
        assertEquals("仅支持 SELECT / PRAGMA 语句", err?.message)
    }

    @Test
    fun databaseFilesAreFoundReadRestoredAndBackedUp() {
        // Before init no database file exists for this name.
        assertFalse(MetaDatabaseByJs.isDbExistsByJs(db))
        init("users", *users)
        insert(_uO("name" to "Ann"))
        assertTrue(MetaDatabaseByJs.isDbExistsByJs(db))
        assertEquals(listOf("Ann"), names(MetaDatabaseByJs.readTableDataByJs(db, "users")))
        // An unknown table yields an empty data array, while an unknown database name yields the
        // missing-file message.
        assertEquals(0, MetaDatabaseByJs.readTableDataByJs(db, "none").getArray("data")!!.length)
        assertEquals("数据库文件不存在", MetaDatabaseByJs.readTableDataByJs("missing", "users").getString("msg"))

        // 复制一份 .db 作为旧库，再从它恢复
        val copy = File(RuntimeEnvironment.getApplication().cacheDir, "old.db")
        // old.db in the cache dir serves as the backup source, and legacy.db is a second file in
        // the databases folder; the scan returns only legacy, leaving out the current database.
        RuntimeEnvironment.getApplication().getDatabasePath("$db.db").copyTo(copy)
        copy.copyTo(RuntimeEnvironment.getApplication().getDatabasePath("legacy.db"))
        assertEquals(listOf("legacy"), MetaDatabaseByJs.scanOldDbFilesByJs(db).toList())
        // Rows are deleted so that finding Ann again proves the restore copied the old file back.
        execute("DELETE FROM users")
        val restored = call { cb ->
            MetaDatabaseByJs.restoreFileByJs(DBRestoreFileOptionsJSONObject().apply { databaseName = db; sourcePath = copy.path; success = cb; fail = cb })
        }
        assertEquals("数据库恢复成功", restored.getString("msg"))
        assertEquals(listOf("Ann"), names(select()))
        assertEquals("备份文件不存在", call { cb ->
            MetaDatabaseByJs.restoreFileByJs(DBRestoreFileOptionsJSONObject().apply { databaseName = db; sourcePath = "/nope.db"; success = cb; fail = cb })
        }.getString("msg"))

        // 备份到由 DocumentsProvider 提供的 SAF 文件夹
        val provider = TestDocumentsProvider.register()
        val tree = DocumentsContract.buildTreeDocumentUri(TestDocumentsProvider.AUTHORITY, "root")
        val backup = call { cb ->
            MetaDatabaseByJs.backupFileByJs(DBBackupFileOptionsJSONObject().apply {
                databaseName = db; destinationUri = tree.toString(); backupFileName = "bak.db"; success = cb; fail = cb
            })
        }
        assertEquals("数据库备份成功", backup.getString("msg"))
        val saved = File(provider.dir, "bak.db")
        assertTrue(saved.readBytes().contentEquals(RuntimeEnvironment.getApplication().getDatabasePath("$db.db").readBytes()))
    }
}
