/*
 * Provides static SQLite operations for a UTS plugin: table setup, raw query and execute,
 * builder-style select, insert, update, remove and batch insert, and backup, restore and direct
 * reads of database files. Each callback method gets a DBHelper through the app context and checks
 * the result object's "code" against 200. It then hands that object to success or fail, and always
 * to complete afterwards; any thrown error becomes a fail result. The builder methods turn option
 * objects into SQL text through formatSqlValue and the clause builders, then hand it to query or
 * execute. Every Async variant wraps its callback twin in a UTSPromise.
 */
package uts.sdk.modules.metaDatabase

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.DocumentsContract
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.UTSRegExp
import io.dcloud.uts._uO
import io.dcloud.uts.compareTo
import io.dcloud.uts.numberEquals
import io.dcloud.uts.replace
import io.dcloud.uts.resolveUTSKeyIterator
import io.dcloud.uts.substring
import io.dcloud.uts.toLowerCase
import io.dcloud.uts.toString
import io.dcloud.uts.toUpperCase
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream

/**
 * MetaDatabase SDK
 * 提供 SQLite 数据库的基本操作，包括初始化、增删改查等功能
 */
open class MetaDatabase {
    /**
     * All members live in the companion object, so callers use them as static functions and no
     * instance state is kept here. Connections are reached only through DBHelper or by opening a
     * file directly.
     */
    companion object {
        /**
         * 转义SQL字符串，防止SQL注入
         */
        private fun escapeSqlString(value: String): String {
            // Doubles every single quote so the value can sit inside a single-quoted SQL literal:
            // O'Brien becomes O''Brien. The caller adds the surrounding quotes.
            return value.replace(UTSRegExp("'", "g"), "''")
        }

        /**
         * 格式化SQL值，处理不同类型的数据
         */
        private fun formatSqlValue(value: Any?): String {
            // A null value is written as the bare keyword NULL, not as a quoted string.
            if (value == null) {
                return "NULL"
            }

            // 字符串类型
            if (UTSAndroid.`typeof`(value) == "string") {
                val str = value as String
                // 数字字符串也加引号，保留前导零与文本类型（数值列由 SQLite 按列类型转换）
                if (UTSRegExp("^-?\\d+(\\.\\d+)?$", "").test(str)) {
                    return "'$str'"
                }
                // 布尔字符串转换
                if (str == "true") {
                    return "1"
                }
                if (str == "false") {
                    return "0"
                }
                // 普通字符串加引号并转义
                return "'${escapeSqlString(str)}'"
            }

            // 布尔类型
            if (UTSAndroid.`typeof`(value) == "boolean") {
                // Booleans are written as the integers 1 and 0, matching the string conversion
                // above, since SQLite has no separate boolean type.
                return if (value as Boolean) "1" else "0"
            }

            // 数字类型
            if (UTSAndroid.`typeof`(value) == "number") {
                // Numbers are emitted unquoted, rendered with radix 10, so SQLite reads them as
                // numeric literals.
                return "${(value as Number).toString(10)}"
            }

            // 默认作为字符串处理
            return "'${escapeSqlString("${value.toString(10)}")}'"
        }

        /**
         * 回调 success 或 fail，之后都回调 complete
         */
        private fun respond(callback: ((UTSJSONObject) -> Unit)?, complete: ((UTSJSONObject) -> Unit)?, result: UTSJSONObject) {
            // Success or fail receives the result first, then complete gets the very same object.
            // Either callback may be null and is then skipped.
            callback?.invoke(result)
            complete?.invoke(result)
        }

        /**
         * 获取Android应用上下文
         */
        private fun getContext(): Context? {
            // Can return null when UTS has no application context. Every caller turns that into a
            // fail result or an empty answer instead of throwing.
            return UTSAndroid.getAppContext()
        }

        /**
         * 获取数据库实例
         */
        private fun getDB(dbName: String): DBHelper? {
            val context = getContext()
            if (context == null) {
                return null
            }
            // Connections are owned by DBHelper; this method only supplies the context and name.
            // Backup and restore later call DBHelper.releaseInstance with the same name.
            return DBHelper.getInstance(context, dbName)
        }

        /**
         * 初始化数据库，自动创建表
         *
         * @param options - 初始化数据库配置参数
         */
        fun initTable(options: DBInitOptions) {
            try {
                val fields = options.fields
                // Field definitions are validated before getDB is called, so a bad schema fails
                // without touching the database. validateFields reports through the same code-200
                // convention that is checked next.
                val validationResult = validateFields(fields)

                if (!numberEquals(validationResult.getNumber("code"), 200)) {
                    respond(options.fail, options.complete, validationResult)
                    return
                }

                val databaseName = options.databaseName
                val tableName = options.tableName
                val db = getDB(databaseName)
                if (db == null) {
                    respond(options.fail, options.complete, Response.fail("无法获取数据库实例"))
                    return
                }

                // DBHelper.init builds the table from the validated fields. Its result object goes
                // unchanged to success or fail, depending on its code.
                val initResult = db.init(tableName, fields)
                if (numberEquals(initResult.getNumber("code"), 200)) {
                    respond(options.success, options.complete, initResult)
                } else {
                    respond(options.fail, options.complete, initResult)
                }
            } catch (e: Throwable) {
                // Any exception, from validation or from the helper, ends in fail with the
                // exception's string form, and complete still runs.
                respond(options.fail, options.complete, Response.fail(e.toString()))
            }
        }

        /**
         * 初始化数据库（Promise版本）
         * @param options - 初始化数据库配置参数
         * @returns 返回一个 Promise 对象
         */
        fun initTableAsync(options: DBInitAsyncOptions): UTSPromise<UTSJSONObject> {
            // The promise resolves with the success result. It rejects with the result's msg text,
            // or a fixed message when msg is absent. No complete callback is forwarded, so promise
            // callers never get one.
            return UTSPromise { resolve, reject ->
                initTable(
                    DBInitOptions(
                        databaseName = options.databaseName,
                        tableName = options.tableName,
                        fields = options.fields,
                        success = { resolve(it) },
                        fail = { error ->
                            reject(error.getString("msg") ?: "数据库建表异常")
                        }
                    )
                )
            }
        }

        /**
         * 查询数据库中的数据（同步版本）
         *
         * @param options - 查询数据库的配置参数
         */
        fun query(options: DBQueryOptions) {
            try {
                val databaseName = options.databaseName
                val db = getDB(databaseName)
                if (db == null) {
                    respond(options.fail, options.complete, Response.fail("无法获取数据库实例"))
                    return
                }

                val sql = options.sql
                // The SQL string goes to selectSql unchanged; this method adds nothing to it and
                // only routes the result by its code.
                val selectResult = db.selectSql(sql)
                if (numberEquals(selectResult.getNumber("code"), 200)) {
                    respond(options.success, options.complete, selectResult)
                } else {
                    respond(options.fail, options.complete, selectResult)
                }
            } catch (e: Throwable) {
                respond(options.fail, options.complete, Response.fail(e.toString()))
            }
        }

        /**
         * 查询数据库中的数据（异步版本）
         * @param options - 查询数据库的配置参数
         * @returns 返回一个 Promise 对象，成功时返回查询结果
         */
        fun queryAsync(options: DBQueryAsyncOptions): UTSPromise<UTSJSONObject> {
            return UTSPromise { resolve, reject ->
                query(
                    DBQueryOptions(
                        databaseName = options.databaseName,
                        sql = options.sql,
                        success = { resolve(it) },
                        fail = { error ->
                            reject(error.getString("msg") ?: "数据库查询异常")
                        }
                    )
                )
            }
        }

        /**
         * 执行SQL命令（同步版本）
         *
         * @param options - 执行SQL命令的配置参数
         */
        fun execute(options: DBExecuteOptions) {
            try {
                val databaseName = options.databaseName
                val db = getDB(databaseName)
                if (db == null) {
                    respond(options.fail, options.complete, Response.fail("无法获取数据库实例"))
                    return
                }

                val sql = options.sql
                // A missing useTrans means no transaction is requested. Among the builders in this
                // file, only batchInsert passes true.
                val useTrans = options.useTrans ?: false
                // The sql passed here may be a single statement string or, from batchInsert, an
                // array of statements.
                val execResult = db.executeSql(sql, useTrans)
                if (numberEquals(execResult.getNumber("code"), 200)) {
                    respond(options.success, options.complete, execResult)
                } else {
                    respond(options.fail, options.complete, execResult)
                }
            } catch (e: Throwable) {
                respond(options.fail, options.complete, Response.fail(e.toString()))
            }
        }

        /**
         * 执行SQL命令（异步版本）
         * @param options - 执行SQL命令的配置参数
         * @returns 返回一个 Promise 对象，成功时返回执行结果
         */
        fun executeAsync(options: DBExecuteAsyncOptions): UTSPromise<UTSJSONObject> {
            return UTSPromise { resolve, reject ->
                execute(
                    DBExecuteOptions(
                        databaseName = options.databaseName,
                        sql = options.sql,
                        useTrans = options.useTrans ?: false,
                        success = { resolve(it) },
                        fail = { error ->
                            reject(error.getString("msg") ?: "数据库执行异常")
                        }
                    )
                )
            }
        }

        /**
         * 构建WHERE子句
         * @param where - where条件数组
         */
        private fun buildWhereClause(where: UTSArray<DBWhereCondition>?): String {
            // A null or empty condition list yields an empty string. Select, update and remove
            // then run against every row of the table.
            if (where == null || numberEquals(where.length, 0)) {
                return ""
            }

            val conditions = UTSArray<String>()

            for (condition in where) {
                val key = condition.key
                // The operator is uppercased, so "in" and "between" match the cases below. The key
                // is inserted exactly as given.
                val op = condition.op.toUpperCase()
                val value = condition.value

                // Example: [{key:"age", op:">=", value:18}, {key:"id", op:"in", value:[1, 2]}]
                // becomes " WHERE age >= 18 AND id IN (1, 2)". The numbers stay unquoted because
                // formatSqlValue emits them bare.
                when (op) {
                    "IN", "NOT IN" -> {
                        // IN 和 NOT IN 需要处理数组
                        if (UTSArray.isArray(value)) {
                            // Each element goes through formatSqlValue, so ["a", null] becomes
                            // ('a', NULL). An empty array yields the text "IN ()".
                            val valueArray = value as UTSArray<Any?>
                            val values = valueArray.map { v -> formatSqlValue(v) }
                            conditions.push("$key $op (${values.join(", ")})")
                        } else {
                            // The exception is not caught here. It propagates to the try block of
                            // select, update or remove, which reports it through fail.
                            throw Exception("$op 条件的值必须是数组")
                        }
                    }
                    "BETWEEN" -> {
                        // BETWEEN 需要两个值
                        if (UTSArray.isArray(value)) {
                            val valueArray = value as UTSArray<Any?>
                            // Exactly two elements are required: [1, 10] gives "key BETWEEN 1 AND
                            // 10", while one or three elements throw.
                            if (numberEquals(valueArray.length, 2)) {
                                conditions.push("$key BETWEEN ${formatSqlValue(valueArray[0])} AND ${formatSqlValue(valueArray[1])}")
                            } else {
                                throw Exception("BETWEEN 条件需要两个值")
                            }
                        } else {
                            throw Exception("BETWEEN 条件需要两个值")
                        }
                    }
                    "IS NULL", "IS NOT NULL" -> {
                        // NULL 判断不需要值
                        conditions.push("$key $op")
                    }
                    "LIKE" -> {
                        // LIKE 操作
                        conditions.push("$key LIKE ${formatSqlValue(value)}")
                    }
                    else -> {
                        // 标准比较操作: =, <>, !=, >, <, >=, <=
                        if (value == null) {
                            // A null value is rewritten because "= NULL" never matches in SQL. !=
                            // and <> become IS NOT NULL, and any other operator becomes IS NULL.
                            // For example, {key:"deleted_at", op:"=", value:null} gives
                            // "deleted_at IS NULL".
                            conditions.push(if (op == "!=" || op == "<>") "$key IS NOT NULL" else "$key IS NULL")
                        } else {
                            // Operators outside the cases above, such as >= or <, are placed
                            // verbatim between the key and the formatted value.
                            conditions.push("$key $op ${formatSqlValue(value)}")
                        }
                    }
                }
            }

            if (conditions.length > 0) {
                // Conditions are always joined with AND. The leading space lets the result be
                // appended directly after the table name.
                return " WHERE ${conditions.join(" AND ")}"
            }

            return ""
        }

        /**
         * 构建ORDER BY子句
         * @param order - 排序配置
         */
        private fun buildOrderClause(order: DBOrderBy?): String {
            if (order == null) {
                return ""
            }

            // The direction defaults to ASC when order.order is null and is uppercased otherwise.
            // So {field:"created", order:"desc"} gives " ORDER BY created DESC". The field name is
            // inserted unchanged.
            val orderDir = order.order?.toUpperCase() ?: "ASC"
            return " ORDER BY ${order.field} $orderDir"
        }

        /**
         * 构建LIMIT子句
         * @param limit - 限制返回记录数
         * @param offset - LIMIT子句的偏移量
         */
        private fun buildLimitClause(limit: Number?, offset: Number?): String {
            // A null, zero or negative limit omits the clause entirely. The offset is then dropped
            // too, since OFFSET is only emitted after LIMIT.
            if (limit == null || limit <= 0) {
                return ""
            }

            var clause = " LIMIT ${limit.toString(10)}"
            // Example: limit 10 with offset 20 gives " LIMIT 10 OFFSET 20". An offset of 0 or null
            // gives just " LIMIT 10".
            if (offset != null && offset > 0) {
                clause = "$clause OFFSET ${offset.toString(10)}"
            }

            return clause
        }

        /**
         * 查询数据库（同步版本）
         * @param options - 查询数据库的配置参数
         */
        fun select(options: DBSelectOptions) {
            try {
                val tableName = options.tableName
                val where = options.where
                val order = options.order
                val limit = options.limit
                val offset = options.offset

                // 构建SQL语句
                var sql = "SELECT * FROM $tableName"
                // Clauses are appended in the WHERE, ORDER BY, LIMIT order that SQL requires. Each
                // builder returns either an empty string or text starting with a space. For
                // example, table "users", one condition and limit 5 gives "SELECT * FROM users
                // WHERE ... LIMIT 5".
                sql += buildWhereClause(where)
                sql += buildOrderClause(order)
                sql += buildLimitClause(limit, offset)

                // 执行查询
                query(
                    DBQueryOptions(
                        databaseName = options.databaseName,
                        sql = sql,
                        success = options.success,
                        fail = options.fail,
                        complete = options.complete
                    )
                )
            } catch (e: Throwable) {
                // Only errors from building the SQL reach this catch, such as an IN value that is
                // not an array. Query handles its own failures and responds itself.
                respond(options.fail, options.complete, Response.fail(e.toString()))
            }
        }

        /**
         * 查询数据库（异步版本）
         * @param options - 查询数据库的配置参数
         * @returns 返回一个 Promise 对象，成功时返回查询结果
         */
        fun selectAsync(options: DBSelectAsyncOptions): UTSPromise<UTSJSONObject> {
            return UTSPromise { resolve, reject ->
                select(
                    DBSelectOptions(
                        databaseName = options.databaseName,
                        tableName = options.tableName,
                        where = options.where,
                        order = options.order,
                        limit = options.limit,
                        offset = options.offset,
                        success = { resolve(it) },
                        fail = { error ->
                            reject(error.getString("msg") ?: "查询失败")
                        }
                    )
                )
            }
        }

        /**
         * 插入数据（同步版本）
         * @param options - 插入数据的配置参数
         */
        fun insert(options: DBInsertOptions) {
            try {
                val tableName = options.tableName
                val data = options.data

                // 提取键和值
                val keys = UTSArray<String>()
                val values = UTSArray<String>()

                // Keys follow the data object's iteration order, and each value is formatted in
                // the same pass, so the column and value lists stay aligned. For example,
                // {name:"Ann", age:3} gives "INSERT INTO t (name, age) VALUES ('Ann', 3)".
                for (key in resolveUTSKeyIterator(data)) {
                    keys.push(key)
                    values.push(formatSqlValue(data[key]))
                }

                // 构建 INSERT 语句
                val sql = "INSERT INTO $tableName (${keys.join(", ")}) VALUES (${values.join(", ")})"

                // 执行插入
                execute(
                    DBExecuteOptions(
                        databaseName = options.databaseName,
                        sql = sql,
                        useTrans = null,
                        success = options.success,
                        fail = options.fail,
                        complete = options.complete
                    )
                )
            } catch (e: Throwable) {
                respond(options.fail, options.complete, Response.fail(e.toString()))
            }
        }

        /**
         * 插入数据（异步版本）
         * @param options - 插入数据的配置参数
         * @returns 返回一个 Promise 对象，成功时返回执行结果
         */
        fun insertAsync(options: DBInsertAsyncOptions): UTSPromise<UTSJSONObject> {
            // A failing insert resolves the promise with the fail result instead of rejecting, so
            // callers must inspect its code field. Reject is not used in this wrapper.
            return UTSPromise { resolve, reject ->
                insert(
                    DBInsertOptions(
                        databaseName = options.databaseName,
                        tableName = options.tableName,
                        data = options.data,
                        success = { resolve(it) },
                        fail = { result ->
                            // insert 失败时同样 resolve 返回结果
                            resolve(result)
                        }
                    )
                )
            }
        }

        /**
         * 更新数据（同步版本）
         * @param options - 更新数据的配置参数
         */
        fun update(options: DBUpdateOptions) {
            try {
                val tableName = options.tableName
                val data = options.data
                val where = options.where

                // 构建SET子句
                val setParts = UTSArray<String>()

                for (key in resolveUTSKeyIterator(data)) {
                    val value = data[key]
                    // 处理null值转为 SQL NULL
                    if (value == null) {
                        // Writing NULL directly gives the same text formatSqlValue would produce
                        // for null, so both paths agree.
                        setParts.push("$key = NULL")
                        continue
                    }

                    // Example: data {status:"done", note:null} with where id = 3 produces "UPDATE
                    // t SET status = 'done', note = NULL WHERE id = 3". Without a where list,
                    // every row is updated.
                    setParts.push("$key = ${formatSqlValue(value)}")
                }

                // 构建WHERE 子句
                val whereClause = buildWhereClause(where)

                // 构建 UPDATE SQL
                val sql = "UPDATE $tableName SET ${setParts.join(", ")}$whereClause"

                // 执行更新
                execute(
                    DBExecuteOptions(
                        databaseName = options.databaseName,
                        sql = sql,
                        useTrans = null,
                        success = options.success,
                        fail = options.fail,
                        complete = options.complete
                    )
                )
            } catch (e: Throwable) {
                // Reached when building the WHERE clause throws, for instance on a bad BETWEEN
                // value. The statement is then never executed.
                respond(options.fail, options.complete, Response.fail(e.toString()))
            }
        }

        /**
         * 更新数据（异步版本）
         * @param options - 更新数据的配置参数
         * @returns 返回一个 Promise 对象，成功时返回执行结果
         */
        fun updateAsync(options: DBUpdateAsyncOptions): UTSPromise<UTSJSONObject> {
            return UTSPromise { resolve, reject ->
                update(
                    DBUpdateOptions(
                        databaseName = options.databaseName,
                        tableName = options.tableName,
                        where = options.where,
                        data = options.data,
                        success = { resolve(it) },
                        fail = { error ->
                            reject(error.getString("msg") ?: "更新失败")
                        }
                    )
                )
            }
        }

        /**
         * 删除数据（同步版本）
         * @param options - 删除数据的配置参数
         */
        fun remove(options: DBRemoveOptions) {
            try {
                val tableName = options.tableName
                // With no conditions the statement stays a plain "DELETE FROM table", which
                // removes every row.
                var sql = "DELETE FROM $tableName"
                sql += buildWhereClause(options.where)

                // 执行删除
                execute(
                    DBExecuteOptions(
                        databaseName = options.databaseName,
                        sql = sql,
                        useTrans = null,
                        success = options.success,
                        fail = options.fail,
                        complete = options.complete
                    )
                )
            } catch (e: Throwable) {
                // Errors thrown while building the WHERE clause end here. Execution errors are
                // reported by execute itself.
                respond(options.fail, options.complete, Response.fail(e.toString()))
            }
        }

        /**
         * 删除数据（异步版本）
         * @param options - 删除数据的配置参数
         * @returns 返回一个 Promise 对象，成功时返回执行结果
         */
        fun removeAsync(options: DBRemoveAsyncOptions): UTSPromise<UTSJSONObject> {
            return UTSPromise { resolve, reject ->
                remove(
                    DBRemoveOptions(
                        databaseName = options.databaseName,
                        tableName = options.tableName,
                        where = options.where,
                        success = { resolve(it) },
                        fail = { error ->
                            reject(error.getString("msg") ?: "删除失败")
                        }
                    )
                )
            }
        }

        /**
         * 批量插入数据（同步版本）
         * @param options - 批量插入的配置参数
         */
        fun batchInsert(options: DBBatchInsertOptions) {
            try {
                val items = options.items

                val sqls = UTSArray<String>()

                // Each item becomes one INSERT statement, built the same way as in insert. The
                // table name is read per item, so one batch may target several tables.
                for (item in items) {
                    // A missing tableName on an item becomes an empty string in the generated
                    // statement.
                    val tableName = item.tableName ?: ""
                    val data = item.data

                    val keys = UTSArray<String>()
                    val values = UTSArray<String>()

                    for (key in resolveUTSKeyIterator(data)) {
                        keys.push(key)
                        values.push(formatSqlValue(data[key]))
                    }

                    val sql = "INSERT INTO $tableName (${keys.join(", ")}) VALUES (${values.join(", ")})"
                    // Statements are collected in item order and sent together with useTrans true.
                    // So executeSql receives them all in one call under its transaction handling.
                    sqls.push(sql)
                }

                // 使用事务执行批量插入
                execute(
                    DBExecuteOptions(
                        databaseName = options.databaseName,
                        sql = sqls,
                        useTrans = true,
                        success = options.success,
                        fail = options.fail,
                        complete = options.complete
                    )
                )
            } catch (e: Throwable) {
                respond(options.fail, options.complete, Response.fail(e.toString()))
            }
        }

        /**
         * 批量插入数据（异步版本）
         * 使用事务执行批量插入
         * @param options - 批量插入的配置参数
         * @returns 返回一个 Promise 对象，成功时返回执行结果
         */
        fun batchInsertAsync(options: DBBatchInsertAsyncOptions): UTSPromise<UTSJSONObject> {
            return UTSPromise { resolve, reject ->
                batchInsert(
                    DBBatchInsertOptions(
                        databaseName = options.databaseName,
                        items = options.items,
                        success = { resolve(it) },
                        fail = { error ->
                            reject(error.getString("msg") ?: "批量插入失败")
                        }
                    )
                )
            }
        }

        // ==================== 备份与恢复相关方法 ====================

        /**
         * 获取数据库文件路径
         */
        private fun getDbFile(dbName: String): File? {
            // The name is mapped through DBHelper.normalizeDbName, the same mapping scanOldDbFiles
            // uses for its comparison. It is then resolved under the app's database directory with
            // getDatabasePath. The returned file need not exist.
            val context = getContext() ?: return null
            val fullName = DBHelper.normalizeDbName(dbName)
            return context.getDatabasePath(fullName)
        }

        /**
         * 检查数据库是否存在
         * @param dbName - 数据库名称
         */
        fun isDbExists(dbName: String): Boolean {
            try {
                val dbFile = getDbFile(dbName)
                // Any failure, including a missing context, is reported as false rather than
                // thrown.
                return dbFile != null && dbFile.exists()
            } catch (_: Throwable) {
                return false
            }
        }

        /**
         * 读取指定表的数据（直接读取，不执行 init 操作）
         * @param dbName - 数据库名称（可能含扩展名）
         * @param tableName - 表名
         */
        fun readTableData(dbName: String, tableName: String): UTSJSONObject {
            try {
                val dbFile = getDbFile(dbName)
                if (dbFile == null || !dbFile.exists()) {
                    return Response.fail("数据库文件不存在")
                }

                // 以只读模式打开数据库
                val db = SQLiteDatabase.openDatabase(dbFile.absolutePath, null, SQLiteDatabase.OPEN_READONLY)
                if (db == null) {
                    return Response.fail("无法打开数据库文件")
                }

                // The finally block closes the database on every exit after opening, including the
                // empty-array return and any exception while reading rows.
                try {
                    // 检查表是否存在
                    val tableCursor = db.rawQuery(
                        "SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                        arrayOf(tableName)
                    )
                    // The table name is bound as a query parameter when checking sqlite_master,
                    // and a count above zero means the table exists. A missing table returns
                    // success with an empty array, not a fail.
                    val tableExists = tableCursor.count > 0
                    tableCursor.close()

                    if (!tableExists) {
                        return Response.success(UTSArray<UTSJSONObject>())
                    }

                    // 查询全部数据
                    val cursor = db.rawQuery("SELECT * FROM $tableName", null)
                    val results = UTSArray<UTSJSONObject>()

                    // Every row becomes a JSON object keyed by column name. Each cell keeps its
                    // SQLite storage class: INTEGER maps to Long, FLOAT to Double, TEXT to String,
                    // NULL to null and BLOB to a byte array.
                    while (cursor.moveToNext()) {
                        val item = _uO()
                        val columnCount = cursor.columnCount
                        for (i in 0 until columnCount) {
                            val colName = cursor.getColumnName(i)
                            when (cursor.getType(i)) {
                                Cursor.FIELD_TYPE_STRING -> {
                                    item.set(colName, cursor.getString(i) as Any)
                                }
                                Cursor.FIELD_TYPE_INTEGER -> {
                                    item.set(colName, cursor.getLong(i) as Any)
                                }
                                Cursor.FIELD_TYPE_FLOAT -> {
                                    item.set(colName, cursor.getDouble(i) as Any)
                                }
                                Cursor.FIELD_TYPE_NULL -> {
                                    item.set(colName, null)
                                }
                                Cursor.FIELD_TYPE_BLOB -> {
                                    item.set(colName, cursor.getBlob(i) as Any)
                                }
                            }
                        }
                        results.push(item)
                    }
                    cursor.close()

                    return Response.success(results)
                } finally {
                    // 只读操作不需要 commit，但必须关闭数据库
                    db.close()
                }
            } catch (e: Throwable) {
                // Errors from opening the file or running the queries become a fail result
                // carrying the exception message.
                return Response.fail("读取表数据失败: ${e.message}")
            }
        }

        /**
         * 扫描旧版本数据库文件（扩展名为 .db 的数据库），排除当前实例自身
         * @param currentDbName - 当前数据库名称
         */
        fun scanOldDbFiles(currentDbName: String): UTSArray<String> {
            try {
                val context = getContext() ?: return UTSArray<String>()
                // 获取应用数据库目录
                val dbDir = context.getDatabasePath("_probe_.db").parentFile
                if (dbDir == null || !dbDir.exists()) {
                    return UTSArray<String>()
                }

                // The current name is normalized the same way as in getDbFile so it can be
                // compared with plain file names in the directory.
                val currentFullName = DBHelper.normalizeDbName(currentDbName)
                val allFiles = dbDir.listFiles() ?: return UTSArray<String>()
                val oldDbs = UTSArray<String>()

                // The suffix test is case-insensitive, so "NOTES.DB" becomes "NOTES" after the
                // last three characters are cut. Sidecar files such as "x.db-wal" do not end in
                // .db and are skipped. The current database's own file is excluded.
                for (file in allFiles) {
                    val name = file.name
                    // 只扫描以 .db 结尾但不是当前实例自身的文件
                    if (name.toLowerCase().endsWith(".db") && name != currentFullName) {
                        // 返回去掉 .db 后缀的名称
                        oldDbs.push(name.substring(0, name.length - 3))
                    }
                }

                return oldDbs
            } catch (_: Throwable) {
                // Any I/O or permission error yields an empty list, the same answer as a missing
                // directory.
                return UTSArray<String>()
            }
        }

        /**
         * 删除数据库同级的临时文件（-wal、-shm、-journal）
         * @param dbFile - 数据库文件
         */
        private fun removeSidecarFiles(dbFile: File) {
            // Paths are built by appending the SQLite sidecar suffixes to the full database path.
            // Delete results are not checked, so a file that cannot be deleted stays in place
            // without an error.
            val walFile = File(dbFile.absolutePath + "-wal")
            val shmFile = File(dbFile.absolutePath + "-shm")
            val journalFile = File(dbFile.absolutePath + "-journal")
            if (walFile.exists()) walFile.delete()
            if (shmFile.exists()) shmFile.delete()
            if (journalFile.exists()) journalFile.delete()
        }

        /**
         * 备份数据库文件到用户指定的外部文件夹
         * @param options - 备份配置参数
         */
        fun backupFile(options: DBBackupFileOptions) {
            try {
                val context = getContext()
                if (context == null) {
                    respond(options.fail, options.complete, Response.fail("无法获取应用上下文"))
                    return
                }

                val dbFile = getDbFile(options.databaseName)
                if (dbFile == null || !dbFile.exists()) {
                    respond(options.fail, options.complete, Response.fail("数据库文件不存在"))
                    return
                }

                // 第一步：释放内部数据库单例，关闭内部数据库连接
                DBHelper.releaseInstance(options.databaseName)

                // 第二步：删除数据库同级文件（-wal、-shm、-journal）
                removeSidecarFiles(dbFile)

                // 第三步：使用 SAF 将 .db 文件写入目标文件夹
                val treeUri = Uri.parse(options.destinationUri)
                // releaseInstance has already run before removeSidecarFiles, so the sidecar files
                // are deleted only after the helper for this name was released. Reversing the two
                // would delete files that an open connection may still be using.
                val contentResolver = context.contentResolver

                // destinationUri must be a document tree URI. getTreeDocumentId extracts the
                // tree's root document id, and buildDocumentUriUsingTree turns it into the
                // folder's document URI that createDocument needs as a parent.
                val documentUri = DocumentsContract.buildDocumentUriUsingTree(
                    treeUri,
                    DocumentsContract.getTreeDocumentId(treeUri)
                )

                // Without backupFileName, the copy keeps the database file's own name.
                val backupName = options.backupFileName ?: dbFile.name
                val fileUri = DocumentsContract.createDocument(
                    contentResolver,
                    documentUri,
                    "application/octet-stream",
                    backupName
                )

                // A null URI from createDocument means the provider did not create the file in
                // that folder.
                if (fileUri == null) {
                    respond(options.fail, options.complete, Response.fail("目标文件夹无效"))
                    return
                }

                // 第四步：仅将 .db 文件写入目标文件夹（不复制 -wal、-shm、-journal）
                val outputStream: OutputStream? = contentResolver.openOutputStream(fileUri)
                if (outputStream == null) {
                    respond(options.fail, options.complete, Response.fail("无法写入目标文件"))
                    return
                }

                // Both streams are closed by use blocks whether or not copying succeeds. The loop
                // copies DEFAULT_BUFFER_SIZE chunks until read returns -1 at end of file. Only the
                // main database file is copied.
                outputStream.use {
                    FileInputStream(dbFile).use { inputStream ->
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        var bytesRead: Int
                        while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                            outputStream.write(buffer, 0, bytesRead)
                        }

                        outputStream.flush()
                    }
                }

                // On success the result holds the requested file name and the URI of the created
                // document.
                respond(options.success, options.complete, Response.success(_uO(
                    "fileName" to backupName as Any,
                    "fileUri" to fileUri.toString() as Any
                ), "数据库备份成功"))
            } catch (e: Throwable) {
                // Errors from parsing the URI, from the document provider or from the copy land
                // here with the exception message.
                respond(options.fail, options.complete, Response.fail("数据库备份失败: ${e.message}"))
            }
        }

        /**
         * 备份数据库文件（异步版本）
         * @param options - 备份配置参数
         * @returns Promise
         */
        fun backupFileAsync(options: DBBackupFileAsyncOptions): UTSPromise<UTSJSONObject> {
            return UTSPromise { resolve, reject ->
                backupFile(DBBackupFileOptions(
                    databaseName = options.databaseName,
                    destinationUri = options.destinationUri,
                    backupFileName = options.backupFileName,
                    success = { resolve(it) },
                    fail = { error ->
                        reject(error.getString("msg") ?: "数据库备份失败")
                    }
                ))
            }
        }

        /**
         * 从备份文件恢复数据库
         * @param options - 恢复配置参数
         */
        fun restoreFile(options: DBRestoreFileOptions) {
            try {
                // Only the destination path is resolved here. The database file itself may be
                // missing, in which case copyFile creates it.
                val dbFile = getDbFile(options.databaseName)
                if (dbFile == null) {
                    respond(options.fail, options.complete, Response.fail("无法获取数据库文件路径"))
                    return
                }

                // sourcePath is a plain filesystem path opened with File, unlike the content URI
                // that backupFile writes to.
                val sourceFile = File(options.sourcePath)
                if (!sourceFile.exists()) {
                    respond(options.fail, options.complete, Response.fail("备份文件不存在"))
                    return
                }

                // 第一步：释放内部数据库单例，关闭内部数据库连接
                DBHelper.releaseInstance(options.databaseName)

                // 第二步：删除数据库同级文件（-wal、-shm、-journal）
                removeSidecarFiles(dbFile)

                // 第三步：将备份文件复制覆盖到数据库位置
                val result = copyFile(sourceFile, dbFile)
                // The helper is released and the sidecar files removed before the copy, so no
                // -wal, -shm or -journal file from the old database remains beside the restored
                // file. A failed copy result is passed to fail unchanged.
                if (!numberEquals(result.getNumber("code"), 200)) {
                    respond(options.fail, options.complete, result)
                    return
                }

                // On success the result carries the absolute path of the overwritten database
                // file.
                respond(options.success, options.complete, Response.success(_uO(
                    "filePath" to dbFile.absolutePath as Any
                ), "数据库恢复成功"))
            } catch (e: Throwable) {
                respond(options.fail, options.complete, Response.fail("数据库恢复失败: ${e.message}"))
            }
        }

        /**
         * 从备份文件恢复数据库（异步版本）
         * @param options - 恢复配置参数
         * @returns Promise
         */
        fun restoreFileAsync(options: DBRestoreFileAsyncOptions): UTSPromise<UTSJSONObject> {
            return UTSPromise { resolve, reject ->
                restoreFile(DBRestoreFileOptions(
                    databaseName = options.databaseName,
                    sourcePath = options.sourcePath,
                    success = { resolve(it) },
                    fail = { error ->
                        reject(error.getString("msg") ?: "数据库恢复失败")
                    }
                ))
            }
        }

        /**
         * 复制文件（使用 Java IO）
         * @param source - 源文件
         * @param dest - 目标文件
         */
        private fun copyFile(source: File, dest: File): UTSJSONObject {
            try {
                // 确保目标目录存在
                val destDir = dest.parentFile
                // Missing parent directories are created first. The mkdirs result is not checked,
                // so a failure shows up as an exception when the output stream opens.
                if (destDir != null && !destDir.exists()) {
                    destDir.mkdirs()
                }

                // FileOutputStream truncates an existing destination, so the old content is fully
                // replaced. Both streams are closed by use even when a read or write throws.
                FileInputStream(source).use { inputStream ->
                    FileOutputStream(dest).use { outputStream ->
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        var bytesRead: Int
                        while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                            outputStream.write(buffer, 0, bytesRead)
                        }

                        outputStream.flush()
                    }
                }

                // Success carries null data, because restoreFile only inspects the code.
                return Response.success(null)
            } catch (e: Throwable) {
                // Exceptions become a fail result instead of propagating, so restoreFile sees them
                // through its code check.
                return Response.fail("文件复制失败: ${e.message}")
            }
        }
    }
}
