/*
 * A scan root paired with a flag for whether its subdirectories are included.
 */
package hpl.kivii.choosefile.bean;

/**
 * 扫描目录：path为相对SD卡根目录的路径，deep表示是否扫描子目录
 */
public class ScanDir {

    /**
     * Defaults to false when the no-argument constructor is used.
     */
    private boolean deep;
    private String path;

    public ScanDir() {
    }

    public ScanDir(boolean deep, String path) {
        this.deep = deep;
        this.path = path;
    }

    public boolean isDeep() {
        return deep;
    }

    public void setDeep(boolean deep) {
        this.deep = deep;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
