/*
 * Describes one file by path, name, extension, timestamps, size and category type. It can be
 * passed in an Intent as a Parcelable, which is how the chooser's result list reaches
 * ChooseFileModule. Equality and hashing use only the path.
 */
package hpl.kivii.choosefile.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * 文件信息，选择结果以列表形式放入Intent返回
 */
public class FileBean implements Parcelable {

    private String path;
    private String name;
    private String extension;
    /**
     * The Parcel constructor and writeToParcel must keep the same field order: three strings, two
     * longs, then an int.
     */
    private long lastModified;
    private long size;
    /**
     * Holds a FileType.type value (1 to 4). FileLoader sets it when it pages scan results.
     */
    private int type;

    public FileBean() {
    }

    protected FileBean(Parcel in) {
        path = in.readString();
        name = in.readString();
        extension = in.readString();
        lastModified = in.readLong();
        size = in.readLong();
        type = in.readInt();
    }

    /**
     * Android uses this field to rebuild beans from the "respond" extra, including arrays of them.
     */
    public static final Creator<FileBean> CREATOR = new Creator<FileBean>() {
        @Override
        public FileBean createFromParcel(Parcel in) {
            return new FileBean(in);
        }

        @Override
        public FileBean[] newArray(int size) {
            return new FileBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeString(extension);
        dest.writeLong(lastModified);
        dest.writeLong(size);
        dest.writeInt(type);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    // 同一路径即同一文件（选中列表的contains/remove依赖于此）
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Two beans with the same path are equal even when their size or date differ. Two null
        // paths are also equal.
        return Objects.equals(path, ((FileBean) o).path);
    }

    @Override
    public int hashCode() {
        // Matches equals, so beans with the same path fall into the same hash bucket.
        return Objects.hashCode(path);
    }
}
