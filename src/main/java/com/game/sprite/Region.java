/*
 * Holds a fixed-length array of short indices, filled by RegionList's stream constructor.
 */
package com.game.sprite;

public final class Region {

	public short[] indices;
	
	public Region(int numIndices){
		this.indices = new short[numIndices];
	}
}
