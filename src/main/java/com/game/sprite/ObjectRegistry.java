/*
 * Keeps every registered sprite in one static Vector shared by all callers: add appends, clearAll
 * empties it, and getAll hands out the live Vector itself. Lookups scan in insertion order and
 * return the first match, and drawAll drops finished sprites before drawing the rest in key order.
 */
package com.game.sprite;

import java.util.Vector;
import javax.microedition.graphics.Graphics;

public final class ObjectRegistry {
	private static Vector instances=new Vector();

	/**
	 * type 0 matches tag, 1 spriteId and 2 loadOrder, and any other type matches nothing; only
	 * sprites with eventMode 0 count, and any exception ends the search with null.
	 */
	public static Sprite findByType(int value,int type){
		try{
			for (int i=0;i<instances.size();i++) {
				Sprite t=(Sprite)instances.elementAt(i);
				if(t.eventMode==0){
					switch(type){
						case 0:
							if(t.tag==value)
								return t;
						break;
						case 1:
							if(t.spriteId==value)
								return t;
						break;
						case 2:
							if(t.loadOrder==value)
								return t;
						break;
					}
				}
			}
		}catch (Exception e) {
			System.out.println("__l");
		}
		return null;
	}

	public static Sprite findOverlapping(Sprite s, Point pt) {
		int numInstances;
		Sprite t;
		numInstances = instances.size();
		t = null;
		for (int i = 0; i < numInstances; i++) {
			t = (Sprite) instances.elementAt(i);
			if (t.priority > 0 && t.isOnScreen() && t != s
					&& t.contains(pt)) {
				break;
			}
			t = null;
		}
		return t;
	}

	public static void clearAll() {
		instances.removeAllElements();
	}

	public static void add(Sprite s) {
		instances.addElement(s);
	}

	public static void drawAll(Graphics g) {
		int n=instances.size();
		int[] keys=new int[n];
		int[] idxs=new int[n];
		int k=0;
		for(int i=0;i<instances.size();i++){
			Sprite t=(Sprite)instances.elementAt(i);
			if(t!=null){
				// A finished sprite is removed and not drawn; i steps back so the sprite that
				// moves into its place is still taken.
				if(t.isFinished()){
					instances.removeElementAt(i--);
					continue;
				}
				int keyValue=t.getPosition().y;
				// Mode outweighs y in the key: mode 1 at y 40 gives 1040 and is drawn after mode 0
				// at y 900.
				keys[k] = t.mode*1000+keyValue;
				idxs[k] = i;
				k++;
			}
		}
		//从小到大排序
		for(int i=0;i<k;i++){
			for(int j=0;j<k-i-1;j++){
				if(keys[j]>keys[j+1]){
					int kt=keys[j];
					keys[j]=keys[j+1];
					keys[j+1]=kt;
					kt=idxs[j];
					idxs[j]=idxs[j+1];
					idxs[j+1]=kt;
				}
			}
		}

		for (int i = 0; i < k; i++) {
			if(idxs[i]>=0&&idxs[i]<instances.size()){
				Sprite t = (Sprite) instances.elementAt(idxs[i]);
				t.draw(g);
			}
		}
	}

	public static Sprite findCollision(Sprite s, Point pt) {
		int numInstances;
		Sprite t;
		numInstances = instances.size();
		t = null;
		Rect box = s.getHitBox();
		// Places s's hit box with its bottom centre at pt: a 20 by 30 box at (100, 200) gets its
		// corner at (90, 170).
		Point corner = pt.offset(-box.width / 2, -box.height);
		box.setPosition(corner.x, corner.y);
		for (int i = 0; i < numInstances; i++) {
			t = (Sprite) instances.elementAt(i);
			Rect otherBox = t.getHitBox();
			if(t.boundsCheck){
				otherBox = t.getCurrentBox();
			}
			if (t.priority > 0
					&& t.isOnScreen()
					&& t != s
					&& t.eventMode == 0
					&& box.overlaps(otherBox)) {
				break;
			}
			t = null;
		}
		return t;
	}

	public static Vector getAll() {
		return instances;
	}
}
