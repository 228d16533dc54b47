/*
 * The four file categories, each with a stored numeric type and a string resource for its tab
 * label.
 */
package hpl.kivii.choosefile.enums;

import hpl.kivii.choosefile.R;

/**
 * 文件分类：type为数据库中保存的值，name为Tab显示的文字
 */
public enum FileType {
    IMAGE(1, R.string.cf87_tab_image),
    VIDEO(2, R.string.cf87_tab_video),
    VOICE(3, R.string.cf87_tab_voice),
    DOCUMENT(4, R.string.cf87_tab_document);

    /**
     * type is the number stored in the database. name is a string resource id, not the text
     * itself.
     */
    public final int type;
    public final int name;

    FileType(int type, int name) {
        this.type = type;
        this.name = name;
    }
}
