/*
 * Reads one sheet of fixed-width numeric rows plus a block of strings from a ResourceArchive entry
 * and answers typed cell lookups. The constructor parses a header, the packed row bytes and a
 * '^'-separated string list. getByte, getShort and getInt find a cell's byte offset through
 * offsetOf, while getString indexes the string list directly. A bad row or type prints a message
 * and falls back to offset 0 or a text placeholder instead of throwing.
 */
package com.game.sprite;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class DataTable {
	private String sheetName;
	private byte columnCount;
	public short count;
	/**
	 * Each entry is used as the column's width in bytes: 1, 2 or 4, matching the type codes passed
	 * by getByte, getShort and getInt.
	 */
	private byte[] columnTypes;
	private byte stringColumns;
	/**
	 * Column ids in storage order; lookups match the requested col against these values.
	 */
	private byte[] columnIds;
	/**
	 * Ids of the string columns; the position of a match is that column's slot within each row's
	 * group of strings.
	 */
	private byte[] stringColumnIds;
	private byte[] data;
	private String[] strings;
	/**
	 * Byte width of one row; being a byte, the column widths must total at most 127.
	 */
	private byte rowStride = 0;

	public DataTable(String sheetName, ResourceArchive archive) {
		try {
			this.sheetName = sheetName;
			byte[] bytes = archive.getBytes(this.sheetName);
			ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
			DataInputStream reader = new DataInputStream(stream);
			// Layout read below: column count, row count, column types, string column count,
			// column ids, string column ids, row bytes, then one UTF string.
			this.columnCount = reader.readByte();
			this.count = reader.readShort();
			this.columnTypes = new byte[this.columnCount];
			reader.read(this.columnTypes, 0, this.columnCount);
			this.stringColumns = reader.readByte();
			this.columnIds = new byte[this.columnCount];
			reader.read(this.columnIds, 0, this.columnCount);
			this.stringColumnIds = new byte[this.stringColumns];
			reader.read(this.stringColumnIds, 0, this.stringColumns);
			// a row is as wide as the sum of its column sizes
			for (int i = 0; i < this.columnTypes.length; i++) {
				this.rowStride = (byte) (this.rowStride + this.columnTypes[i]);
			}
			this.data = new byte[this.rowStride * this.count];
			reader.read(this.data, 0, this.rowStride * this.count);
			// Strings sit row after row, stringColumns per row, joined by '^'.
			this.strings = Command.splitFieldsDefault(reader.readUTF(), '^', "");
			reader.close();
			stream.close();
		} catch (IOException e) {
			System.out.println("数据有问题:" + sheetName);
			e.printStackTrace();
		}
	}

	/**
	 * Sums the widths of positions 0 to col-1, stopping early at a position whose id equals col
	 * and checking its type there, then adds the row start. Example: types {1,2,4}, ids {0,1,2},
	 * rowStride 7; offsetOf(3, 2, 4) sums 1+2 = 3 and returns 7*3+3 = 24. A missing row or a type
	 * mismatch prints a message and returns 0.
	 */
	private int offsetOf(int row, int col, int dataType) {
		int location = 0;
		String[] typeLabels = { "Byte", "Short", "Int" };
		if (row > this.count - 1) {
			System.out.println(new StringBuilder(String.valueOf(this.sheetName)).append("没有").append(row).append("行").toString());
		} else {
			int offsetInRow = 0;
			for (int i = 0; i < col; i++) {
				if (this.columnIds[i] == col) {
					if ((this.columnTypes[i] != dataType) || (i > this.columnCount)) {
						System.out.println(new StringBuilder(String.valueOf(this.sheetName)).append("::").append(row).append("行").append(col)
								.append("列,数据类型不是-").append(typeLabels[(dataType / 2)]).append("-！！").toString());
						return location;
					}
					break;
				}
				offsetInRow = (byte) (offsetInRow + this.columnTypes[i]);
			}
			location = this.rowStride * row + offsetInRow;
		}
		return location;
	}

	public final int getWidth() {
		return this.columnIds.length;
	}

	/**
	 * The slot is the match's position plus stringColumns times row; with stringColumns 2, row 3
	 * and position 1 this reads strings[7]. Unknown rows give "" and unmatched columns a
	 * descriptive text, never null.
	 */
	public final String getString(int row, int col) {
		String result;
		if (row > this.count - 1) {
			System.out.println(new StringBuilder(String.valueOf(this.sheetName)).append("没有").append(row).append("行").toString());
			result = "";
		} else
{
			if (col < this.stringColumns + this.columnIds.length) {
				for (int i = 0; i < this.stringColumns; i++) {
					if (this.stringColumnIds[i] == col) {
						result = this.strings[(i + this.stringColumns * row)];
						return result;
					}
				}
			}
			result = new StringBuilder(String.valueOf(row)).append("行").append(col).append("列(非String类型吧！)").toString();
		}
		return result;
	}

	public final byte getByte(int row, int col) {
		int location = offsetOf(row, col, 1);
		return this.data[location];
	}

	public final short getShort(int row, int col) {
		int location = offsetOf(row, col, 2);
		// Big-endian; the high byte keeps its sign, so values above 0x7FFF come back negative.
		return (short) (this.data[location] << 8 | this.data[(location + 1)] & 0xFF);
	}

	/**
	 * The column's type picks the reader: 2 reads a short, 4 assembles four big-endian bytes, 0
	 * goes through getByte, and 1, 3 or any other type give 0. The type stays 0 when the scan
	 * finds no matching id before col.
	 */
	public final int getInt(int row, int col) {
		int result = 0;
		byte dataType = 0;
		for (int i = 0; i < col; i++) {
			if (this.columnIds[i] == col) {
				dataType = this.columnTypes[i];
				break;
			}
		}
		switch (dataType) {
		case 0:
			result = getByte(row, col);
			break;
		case 1:
		case 3:
		default:
			break;
		case 2:
			result = getShort(row, col);
			break;
		case 4:
			int location = offsetOf(row, col, 4);
			result = (this.data[location] & 0xFF) << 24 | (this.data[(location + 1)] & 0xFF) << 16 | (this.data[(location + 2)] & 0xFF) << 8 | this.data[(location + 3)]
					& 0xFF;
		}
		return result;
	}
}
