/*
 * Lets a file list veto a check toggle beforehand and hear about changes afterwards.
 */
package hpl.kivii.choosefile.listener;

import hpl.kivii.choosefile.bean.FileBean;

public interface OnCheckChangeListener {
    /**
     * 选中（或取消选中）前调用，返回false则不处理
     */
    boolean beforeCheck(FileBean bean, int position);

    void onCheckedChange();
}
