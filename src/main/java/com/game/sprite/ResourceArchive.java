/*
 * Loads a whole packed resource file into memory once and serves its entries by name. The
 * constructor reads a length header, then a count and that many key, length and bytes records into
 * a Hashtable. getBytes, getImage, getText and hasEntry all strip one leading slash from the path,
 * so "/a" and "a" reach the same entry. A load failure is printed and keeps whatever entries were
 * read before it.
 */
package com.game.sprite;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

public final class ResourceArchive {
	/**
	 * Maps each entry key to its raw bytes.
	 */
	private Hashtable entries = new Hashtable();

	private String name;

	public ResourceArchive(String fileName) {
		this.name = fileName;
		try {
			// The stream path is always rooted: "x" and "/x" both open "/x".
			InputStream is = BaseScreen.openStream(new StringBuilder("/").append(stripSlash(fileName)).toString());
			byte[] header = new byte[4];
			new DataInputStream(is).readFully(header);

			// the header stores ten times the payload length
			int totalLength = ((header[0] & 0xFF) << 24 | (header[1] & 0xFF) << 16 | (header[2] & 0xFF) << 8 | header[3] & 0xFF) / 10;

			byte[] compressed = new byte[totalLength];
			new DataInputStream(is).readFully(compressed);
			is.close();
			ByteArrayInputStream bais = new ByteArrayInputStream(compressed);
			DataInputStream dis = new DataInputStream(bais);
			// Payload layout: an int count, then for each entry a UTF key, an int length and that
			// many bytes.
			int count = dis.readInt();
			for (int i = 0; i < count; i++) {
				String key = dis.readUTF();
				int blobLength = dis.readInt();

				byte[] blob = new byte[blobLength];
				dis.readFully(blob);
				this.entries.put(key, blob);
			}
			dis.close();

			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// decodes UTF-8 bytes; the first decoded character is left out of the result
	private static String decodeUtf8(byte[] data, int length) {
		int i = 0;

		char[] chars = new char[length * 2];

		int source = 0;
		while (source < length) {
			char decoded;
			try {
				// A set top bit starts a multi-byte sequence, and bit 0x20 then picks the
				// three-byte form over the two-byte form. Example: 0xC3 0xA9 gives (3 << 6) + 0x29
				// = 233.
				if ((data[source] & 0x80) != 0) {
					if ((data[source] & 0x20) != 0) {
						decoded = (char) (((data[source] & 0xF) << 12) + ((data[(source + 1)] & 0x3F) << 6) + (data[(source + 2)] & 0x3F));
						source += 3;
					} else {
						decoded = (char) (((data[source] & 0x1F) << 6) + (data[(source + 1)] & 0x3F));
						source += 2;
					}
				} else {
					decoded = (char) data[source];
					source++;
				}
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
			int next = i + 1;
			try {
				chars[i] = decoded;
				i = next;
			} catch (Exception e) {
				i = next;
				e.printStackTrace();
			}
		}

		return i > 0 ? new String(chars, 1, i - 1) : "";
	}

	private static String stripSlash(String path) {
		// An empty path throws here, since charAt(0) has nothing to read.
		return path.charAt(0) == '/' ? path.substring(1) : path;
	}

	public final String getName() {
		return this.name;
	}

	public final javax.microedition.graphics.Image getImage(String path) {
		javax.microedition.graphics.Image result;
		try {
			// A missing entry leaves data null, so data.length throws and the catch returns null.
			byte[] data = (byte[]) this.entries.get(stripSlash(path));
			result = javax.microedition.graphics.Image.create(data, data.length);
		} catch (Exception e) {
			System.out.println(new StringBuilder(String.valueOf(this.name)).append("没发现").append(path).toString());
			result = null;
		}
		return result;
	}

	public final String getText(String path) {
		String text = null;
		try {
			byte[] data = getBytes(path);
			String decoded = decodeUtf8(data, data.length);
			// Everything up to and including the first '^' is dropped; with no '^' indexOf gives
			// -1 and the whole text is kept. Any failure, including a missing entry, returns null.
			text = decoded.substring(decoded.indexOf("^") + 1);
		} catch (Exception ex) {
		}
		return text;
	}

	public final byte[] getBytes(String path) {
		// Returns null when no entry matches.
		return (byte[]) this.entries.get(stripSlash(path));
	}

	public final boolean hasEntry(String path) {
		return this.entries.containsKey(stripSlash(path));
	}
}
