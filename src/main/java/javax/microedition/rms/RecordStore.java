/*
 * Keeps each record store as one file in the app's private files directory, read and written
 * whole.
 */
package javax.microedition.rms;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.microedition.midlet.MIDlet;

/**
 * 记录存储(RMS)：每个存储一条记录，保存在应用私有目录的同名文件中
 */
public final class RecordStore {
    private static boolean hasRecord;
    private final File file;

    private RecordStore(File file) {
        this.file = file;
    }

    /**
     * 打开记录存储；不存在且不创建时返回null
     */
    public static RecordStore openRecordStore(String name, boolean create) {
        File file = new File(MIDlet.getActivity().getFilesDir(), name);
        // Set on every open from the file length, which is 0 for a missing file. It reflects only
        // the latest open across all stores.
        hasRecord = file.length() > 0;
        if (!create && !file.exists()) {
            return null;
        }
        // With create set to true, no file is made yet; it appears on the first setRecord, and
        // getRecord returns null until then.
        return new RecordStore(file);
    }

    /**
     * 最近打开的存储是否已有记录
     */
    public static boolean hasRecord() {
        return hasRecord;
    }

    /**
     * 读取记录，没有记录时返回null
     */
    public byte[] getRecord() throws IOException {
        return this.file.exists() ? Files.readAllBytes(this.file.toPath()) : null;
    }

    /**
     * 写入（替换）记录
     */
    public void setRecord(byte[] data) throws IOException {
        Files.write(this.file.toPath(), data);
    }

    /**
     * 关闭记录存储
     */
    public void closeRecordStore() {
    }
}
