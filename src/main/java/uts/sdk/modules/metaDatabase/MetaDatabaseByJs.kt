/*
 * Turns JSON-object option bags from the JS side into the typed option objects of the database
 * operations, then calls the operation of the same name without the ByJs suffix. Each
 * callback-style method copies the data fields across. It also wraps success, fail and complete in
 * lambdas that forward to the caller's callbacks, so the typed operation never sees the
 * JSON-object types. Each suspend variant builds async options with no callbacks, calls the async
 * operation and returns its result through toDeferred. No state is kept; every method is a
 * companion function.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.toDeferred

/**
 * Every member sits in the companion, so callers reach the methods through the class name without
 * creating an instance.
 */
open class MetaDatabaseByJs : MetaDatabase() {
    companion object{
        /**
         * Field values are copied as they are, with no defaults or checks here. A callback left
         * null in options is skipped by the safe call, so leaving out success, fail or complete
         * only drops that one notification.
         */
        fun initTableByJs(options: DBInitOptionsJSONObject) {
            // The wrapping lambdas capture options and read its callback only when invoked, so the
            // result or error object reaches the JS callback unchanged, null included.
            initTable(DBInitOptions(
                databaseName = options.databaseName,
                tableName = options.tableName,
                fields = options.fields,
                success = { result : UTSJSONObject? ->
                    options.success?.invoke(result)
                },
                fail = { error : UTSJSONObject? ->
                    options.fail?.invoke(error)
                },
                complete = { result : UTSJSONObject? ->
                    options.complete?.invoke(result)
                }
            ))
        }

        /**
         * The async options carry only the data fields, so the outcome comes back as the awaited
         * value instead of through callbacks.
         */
        suspend fun initTableAsyncByJs(options: DBInitAsyncOptionsJSONObject) = initTableAsync(DBInitAsyncOptions(
            databaseName = options.databaseName,
            tableName = options.tableName,
            fields = options.fields
        )).toDeferred();
        

        /**
         * The sql string is forwarded untouched under databaseName; nothing here escapes, splits
         * or checks it.
         */
        fun queryByJs(options: DBQueryOptionsJSONObject) {
            query(DBQueryOptions(
                databaseName = options.databaseName,
                sql = options.sql,
                success = { result : UTSJSONObject? ->
                    options.success?.invoke(result)
                },
                fail = { error : UTSJSONObject? ->
                    options.fail?.invoke(error)
                },
                complete = { result : UTSJSONObject? ->
                    options.complete?.invoke(result)
                }
            ))
        }

        /**
         * Takes the same databaseName and sql as queryByJs, without callbacks, and passes the
         * result of queryAsync through toDeferred.
         */
        suspend fun queryAsyncByJs(options: DBQueryAsyncOptionsJSONObject) = queryAsync(DBQueryAsyncOptions(
            databaseName = options.databaseName,
            sql = options.sql
        )).toDeferred();

        /**
         * useTrans is forwarded as given, so execute alone decides how it is applied.
         */
        fun executeByJs(options: DBExecuteOptionsJSONObject) {
            execute(DBExecuteOptions(
                databaseName = options.databaseName,
                sql = options.sql,
                useTrans = options.useTrans,
                success = { result : UTSJSONObject? ->
                    options.success?.invoke(result)
                },
                fail = { error : UTSJSONObject? ->
                    options.fail?.invoke(error)
                },
                complete = { result : UTSJSONObject? ->
                    options.complete?.invoke(result)
                }
            ))
        }

        /**
         * Carries the same three data fields as executeByJs, so switching between the callback and
         * awaited forms changes no inputs.
         */
        suspend fun executeAsyncByJs(options: DBExecuteAsyncOptionsJSONObject) = executeAsync(DBExecuteAsyncOptions(
            databaseName = options.databaseName,
            sql = options.sql,
            useTrans = options.useTrans
        )).toDeferred();

        /**
         * where, order, limit and offset pass through unchanged, so their types and handling of
         * missing values are whatever DBSelectOptions accepts.
         */
        fun selectByJs(options: DBSelectOptionsJSONObject) {
            // These lambdas leave their parameter types to inference from DBSelectOptions rather
            // than naming UTSJSONObject?, but they forward in the same way as the ones above.
            select(DBSelectOptions(
                databaseName = options.databaseName,
                tableName = options.tableName,
                where = options.where,
                order = options.order,
                limit = options.limit,
                offset = options.offset,
                success = { result ->
                    options.success?.invoke(result)
                },
                fail = { error ->
                    options.fail?.invoke(error)
                },
                complete = { result ->
                    options.complete?.invoke(result)
                }
            ))
        }

        /**
         * Mirrors selectByJs field for field, so a query can move between the callback and awaited
         * forms without changing its filters or paging.
         */
        suspend fun selectAsyncByJs(options: DBSelectAsyncOptionsJSONObject) = selectAsync(DBSelectAsyncOptions(
            databaseName = options.databaseName,
            tableName = options.tableName,
            where = options.where,
            order = options.order,
            limit = options.limit,
            offset = options.offset
        )).toDeferred();

        /**
         * data goes across as one value. Its shape is whatever DBInsertOptions declares, and it is
         * not inspected here.
         */
        fun insertByJs(options: DBInsertOptionsJSONObject) {
            insert(DBInsertOptions(
                databaseName = options.databaseName,
                tableName = options.tableName,
                data = options.data,
                success = { result ->
                    options.success?.invoke(result)
                },
                fail = { error ->
                    options.fail?.invoke(error)
                },
                complete = { result ->
                    options.complete?.invoke(result)
                }
            ))
        }

        /**
         * Same three fields as insertByJs, with the insertAsync result passed through toDeferred.
         */
        suspend fun insertAsyncByJs(options: DBInsertAsyncOptionsJSONObject) = insertAsync(DBInsertAsyncOptions(
            databaseName = options.databaseName,
            tableName = options.tableName,
            data = options.data
        )).toDeferred();

        /**
         * where and data are both forwarded untouched, so whatever where holds reaches update as
         * it is, even when it is empty.
         */
        fun updateByJs(options: DBUpdateOptionsJSONObject) {
            update(DBUpdateOptions(
                databaseName = options.databaseName,
                tableName = options.tableName,
                where = options.where,
                data = options.data,
                success = { result ->
                    options.success?.invoke(result)
                },
                fail = { error ->
                    options.fail?.invoke(error)
                },
                complete = { result ->
                    options.complete?.invoke(result)
                }
            ))
        }

        /**
         * Async form of updateByJs, carrying the same where and data.
         */
        suspend fun updateAsyncByJs(options: DBUpdateAsyncOptionsJSONObject) = updateAsync(DBUpdateAsyncOptions(
            databaseName = options.databaseName,
            tableName = options.tableName,
            where = options.where,
            data = options.data
        )).toDeferred();

        /**
         * Only where limits the rows. This layer adds no guard, so what an empty where does is
         * decided by remove.
         */
        fun removeByJs(options: DBRemoveOptionsJSONObject) {
            remove(DBRemoveOptions(
                databaseName = options.databaseName,
                tableName = options.tableName,
                where = options.where,
                success = { result ->
                    options.success?.invoke(result)
                },
                fail = { error ->
                    options.fail?.invoke(error)
                },
                complete = { result ->
                    options.complete?.invoke(result)
                }
            ))
        }

        /**
         * Async form of removeByJs, with the same three fields.
         */
        suspend fun removeAsyncByJs(options: DBRemoveAsyncOptionsJSONObject) = removeAsync(DBRemoveAsyncOptions(
            databaseName = options.databaseName,
            tableName = options.tableName,
            where = options.where
        )).toDeferred();

        /**
         * Unlike insertByJs, this takes no tableName; only databaseName and items are copied.
         */
        fun batchInsertByJs(options: DBBatchInsertOptionsJSONObject) {
            batchInsert(
                DBBatchInsertOptions(
                    databaseName = options.databaseName,
                    items = options.items,
                    success = { result ->
                        options.success?.invoke(result)
                    },
                    fail = { error ->
                        options.fail?.invoke(error)
                    },
                    complete = { result ->
                        options.complete?.invoke(result)
                    }
                )
            )
        }

        /**
         * items goes across as one value and the batchInsertAsync result passes through
         * toDeferred.
         */
        suspend fun batchInsertAsyncByJs(options: DBBatchInsertAsyncOptionsJSONObject) = batchInsertAsync(
            DBBatchInsertAsyncOptions(
                databaseName = options.databaseName,
                items = options.items
            )
        ).toDeferred();

        /**
         * Synchronous pass-throughs: these return the underlying call's value directly, with no
         * callbacks and no toDeferred step.
         */
        fun isDbExistsByJs(dbName: String) = isDbExists(dbName);

        fun readTableDataByJs(dbName: String, tableName: String) = readTableData(dbName, tableName);

        /**
         * currentDbName is handed over as is. Any comparison against other database files happens
         * inside scanOldDbFiles.
         */
        fun scanOldDbFilesByJs(currentDbName: String) = scanOldDbFiles(currentDbName);

        /**
         * destinationUri and backupFileName are copied without checking whether the URI is
         * reachable or the name is present.
         */
        fun backupFileByJs(options: DBBackupFileOptionsJSONObject) {
            backupFile(
                DBBackupFileOptions(
                    databaseName = options.databaseName,
                    destinationUri = options.destinationUri,
                    backupFileName = options.backupFileName,
                    success = { result ->
                        options.success?.invoke(result)
                    },
                    fail = { error ->
                        options.fail?.invoke(error)
                    },
                    complete = { result ->
                        options.complete?.invoke(result)
                    }
                )
            )
        }

        /**
         * Async backup with the same three fields as backupFileByJs.
         */
        suspend fun backupFileAsyncByJs(options: DBBackupFileAsyncOptionsJSONObject) = backupFileAsync(
            DBBackupFileAsyncOptions(
                databaseName = options.databaseName,
                destinationUri = options.destinationUri,
                backupFileName = options.backupFileName
            )
        ).toDeferred();

        /**
         * sourcePath is forwarded untouched, so restoreFile decides what a missing or unreadable
         * source does.
         */
        fun restoreFileByJs(options: DBRestoreFileOptionsJSONObject) {
            restoreFile(
                DBRestoreFileOptions(
                    databaseName = options.databaseName,
                    sourcePath = options.sourcePath,
                    success = { result ->
                        options.success?.invoke(result)
                    },
                    fail = { error ->
                        options.fail?.invoke(error)
                    },
                    complete = { result ->
                        options.complete?.invoke(result)
                    }
                )
            )
        }

        /**
         * Last async variant; it mirrors restoreFileByJs without callbacks.
         */
        suspend fun restoreFileAsyncByJs(options: DBRestoreFileAsyncOptionsJSONObject) = restoreFileAsync(
            DBRestoreFileAsyncOptions(
                databaseName = options.databaseName,
                sourcePath = options.sourcePath
            )
        ).toDeferred();
    }
}
