/*
 * Reads a short region count, then for each region a short index count followed by that many
 * shorts; the no-argument constructor leaves regions null.
 */
package com.game.sprite;

import java.io.DataInputStream;
import java.io.IOException;

public final class RegionList {

	public Region[] regions;

	public RegionList(){
	}

	public RegionList(DataInputStream dis) throws IOException{
		short numRegions = dis.readShort();
		this.regions = new Region[numRegions];
		for (int i = 0; i < numRegions; ++i)
		{
			short numIndices = dis.readShort();
			this.regions[i]=new Region(numIndices);		
			
			for (int j = 0; j < regions[i].indices.length; ++j)
			{
				this.regions[i].indices[j] = dis.readShort();
		  	}
		}
	}
}
