/*
 * Pairs one file category with the first page of its files, for building one tab.
 */
package hpl.kivii.choosefile.bean;

import hpl.kivii.choosefile.enums.FileType;

import java.util.ArrayList;

/**
 * 一个分类Tab的文件列表
 */
public class TabFileList {

    private final FileType fileType;
    /**
     * When built by FileLoader.loadFiles, this list is never empty, because empty categories are
     * skipped.
     */
    private final ArrayList<FileBean> fileBeans;

    public TabFileList(FileType fileType, ArrayList<FileBean> fileBeans) {
        this.fileType = fileType;
        this.fileBeans = fileBeans;
    }

    public FileType getFileType() {
        return fileType;
    }

    public ArrayList<FileBean> getFileBeans() {
        return fileBeans;
    }
}
