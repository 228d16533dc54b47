package uts.sdk.modules.metaDatabase

import android.app.Activity
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uA
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MetaDatabaseTest {
    @Before
    fun host() {
        UTSAndroid.setUniActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
    }

    @Test
    fun initTableCreatesTable() {
        var res: UTSJSONObject? = null
        MetaDatabaseByJs.initTableByJs(DBInitOptionsJSONObject().apply {
            databaseName = "smoke"; tableName = "users"
            fields = _uA(DBField(name = "id", type = "INTEGER", primaryKey = true, autoIncrement = true))
            success = UTSCallback { res = it[0] as UTSJSONObject; null }
            fail = UTSCallback { res = it[0] as UTSJSONObject; null }
        })
        assertEquals("表创建成功", res!!.getString("msg"))
    }
}
