/*
 * Keeps one SQLite helper per normalized database name in a companion cache, so "users" and
 * "users.db" share one instance until releaseInstance closes it and removes it. Methods return
 * UTSJSONObject envelopes built by Response, and init chains them. For a missing table, init
 * builds a CREATE statement and runs createTable. For an existing table, it diffs columns,
 * validates the missing ones, builds ALTER statements and runs batchAddColumns. Each step's code
 * must equal 200 before the next runs, and the first failing message is returned. executeSql and
 * selectSql screen raw statements by their leading keyword into separate write and read paths.
 */
package uts.sdk.modules.metaDatabase

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSRegExp
import io.dcloud.uts.console
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toLowerCase
import io.dcloud.uts.toUpperCase

// 添加内部助手类
class DBHelper(context: Context, name: String) : SQLiteOpenHelper(context, name, null, 1){

    /**
     * The cache lives in the companion object, so it is shared by every caller in the process and
     * keyed only by the normalized name.
     */
    companion object{
        // 静态变量，缓存已初始化的数据库
        private var instances:Map<String, DBHelper> = Map<String, DBHelper>();

        /**
         * 标准化数据库名，确保所有路径使用同一格式
         * @param name 数据库名（可能包含或不包含.db后缀）
         * @return 标准化后的数据库名（统一带.db后缀）
         */
        fun normalizeDbName(name:String) : String {
            // 统一处理：确保返回标准格式的数据库名
            var normalizedName = name.trim();
            
            // Trimming comes first, so a whitespace-only name such as "  " also falls back to
            // "default.db".
            if(normalizedName == ""){
                normalizedName = "default.db";
            }
            
            // 确保格式一致性：始终带有.db后缀
            if(!(normalizedName.toLowerCase().endsWith(".db"))){
                // The suffix test is case-insensitive: "data" becomes "data.db" but "Data.DB" is
                // kept as is, which makes it a different cache key from "data.db".
                normalizedName = normalizedName + ".db";
            }
            
            return normalizedName;
        }

        /**
         * 静态工厂方法，返回单例实例
         */
        fun getInstance(context: Context, name: String): DBHelper {
            // 确保数据库名始终带有.db后缀
            val dbName = normalizeDbName(name);

            // The context is used only when a name is first seen; later calls for the same name
            // ignore the context they pass.
            if (!instances.has(dbName)) {
                instances[dbName] = DBHelper(context, dbName);
            }

            // The non-null assertion holds because the entry was just ensured above.
            return instances[dbName]!!;
        }

        /**
         * 释放指定数据库的实例
         */
        fun releaseInstance(name:String) {
            // 确保数据库名始终带有.db后缀
            val dbName = normalizeDbName(name);

            // An unknown name is a no-op.
            val instance = instances[dbName];
            if (instance != null) {
                // The helper is closed before its entry is removed, so the next getInstance for
                // this name builds a fresh helper.
                instance.close();
                instances.delete(dbName);
            }
        }
    }

    // 添加执行SQL方法
    fun executeSql(sql:Any, useTrans:Boolean = false) : UTSJSONObject{
        // A single string becomes a one-element array; any other value is cast to a string array.
        var sqlArr:UTSArray<String> = if (UTSAndroid.`typeof`(sql) == "string") {
            _uA(sql as String)
        } else {
            sql as UTSArray<String>
        };

        // 只检查数组是否为空
        if(numberEquals(sqlArr.length, 0)){
            // An empty batch is rejected before any database is opened.
            return Response.fail("请传入 SQL 语句");
        }

        // 验证所有SQL语句
        if(!sqlArr.every(fun(statement : String): Boolean {
            // Because every() is used, one non-matching statement rejects the whole batch and
            // nothing runs; e.g. [" insert into t ...", "SELECT 1"] fails on the second.
            val trimmed = statement.trim();
            // 只检查是否为写操作
            val isWrite = UTSRegExp("^(INSERT|UPDATE|DELETE|CREATE|ALTER|DROP|PRAGMA)", "i").test(trimmed);
            // The regex is anchored at the start and case-insensitive, so after trimming only the
            // leading keyword decides.
            return isWrite;
        })){
            return Response.fail("仅支持写操作");
        }

        try {
            val db = this.getWritableDatabase();
            // 如果启用事务，则在事务中执行操作
            if(useTrans){
                // In a transaction, a failing statement throws before setTransactionSuccessful, so
                // endTransaction rolls back the statements that already ran.
                db.beginTransaction();
                try{
                    // 执行数组中的每条SQL语句
                    for(statement in sqlArr){
                        // 处理每条SQL语句
                        val trimmedStatement = statement.trim();
                        db.execSQL(trimmedStatement);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } else {
                // 不使用事务，直接执行
                for(statement in sqlArr){
                    // 处理每条SQL语句
                    val trimmedStatement = statement.trim();
                    db.execSQL(trimmedStatement);
                }
            }

            return Response.success(null);
        } catch(e : Throwable) {
            return Response.fail("执行失败: "+e.message);
        }
    }

    fun selectSql(sql : String) : UTSJSONObject{
        val trimmed = sql.trim();
        if (!trimmed.toUpperCase().startsWith("SELECT") && !trimmed.toUpperCase().startsWith("PRAGMA")) {
            return Response.fail("仅支持 SELECT / PRAGMA 语句")
        }
        try {
            val db = this.getReadableDatabase()
            // No bind arguments are passed, so the statement must be complete text.
            val cursor = db.rawQuery(trimmed, null)
            // 每行数据以列名为键组成一个对象
            val result = UTSArray<UTSJSONObject>()
            // use() closes the cursor even when reading a row throws.
            cursor.use {
                while (cursor.moveToNext()) {
                    val rowData = _uO()
                    for (i in (0 ..< cursor.getColumnCount())) {
                        val columnName = cursor.getColumnName(i)
                        // Each cell is converted by its SQLite storage type, so one column can
                        // yield Long in one row and String in another; blobs come back as
                        // ByteArray.
                        when (cursor.getType(i)) {
                            Cursor.FIELD_TYPE_NULL    -> rowData.set(columnName, null)
                            Cursor.FIELD_TYPE_INTEGER -> rowData.set(columnName, cursor.getLong(i))
                            Cursor.FIELD_TYPE_FLOAT   -> rowData.set(columnName, cursor.getDouble(i))
                            Cursor.FIELD_TYPE_STRING  -> rowData.set(columnName, cursor.getString(i))
                            Cursor.FIELD_TYPE_BLOB    -> rowData.set(columnName, cursor.getBlob(i))
                            else                      -> rowData.set(columnName, null)
                        }
                    }
                    // Rows keep cursor order; a query with no rows returns success with an empty
                    // array.
                    result.push(rowData);
                }
            }
            return Response.success(result)
        } catch (e : Throwable) {
            return Response.fail("查询失败: " + e.message)
        }
    }

    /**
     * The name is bound as a parameter and matched exactly against sqlite_master; any error is
     * logged and reported as false, so init would then try to create the table.
     */
    fun isTableExists(tableName: String): Boolean {
        return try {
            val db = readableDatabase
            val cursor = db.rawQuery(
                "SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                arrayOf(tableName)
            )
            val exists = cursor.count > 0
            cursor.close()
            exists
        } catch (e: Throwable) {
            console.error("检查表是否存在时出错:", e)
            false
        }
    }

    fun getTableMissingFields(tableName: String, fields: UTSArray<DBField>): UTSJSONObject {
        try {
            // 获取可读数据库实例
            val db = this.getReadableDatabase()

            // 校验表名是否合法（仅允许字母、数字和下划线）
            if (!UTSRegExp("^[A-Za-z0-9_]+$", "").test(tableName)) {
                return Response.fail("表名不合法")
            }

            val sql = "PRAGMA table_info("+tableName+")"


            // 执行查询语句
            val cursor = db.rawQuery(sql, null)

            // 用于存储表中已有列名的集合
            val existingColumns = UTSArray<String>()
            while (cursor.moveToNext()) {
                // 从查询结果中获取列名并添加到集合中
                existingColumns.push(cursor.getString(cursor.getColumnIndexOrThrow("name")))
            }
            cursor.close()

            // 用于存储表中缺失的字段列表
            val missingFields = UTSArray<DBField>()
            // Matching uses exact string comparison through includes, and a field listed twice is
            // pushed twice if missing.
            for (field in fields) {
                // 判断当前字段是否不在已有列名集合中
                if (!existingColumns.includes(field.name)) {
                    // 如果字段缺失，将其添加到缺失字段列表中
                    missingFields.push(field)
                }
            }
            // 返回查询到的缺失字段（为空时代表无缺失）
            return Response.success(missingFields)
        } catch (e : Throwable) {
            // 捕获并返回查询列名时发生的错误信息
            return Response.fail("校检字段错误:" + e)
        }
    }



    /**
     * 创建表的通用方法
     * @param sql 完整的建表 SQL 语句，如：
     *  - "CREATE TABLE test (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)"
     *  - "CREATE VIRTUAL TABLE fts USING fts3(content)"
     *  - "CREATE TABLE users (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, age INTEGER)"
     * @return 返回创建结果
     */
    fun createTable(sql: String) : UTSJSONObject {
        val trimmed = sql.trim();
        if (trimmed.isEmpty()) {
            return Response.fail("SQL 语句不能为空")
        }

        // 安全校验：仅允许建表语句
        val upper = trimmed.toUpperCase();
        // The check is a prefix test on the uppercased text: "create table if not exists t(...)"
        // passes, while "CREATE  TABLE" with two spaces does not.
        if (!upper.startsWith("CREATE TABLE") && !upper.startsWith("CREATE VIRTUAL TABLE")) {
            return Response.fail("仅支持 CREATE TABLE 语句")
        }

        try {
            val db = writableDatabase
            try {
                db.beginTransaction()
                // 直接执行用户传入的完整 SQL
                db.execSQL(trimmed)
                db.setTransactionSuccessful()
                // Returning inside the try still runs the finally, and because success was marked
                // first, endTransaction commits.
                return Response.success(null, "创建成功")
            } finally {
                db.endTransaction()
            }
        } catch (e: Throwable) {
            return Response.fail("创建表失败: ${e.message}")
        }
    }

    /**
     * 批量新增字段
     */
    fun batchAddColumns(sqlList: UTSArray<String>): UTSJSONObject {
        // No keyword screening happens here; the caller is expected to pass only ALTER statements.
        if (numberEquals(sqlList.length, 0)) {
            return Response.fail("SQL 语句数组不能为空");
        }

        try {
            val db = writableDatabase;
            // All statements share one transaction, so if any fails, none of the new columns are
            // kept.
            db.beginTransaction();
            try {
                for (sql in sqlList) {
                    db.execSQL(sql.trim());
                }
                db.setTransactionSuccessful();
                return Response.success(null, "批量新增字段成功");
            } finally {
                db.endTransaction();
            }
        } catch (e : Throwable) {
            return Response.fail("批量新增字段失败: ${e.message}");
        }
    }

    // 核心的数据库初始化方法
    fun init(tableName: String, fields: UTSArray<DBField>): UTSJSONObject {
        // 表名非空
        if (tableName.trim() == "") {
            // A whitespace-only name is rejected as empty.
            return Response.fail("表名不能为空");
        }

        // 情况1：表不存在，创建表
        if (!isTableExists(tableName)) {
            // 调用模块中的Kotlin函数生成SQL
            val fieldsToSqliteResult = fieldsToSqliteString(tableName, fields);
            // 检查生成结果
            if (!numberEquals(fieldsToSqliteResult.getNumber("code"), 200)) {
                // The generator's message is required to be present here; a missing msg throws.
                val errorMsg = fieldsToSqliteResult.getString("msg");
                return Response.fail(errorMsg!!);
            }

            val createTableSql = fieldsToSqliteResult.getString("data");
            if (createTableSql == null) {
                return Response.fail("SQL 语句生成失败");
            }

            // 执行建表
            val createResult = createTable(createTableSql);  // this helper method

            // On success the generator's data is dropped and a fixed message is returned.
            if (numberEquals(createResult.getNumber("code"), 200)) {
                return Response.success(null, "表创建成功");
            } else {
                return Response.fail(createResult.getString("msg")!!);
            }
        } else {
            // 情况2：表已存在，校验字段缺失并添加
            val missingFieldsResult = getTableMissingFields(tableName, fields);
            if (!numberEquals(missingFieldsResult.getNumber("code"), 200)) {
                return Response.fail(missingFieldsResult.getString("msg")!!);
            }

            // Columns that exist in the table but not in fields are ignored; init only adds and
            // never drops columns.
            val missingFields = missingFieldsResult.getArray("data") as UTSArray<DBField>;
            if (numberEquals(missingFields.length, 0)) {
                return Response.success(null, "表无变化");
            }

            // 验证字段是否可新增
            val validationResult = validateAddFieldLegal(missingFields);
            if (!numberEquals(validationResult.getNumber("code"), 200)) {
                // Unlike the other steps, a missing message here falls back to a default text.
                val errorMsg = validationResult.getString("msg") ?: "校验字段合法性失败";
                return Response.fail(errorMsg);
            }

            // 生成 ALTER TABLE SQL
            val addColumnResult = buildAddColumnSqlList(tableName, missingFields);
            if (!numberEquals(addColumnResult.getNumber("code"), 200)) {
                return Response.fail(addColumnResult.getString("msg")!!);
            }

            val sqlList = addColumnResult.getArray("data") as UTSArray<String>;
            // 执行批量新增字段
            val batchResult = batchAddColumns(sqlList);  // this helper method

            // Only the batch result's code decides; its own success message is replaced.
            if (numberEquals(batchResult.getNumber("code"), 200)) {
                return Response.success(null, "新增字段成功");
            } else {
                return Response.fail(batchResult.getString("msg")!!);
            }
        }
    }

    // Implement the required SQLiteOpenHelper abstract methods
    override fun onCreate(db: SQLiteDatabase) {
        // You can create initial tables here if needed
        // This is called when the database is created for the first time
    }

    /**
     * The version is fixed at 1 in the constructor, so schema changes go through init's ALTER
     * TABLE path rather than version upgrades.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Handle database upgrades here
        // This is called when the database version changes
    }
}
