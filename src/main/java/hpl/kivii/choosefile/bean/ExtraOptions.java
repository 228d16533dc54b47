/*
 * Holds the chooser options under the same keys as the JSON that the module passes in the
 * "options" extra. It has plain getters and setters only.
 */
package hpl.kivii.choosefile.bean;

import java.util.Arrays;

/**
 * 调用方传入的选项 {extension, paths, lan, count}
 */
public class ExtraOptions {

    private String[] extension;
    private ScanDir[] paths;
    private String lan;
    /**
     * Stays 0 when no count is set.
     */
    private int count;

    public String[] getExtension() {
        return extension;
    }

    public void setExtension(String[] extension) {
        this.extension = extension;
    }

    public ScanDir[] getPaths() {
        return paths;
    }

    public void setPaths(ScanDir[] paths) {
        this.paths = paths;
    }

    public String getLan() {
        return lan;
    }

    public void setLan(String lan) {
        this.lan = lan;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        // Prints only the number of scan directories, not their contents.
        return "ExtraOptions{extension=" + Arrays.toString(extension)
                + ", paths=" + (paths == null ? 0 : paths.length)
                + ", lan=" + lan + ", count=" + count + "}";
    }
}
