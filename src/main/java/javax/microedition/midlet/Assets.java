/*
 * Opens an asset by path, dropping a leading slash, and returns its whole content buffered in
 * memory, or null on any failure.
 */
package javax.microedition.midlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 资源读取：路径以"/"开头，对应assets下的文件
 */
public final class Assets {
    /**
     * 读出整个资源；资源不存在时返回null
     */
    public static InputStream open(String path) {
        try {
            InputStream in = MIDlet.getActivity().getAssets().open(path.startsWith("/") ? path.substring(1) : path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 4096 byte chunks until read returns -1, then closes the asset stream.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new ByteArrayInputStream(out.toByteArray());
        } catch (Exception ex) {
            return null;
        }
    }
}
