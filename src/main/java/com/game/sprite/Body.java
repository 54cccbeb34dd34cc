/*
 * Describes one frame as parts cut from image rectangles and derives turned and mirrored copies of
 * it. A part's size comes from bounds[imageIndex][rectIndex], swapped by selectDim for flip codes
 * 4 to 7, so transform and mirror can place each new offset relative to the part's far edge. Both
 * build new Body objects, remap each flip code through rotationTable, and move the body and attack
 * boxes to match. read fills a body sized by its constructor from a stream, and hitTest,
 * findTouchBox and draw then query the result.
 */
package com.game.sprite;

import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.graphics.Graphics;

/**
 * One frame layout: per-part offsets, flip codes and image references into
 * bounds[imageIndex][rectIndex], plus body, optional attack and touch boxes.
 */
public final class Body {
	/**
	 * The five per-part arrays are parallel: all are sized by the constructor's nParts, and part i
	 * lives at index i in each.
	 */
	public short[] offsetX;
	public short[] offsetY;
	public byte[] flips;
	public short[] rectIndex;
	public byte[] imageIndex;
	public boolean hasAttack;
	public Rect body;
	public Rect attackBox;
	/**
	 * Stays null unless read sees version 1 and a positive count, and findTouchBox and draw then
	 * treat the body as having no touch boxes.
	 */
	private Rect[] touchBoxes;
	
	/**
	 * transform and mirror find a part's flip code here and take the entry at the same position in
	 * their own newFlips table; a code not found leaves transform's copy at 0 and mirror's code
	 * unchanged.
	 */
	private final static byte[] rotationTable = { 0, 5, 3, 6, 2, 7, 1, 4 };

	public Body(int nParts){
		this.offsetX = new short[nParts];
		this.offsetY = new short[nParts];
		this.flips = new byte[nParts];
		this.rectIndex = new short[nParts];
		this.imageIndex = new byte[nParts];
		this.hasAttack = false;
		
		this.body = new Rect();
	}

	/**
	 * Returns a part's extent along dim, 0 meaning x and any other value y, with width and height
	 * swapped for codes 4 to 7; a 10 by 20 rectangle with code 5 gives 20 for dim 0.
	 */
	private static int selectDim(int flip, Rect rc, int dim)
	{
		int extentX, extentY;
		if (flip == 5 || flip == 7 || flip == 6 || flip == 4) {
			extentX = rc.height;
			extentY = rc.width;
		} else {
			extentX = rc.width;
			extentY = rc.height;
		}
		if (dim == 0)
			return extentX;
		return extentY;
	}
	
	public final int getBodyHeight(){
		return this.body.height;
	}
	
	/**
	 * Returns the index of the first touch box that contains the point, in list order, or -1 when
	 * none does or no boxes were read.
	 */
	public final int findTouchBox(int x,int y){
		if(this.touchBoxes!=null){
			for(int i=0;i<this.touchBoxes.length;i++){
				if(this.touchBoxes[i].fitsWithin(x, y)){
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Returns the first part whose on-screen rectangle contains the point, or -1. Codes 4 to 7
	 * swap the size, as in selectDim.
	 */
	public final int hitTest(int x,int y,Rect bounds[][]){
		if(this.offsetX!=null){
			int numParts = this.offsetX.length;
			int result = -1;
			Rect bb = new Rect();//为整个部件的边界
			for(int i=0;i<numParts;i++){
				bb.setPosition(this.offsetX[i], this.offsetY[i]);
				Rect bbb=bounds[this.imageIndex[i]][this.rectIndex[i]];
				switch(this.flips[i]){
					case 4:
					case 5:
					case 6:
					case 7:
						bb.setSize(bbb.height, bbb.width);
						break;
					default:
						bb.setSize(bbb.width, bbb.height);
						break;
				}
				if(bb.fitsWithin(x, y)){
					result = i;
					break;
				}
			}
			return result;
		}
		return -1;
	}
	
	/**
	 * Returns this body itself for any orientation other than 1, -3, 3, -1, 2 or -2; other orientations
	 * produce a new body.
	 */
	public final Body transform(int orientation, Rect bounds[][]){
		Body body=this;
		switch(orientation){
			case  1:
			case -3: {
				//旋转90度
				int numParts = this.offsetX.length;
				body = new Body(numParts);
				byte[] newFlips = {5,3,6,0,7,1,4,2};
				for (int i = 0; i < numParts; ++i)
				{
					Rect bb = bounds[this.imageIndex[i]][this.rectIndex[i]];
					body.imageIndex[i] = this.imageIndex[i];
					body.rectIndex[i] = this.rectIndex[i];
					for (int z = 0; z < rotationTable.length; ++z)
					{
				    	if (this.flips[i] == rotationTable[z]) {
				      		body.flips[i] = newFlips[z];
							break;
						}
					}
					// A quarter turn sends (x, y) to (-y - w, x), with w the part's new x extent,
					// so its far edge lands where its origin was: offset (4, 10) with w 6 becomes
					// (-16, 4).
					int dim = selectDim(body.flips[i], bb, 0);
					body.offsetX[i] = (short) (-this.offsetY[i]-dim);
					body.offsetY[i] = this.offsetX[i];
				}
				body.hasAttack = this.hasAttack;
				if (body.hasAttack) {
					body.attackBox = new Rect();
					// The attack box and the body box below turn the same way as the parts, with
					// width and height exchanged.
					body.attackBox.setPosition(-this.attackBox.y-this.attackBox.height, this.attackBox.x);
					body.attackBox.setSize(this.attackBox.height, this.attackBox.width);
				}
				body.body.setPosition(-this.body.y-this.body.height, this.body.x);
				body.body.setSize(this.body.height, this.body.width);
				break;
			}
			case  3:
			case -1: {
				//旋转90度（与上相反方向）
				int numParts = this.offsetX.length;
				body = new Body(numParts);
				byte[] newFlips = {6, 0, 5, 3, 4, 2, 7, 1};
				for (int i = 0; i < numParts; ++i)
				{
					Rect bb = bounds[this.imageIndex[i]][this.rectIndex[i]];
					body.imageIndex[i] = this.imageIndex[i];
					body.rectIndex[i] = this.rectIndex[i];
					for (int z = 0; z < rotationTable.length; ++z)
					{
				    	if (this.flips[i] == rotationTable[z])
						{
				      		body.flips[i] = newFlips[z];
				      		break;
						}
					}
					// The opposite turn sends (x, y) to (y, -x - h), h being the new y extent: (4,
					// 10) with h 6 becomes (10, -10).
					int dim = selectDim(body.flips[i], bb, 1);
					body.offsetY[i] = (short)(-this.offsetX[i]-dim);
					body.offsetX[i] = this.offsetY[i];
				}
				body.hasAttack = this.hasAttack;
				if (body.hasAttack) {
					body.attackBox = new Rect();
					body.attackBox.setPosition(this.attackBox.y, -this.attackBox.x-this.attackBox.width);
					body.attackBox.setSize(this.attackBox.height, this.attackBox.width);
				}
				body.body.setPosition(this.body.y, -this.body.x-this.body.width);
				body.body.setSize(this.body.height, this.body.width);
				break;
			}
			case  2:
			case -2: {
				//x、y 同时取反
				int numParts = this.offsetX.length;
				body = new Body(numParts);
				byte[] newFlips = {3, 6, 0, 5, 1, 4, 2, 7};
				for (int i = 0; i < numParts; ++i)
				{
					Rect bb = bounds[this.imageIndex[i]][this.rectIndex[i]];
					body.imageIndex[i] = this.imageIndex[i];
					body.rectIndex[i] = this.rectIndex[i];
					for (int z = 0; z < rotationTable.length; ++z)
					{
				    	if (this.flips[i] == rotationTable[z]) {
				      		body.flips[i] = newFlips[z];
							break;
						}
					}
					// Both axes flip around the part's far edges: (4, 10) with extents 6 by 3
					// becomes (-10, -13).
					int dim1 = selectDim(body.flips[i], bb, 1);
					int dim2 = selectDim(body.flips[i], bb, 0);
					body.offsetX[i] = (short)(-(dim2+this.offsetX[i]));
					body.offsetY[i] = (short)(-(dim1+this.offsetY[i]));
				}
				body.hasAttack = this.hasAttack;
				if (body.hasAttack) {
					body.attackBox = this.attackBox.copy(); 
					body.attackBox.setPosition(-(this.attackBox.x+this.attackBox.width),-(this.attackBox.y+this.attackBox.height));
				}
				body.body = this.body.copy();
				body.body.setPosition(-(this.body.x+this.body.width), -(this.body.y+this.body.height));
				break;
			}
		}
		// For unlisted orientations this is the receiver itself, so changes to the result change
		// the source body.
		return body;
	}

	public final Body mirror(Rect bounds[][]){
		int numParts = this.offsetX.length;
		Body body = new Body(numParts);
		for(int i=0;i<numParts;i++){
			Rect bb = bounds[this.imageIndex[i]][this.rectIndex[i]];
			// Reflects x around the part's far edge using the extent of the old flip code: offset
			// 4 with extent 6 becomes -10, while y stays.
			body.offsetX[i]= (short)-(selectDim(this.flips[i], bb, 0) + this.offsetX[i]);
			body.offsetY[i] = this.offsetY[i];
			body.imageIndex[i] = this.imageIndex[i];
			body.rectIndex[i] = this.rectIndex[i];
			byte[] newFlips = {2, 4, 1, 7, 0, 6, 3, 5};
			byte f=this.flips[i];
			for(int j=0;j<rotationTable.length;j++){
				if(rotationTable[j] == f){
					f=newFlips[j];
					break;
				}
			}
			body.flips[i] = (byte)f;
		}
		body.hasAttack = this.hasAttack;
		if(body.hasAttack){
			body.attackBox = this.attackBox.copy();
			// Only x is reflected, for this box and the body box below; y and size are kept from
			// the copy.
			body.attackBox.x = (short)-(this.attackBox.x + this.attackBox.width);
		}
		body.body = this.body.copy();
		body.body.x = (short)-(this.body.x + this.body.width);
		return body;
	}
	
	public final Point pointAt(int idx){
		if(idx<offsetX.length){
			return new Point(this.offsetX[idx],this.offsetY[idx]);
		}
		return new Point();
	}
	
	/**
	 * Per part it reads five shorts in order x, y, flip, rect index, image index, narrowing flip
	 * and image to byte; then an attack flag, the attack rect if set, the body rect, and for ver 1
	 * a short count and that many touch rects. The part count comes from the constructor, so it
	 * must match the stream, and an IOException is printed and swallowed, leaving fields partly
	 * filled.
	 */
	public final void read(DataInputStream dis,int ver){
		try {
			int numParts = this.offsetX.length;
			for(int i=0;i<numParts;i++){
				this.offsetX[i] = dis.readShort();
				this.offsetY[i] = dis.readShort();
				this.flips[i] = (byte)dis.readShort();
				this.rectIndex[i] = dis.readShort();
				this.imageIndex[i] = (byte)dis.readShort();
			}
			this.hasAttack = dis.readBoolean();
			if(this.hasAttack){
				this.attackBox=new Rect();
				this.attackBox.readFrom(dis);
			}
			this.body.readFrom(dis);
			if(ver==1){
				//版本1带有触摸框
				short nb = dis.readShort();
				if(nb>0){
					this.touchBoxes = new Rect[nb];
					for(int i=0;i<nb;i++){
						this.touchBoxes[i]=new Rect();
						this.touchBoxes[i].readFrom(dis);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * box picks what is drawn: 0 the body box, 1 the attack box if present, 2 every touch box.
	 */
	public final void draw(Graphics graphics,int x,int y,int box){
		switch(box){
			case 0:
				this.body.draw(graphics, x, y, 0xffff00, "身体");
				break;
			case 1:
				if (this.hasAttack){
					this.attackBox.draw(graphics, x, y, 0xff0000, "攻击");
				}
				break;
			case 2:
				if(this.touchBoxes!=null){
					for(int i=0;i<this.touchBoxes.length;i++){
						this.touchBoxes[i].draw(graphics, x, y, 0xff0000, "触摸"+i);
					}
				}
				break;
		}
	}
}
