/*
 * Callback a list uses to ask its host for the next page of a category.
 */
package hpl.kivii.choosefile.listener;

public interface OnLoadMoreListener {
    /**
     * 加载某个分类的第page页（从0开始）
     */
    void onLoadMore(int type, int page);
}
