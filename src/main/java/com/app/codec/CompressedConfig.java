/*
 * Loads the app's settings from a packed asset. init reads "/ppm.o", runs it through the
 * ring-buffer decoder, reads one UTF string and splits it on '^' into the public static fields. It
 * also stores the MIDlet, the base URL, a network type taken from the operator code, and a device
 * model cut from the platform string. All state is static, so init must run before any field is
 * read.
 */
package com.app.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.Assets;

public final class CompressedConfig {
    public static int threshold;
    public static String appName;
    public static String appVersion;
    public static String vendor;
    public static String contactUrl;
    public static String baseUrl;
    public static String platformTag;
    public static String footer;
    static MIDlet midlet;
    private static String[] channelNames;
    private static String channel;
    private static boolean enabled;
    private static int networkType;
    public static String deviceModel = "";

    // LZSS decoder with a 4 KB ring buffer
    private static int decompress(ByteArrayInputStream src, ByteArrayOutputStream dst) {
        int copyIndex = 0;
        int written = 0;
        byte[] ring = new byte[0x1011];
        int ringPos = 0xFEE;
        int flags = 0;
        int backPos = 0;
        int copyLen = 0;
        int state = 0;
        do {
            // A back-reference copies copyLen + 1 bytes, one per loop pass, and writes each into
            // the ring, so a copy may overlap bytes it has just produced.
            if (state == 2 && copyIndex <= copyLen) {
                byte b = ring[(backPos + copyIndex) & 0xFFF];
                ring[ringPos] = b;
                dst.write(b);
                ringPos = (ringPos + 1) & 0xFFF;
                copyIndex++;
                written++;
                continue;
            }
            // Each token first shifts the flag word; OR-ing 0xFF00 into a new flag byte keeps bit
            // 8 set for eight shifts, so a fresh flag byte is read every eight tokens. E.g. 0x05
            // gives 0xFF05: bit 0 is 1 (literal), and after one shift bit 0 is 0 (back-reference).
            flags >>>= 1;
            if ((flags & 0x100) == 0) {
                int flagByte = src.read();
                if (flagByte == -1) break;
                flags = (flagByte | 0xFF00);
            }
            if ((flags & 1) == 1) {
                int lit = src.read();
                if (lit == -1) break;
                ring[ringPos] = (byte) lit;
                ringPos = (ringPos + 1) & 0xFFF;
                dst.write((byte) lit);
                written++;
                state = 1;
            } else {
                int backLo = src.read();
                if (backLo == -1) break;
                int backHi = src.read();
                if (backHi == -1) break;
                // The ring offset is twelve bits, built from the high nibble of the second byte
                // and all of the first; the length is the low nibble plus 2. E.g. bytes 0x34, 0x51
                // give offset 0x534 and copyLen 3, so 4 bytes are copied.
                backPos = ((backHi & 0xF0) << 4) | backLo;
                copyLen = (backHi & 0x0F) + 2;
                state = 2;
                copyIndex = 0;
            }
        } while (true);
        return written == 0 ? -1 : written;
    }

    private static String readConfigString(String path) {
        String result = null;
        try {
            // The asset is opened twice: once to count its bytes, then again to fill an array of
            // exactly that size.
            InputStream in = Assets.open(path);
            int size = 0;
            while (in.read() != -1) size++;
            in.close();
            byte[] packed = new byte[size];
            in = Assets.open(path);
            new DataInputStream(in).readFully(packed);
            in.close();
            ByteArrayInputStream src = new ByteArrayInputStream(packed);
            ByteArrayOutputStream dst = new ByteArrayOutputStream();
            decompress(src, dst);
            byte[] plain = dst.toByteArray();
            src.close();
            dst.close();
            src = new ByteArrayInputStream(plain);
            DataInputStream dataIn = new DataInputStream(src);
            // One leading byte of the decoded data is skipped, then a length-prefixed modified
            // UTF-8 string is read.
            dataIn.readByte();
            result = dataIn.readUTF();
            dataIn.close();
            src.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static void init(MIDlet parent, String url, String operator) {
        midlet = parent;
        baseUrl = url;
        // The match ignores case: "DL" gives 1, "3G" gives 2, and anything else gives 0.
        if (operator.equalsIgnoreCase("DL")) networkType = 1;
        else if (operator.equalsIgnoreCase("3G")) networkType = 2;
        else networkType = 0;

        // The decoded string needs at least ten '^'-terminated fields. split drops any text after
        // the last delimiter, which is why "|" is appended to the channel list.
        String[] config = split(readConfigString("/ppm.o"), '^');
        channelNames = split(config[0] + "|", '|');
        channel = config[1];
        platformTag = config[2];
        threshold = Integer.parseInt(config[3]);
        enabled = config[4].compareTo("true") == 0;
        appName = config[5];
        appVersion = config[6];
        vendor = config[7];
        contactUrl = config[8];
        footer = config[9];
        try {
            String platform = MIDlet.getPlatform();
            deviceModel = platform.substring(platform.lastIndexOf(',') + 1, platform.length()).trim();
        } catch (Exception ex) {
            deviceModel = "N7610";
        }
        System.out.println("device====>>" + deviceModel);
    }

    /**
     * Returns only segments closed by delim, e.g. "a|b|" gives {"a","b"} while "a|b" gives {"a"};
     * start moves past each delimiter found.
     */
    private static String[] split(String s, char delim) {
        Vector parts = new Vector();
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == delim) {
                start = start == 0 ? 0 : start + 1;
                parts.addElement(new String(s.substring(start, i)));
                start = i;
            }
        }
        String[] arr = new String[parts.size()];
        for (int i = 0; i < parts.size(); i++) {
            arr[i] = (String) parts.elementAt(i);
        }
        return arr;
    }
}
