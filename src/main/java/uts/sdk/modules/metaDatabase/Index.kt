/*
 * Checks column definitions for a table and turns them into SQLite statements. validateFields
 * walks the fields and stops at the first broken rule. For any default value it calls
 * validateDefaultValueByType, and it treats a result whose code is not 200 as a failure.
 * fieldsToSqliteString then builds one CREATE TABLE IF NOT EXISTS statement, while
 * validateAddFieldLegal and buildAddColumnSqlList screen new columns for an existing table and
 * emit one ALTER TABLE statement per column. Results come back as UTSJSONObject values from
 * Response.success or Response.fail, and the two SQL builders also turn any Throwable into a fail
 * result.
 */
package uts.sdk.modules.metaDatabase

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSRegExp
import io.dcloud.uts.Math
import io.dcloud.uts.compareTo
import io.dcloud.uts.has
import io.dcloud.uts.number
import io.dcloud.uts.numberEquals
import io.dcloud.uts.string
import io.dcloud.uts.`typeof`
import io.dcloud.uts.utsArrayOf

/**
 * 支持的 TYPE 列表
 */
public val supportedTypes: UTSArray<String> = utsArrayOf<String>(
    "VARCHAR",
    "CHAR",
    "NUMERIC",
    "REAL",
    "INTEGER",
    "TEXT",
)

/**
 * 指定表中的字段数组和SQLite的类型名称匹配是否合规
 * @param fields 表的字段数组
 * @return `JSON` 对象
 */
public val validateFields = fun(fields: UTSArray<DBField>): UTSJSONObject {
    // 多字段校验
    if (fields.length == 0) {
        return Response.fail("字段数组不能为空")
    }
    // Holds the names of earlier fields. The lookup is case-sensitive, so "id" and "ID" both pass.
    val existFieldName = mutableSetOf<String>()

    var index = 0
    while (index < fields.length) {
        val field = fields[index] //当前字段
        val name = field.name ?: "" //name
        val type = field.type ?: "" //type
        val primaryKey = field.primaryKey ?: false
        val autoIncrement = field.autoIncrement ?: false
        val defaultValue = field.defaultValue
        // -1 marks a missing length. For VARCHAR and CHAR it then fails the negative check below,
        // so these types need an explicit length.
        val maxLength = field.maxLength ?: -1 //有值就有效，没值就是-1

        //1.1 校验字段名称
        if (name == "") return Response.fail("字段名称不能为空")

        //1.2 字段名称格式校验
        if (!UTSRegExp("^[a-zA-Z_][a-zA-Z0-9_]*$", "").test(name)) {
            // The pattern allows letters, digits and underscores, with no digit first: "_id2"
            // passes and "2id" fails.
            return Response.fail(
                "字段名\"" + name + "\"不符合命名规范，只能包含字母、数字、下划线，且不能以数字开头",
            )
        }

        //1.3 字段名称是否重复
        if (existFieldName.has(name)) return Response.fail("字段名\"" + name + "\"重复")
        existFieldName.add(name)

        //2.1 字段类型校验
        if (type == "") return Response.fail("字段类型不能为空")

        //2.2 字段类型是否支持
        if (!supportedTypes.includes(type)) {
            // Matching against supportedTypes is exact and case-sensitive, so "varchar" is
            // rejected.
            return Response.fail("字段类型\"" + type + "\"不支持")
        }

        //3 AUTOINCREMENT 不是主键（错误删除primaryKey） 非法
        if (autoIncrement == true && primaryKey != true){
            // Only autoIncrement without primaryKey is refused; a primary key without
            // autoIncrement is allowed.
            return Response.fail("字段" + name + "设置为AUTOINCREMENT但未设置为主键")
        }

        //4 VARCHAR/CHAR 不是正整数（删除maxLength值） 非法
        if (type == "VARCHAR" || type == "CHAR") {
            // Rejects fractions and negatives: 3.5 fails because floor gives 3, and a missing
            // length (-1) fails as negative.
            if ((`typeof`(maxLength) != "number") || (Math.floor(maxLength) != maxLength) || maxLength < 0) {
                return Response.fail("字段" + name + "的长度必须是正整数")
            }
            //4.1 VARCHAR/CHAR 长度是否大于0 非法
            if (maxLength == 0) {
                // Zero passes the integer check above, so it is rejected here on its own.
                return Response.fail("字段" + name + "的长度必须大于0")
            }
            //4.2 CHAR 长度是否大于255 非法
            if (type == "CHAR" && maxLength > 255) {
                // Only CHAR has an upper bound: 255 passes and 256 fails, while VARCHAR has no
                // limit here.
                return Response.fail("CHAR类型字段" + name + "的长度不能超过255")
            }
        }

        //5 defaultValue 非合规 非法
        if (defaultValue != null) {
            // A null default skips this check entirely.
            val defaultValueValidate = validateDefaultValueByType(type, defaultValue)
            // A missing code reads as 0, so such a result counts as a failure.
            val vd_code = defaultValueValidate.getNumber("code") ?: 0
            if (vd_code != 200) {
                val msg = defaultValueValidate.getString("msg")
                return Response.fail(msg ?: "类型检验失败")
            }
        }

        //正常检验
        index++
    }
    // Reached only when every field passed; the same array is the success payload.
    return Response.success(fields)
}

/**
 * 用于校验defaultValue是否与TYPE对应合规
 */
public val validateDefaultValueByType = fun(type: String, defaultValue: Any?): UTSJSONObject {
    // 检查类型是否支持
    if (!supportedTypes.includes(type)) {
        return Response.fail("不支持的类型: " + type)
    }

    // Each branch returns only on failure, so falling out of the when means the default fits the
    // type.
    when (type) {
        "CHAR", "TEXT", "VARCHAR" -> {
            // CHAR/TEXT/VARCHAR 类型：默认值必须是字符串
            if (`typeof`(defaultValue) !== "string") {
                return Response.fail(type + " 类型的默认值必须是字符串")
            }
        }
        "NUMERIC", "REAL" -> {
            // NUMERIC/REAL 类型：默认值必须是数字
            if (`typeof`(defaultValue) !== "number") {
                return Response.fail(type + " 类型的默认值必须是数字")
            }
        }
        "INTEGER" -> {
            // INTEGER 类型：默认值必须是整数
            if (`typeof`(defaultValue) !== "number") {
                return Response.fail("INTEGER 类型的默认值必须是数字")
            }
            // 检查是否为整数
            if (!numberEquals(Math.floor(defaultValue as number), defaultValue as number)) {
                // Fails when floor changes the value: 2.5 floors to 2 and fails, while 3.0 passes.
                return Response.fail("INTEGER 类型的默认值必须是整数")
            }
        }
        else -> {
            // 不支持的类型（理论上不会进入，因为已经检查过）
            return Response.fail("不支持的字段类型: " + type)
        }
    }

    // 验证通过
    return Response.success(null, "验证通过")
}

/**
 * fields 是 legal 的 输出sqlite的建表字符串
 */
public val fieldsToSqliteString = fun(tableName: string, fields: UTSArray<DBField>): UTSJSONObject {
    // Re-checks only emptiness and the primary key count, so the fields should already have passed
    // validateFields.
    try {
        // 1. 校验字段数组
        if (fields.length === 0) {
            return Response.fail("字段不能为空")
        }
        
        // 主键字段最多一个
        if (fields.filter(fun(item: DBField): Boolean { return item.primaryKey == true }).length > 1) {
            // Fails when more than one field has primaryKey true; a table with no primary key
            // passes.
            return Response.fail("一个表只能有一个 AUTOINCREMENT 主键字段")
        }
        
        // 2. 转换字段定义为字符串数组
        val columnDefinitions = UTSArray<String>()
        
        // Clauses follow a fixed order: name, type, length, PRIMARY KEY, AUTOINCREMENT, NOT NULL,
        // DEFAULT, UNIQUE. For example, {name "title", type VARCHAR, maxLength 50, notNull,
        // default "a'b"} gives title VARCHAR(50) NOT NULL DEFAULT 'a''b'.
        for (field in fields) {
            val fieldName = field.name ?: ""
            var col = fieldName + " " + (field.type ?: "")
            
            // 添加长度限制（仅 VARCHAR/CHAR）
            if ((field.type == "VARCHAR" || field.type == "CHAR") && 
                field.maxLength != null && field.maxLength!! > 0) {
                // The length is appended only for VARCHAR or CHAR with a positive maxLength; other
                // types ignore it.
                col = col + "(" + field.maxLength.toString() + ")"
            }
            
            // 添加主键约束
            if (field.primaryKey == true) {
                col = col + " PRIMARY KEY"
                // 添加 AUTOINCREMENT（如果启用）
                if (field.autoIncrement == true) {
                    col = col + " AUTOINCREMENT"
                }
            }
            
            // 添加 NOT NULL 约束
            if (field.notNull == true) {
                col = col + " NOT NULL"
            }
            
            // 添加默认值
            if (field.defaultValue != null) {
                if (`typeof`(field.defaultValue) === "string") {
                    // 单引号转义
                    col = col + " DEFAULT '" + (field.defaultValue as string).replace("'", "''") + "'"
                } else {
                    // Any non-string default is cast to number, matching the string or number
                    // defaults that validateDefaultValueByType accepts.
                    col = col + " DEFAULT " + (field.defaultValue as number).toString()
                }
            }
            
            // 添加 UNIQUE 约束
            if (field.unique == true) {
                col = col + " UNIQUE"
            }
            
            columnDefinitions.push(col)
        }
        
        // 3. 生成完整的 CREATE TABLE 语句
        val createStatement = "CREATE TABLE IF NOT EXISTS " + tableName + " (" + 
            columnDefinitions.join(", ") + ")"
        
        // The payload is the statement text, e.g. CREATE TABLE IF NOT EXISTS t (id INTEGER PRIMARY
        // KEY AUTOINCREMENT, title VARCHAR(50)).
        return Response.success(createStatement)
        
    } catch (error: Throwable) {
        // 捕获其他可能的错误
        return Response.fail("处理字段定义时发生错误: " + error.message)
    }
}


/**
 * 增加的字段是否合规
 */
public val validateAddFieldLegal = fun(fields: UTSArray<DBField>): UTSJSONObject {

    // An empty array passes and returns success with null.
    var index = 0
    while (index < fields.length) {
        val field = fields[index]

        val notNull =  field.notNull ?: false
        val defaultValue = field.defaultValue
        val primaryKey = field.primaryKey ?: false
        val autoIncrement = field.autoIncrement ?: false
        val unique = field.unique ?: false

        // SQLite only adds a NOT NULL column when a default exists, because existing rows need a
        // value.
        if(notNull == true && defaultValue == null){
            return Response.fail("新增字段 " + (field.name ?: "") + " 为 NOT NULL，必须设置默认值")
        }

        //暂时更新需要用户自行管控添加唯一性相关。
        if (primaryKey == true || autoIncrement == true || unique == true) {
            // SQLite's ADD COLUMN cannot add PRIMARY KEY or UNIQUE columns, so these flags are
            // refused up front.
            return Response.fail("新增字段 " + (field.name ?: "") + " 不允许设置 PRIMARY KEY / AUTOINCREMENT / UNIQUE")
        }

        index++

    }
    return Response.success(null)
}


/**
 * 用于提供为现在有的表增加新的字段的sql语句 每个字段 ADD COLUMN 语句
 */
 public val buildAddColumnSqlList = fun(tableName: String, fields: UTSArray<DBField>): UTSJSONObject {
     try {

         val name = tableName.trim();

         // After trimming, a name made only of whitespace counts as empty.
         if (name.length == 0) {
             return Response.fail("表名不能为空");
         }

         if (fields.length == 0) {
             return Response.fail("字段不能为空");
         }

         val sqlList = UTSArray<String>();

         // Builds one statement per field, since each ADD COLUMN adds a single column.
         for (field in fields) {

             val fieldName = field.name ?: "";
             var col = fieldName + " " + (field.type ?: "");

             if ((field.type == "VARCHAR" || field.type == "CHAR") &&
                 field.maxLength != null && field.maxLength!! > 0
             ) {
                 col = col + "(" + field.maxLength.toString() + ")";
             }

             // 新增列设为 NOT NULL 时必须有默认值
             if (field.defaultValue !== null) {
                 // NOT NULL is written only together with a default. A notNull field without a
                 // default would be added as nullable, and validateAddFieldLegal rejects that case
                 // beforehand.
                 if (field.notNull == true) {
                     col = col + " NOT NULL";
                 }

                 if (`typeof`(field.defaultValue) === "string") {
                     // 单引号转义
                     col = col + " DEFAULT '" + (field.defaultValue as string).replace("'", "''") + "'";
                 } else {
                     col = col + " DEFAULT " + (field.defaultValue as number).toString();
                 }
             }

             // Produces, for example, ALTER TABLE t ADD COLUMN age INTEGER NOT NULL DEFAULT 0.
             sqlList.push("ALTER TABLE " + tableName + " ADD COLUMN " + col);
         }

         return Response.success(sqlList);

     } catch (error: Throwable) {
         // Reports any thrown error as a fail result carrying the Throwable's message.
         return Response.fail("生成 ADD COLUMN 语句时发生错误: " + error.message);
     }
 }
