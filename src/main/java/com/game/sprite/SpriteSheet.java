package com.game.sprite;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.graphics.Image;

/**
 * Loads one sprite's layout: image files, per-pose region lists, per-file rectangles and bodies. Any
 * failure leaves loaded false; debug output only appears when Sprite.debugMode is set.
 */
final class SpriteSheet {
	public Body bodies[];
	public Rect rects[][];
	public RegionList poses[];
	NamedImage images[];
	final Sprite owner;
	public boolean loaded;

	/**
	 * The label is set before any reading, so the debug messages below name the path even when
	 * loading fails at once.
	 */
	public SpriteSheet(Sprite owner,String path, ResourceArchive archive, int flip){
		this.owner=owner;
		try {
			owner.label=path;
			// An archive entry with the label takes precedence; otherwise the data is read from
			// the resource path.
			if(archive!=null&&archive.hasEntry(owner.label)){
				byte bs[]=archive.getBytes(owner.label);
				ByteArrayInputStream bis=new ByteArrayInputStream(bs);
				DataInputStream dis=new DataInputStream(bis);
				readFrom(dis,archive,flip);
				dis.close();
				bis.close();
			}else
				loadResource(path,flip);
		} catch (Exception e) {
			loaded=false;
			if(Sprite.debugMode){
				System.out.println(owner.label+"有问题");
				e.printStackTrace();
			}
		}
	}

	/**
	 * bodies stays null until a read reaches the body section, so this throws on a sheet that
	 * never loaded. An out-of-range body index also throws.
	 */
	Body locate(int body, int orientation) {
		return bodies[body].transform(orientation, rects);
	}
	private final void readFrom(DataInputStream dis,ResourceArchive archive,int flip){
		try {
			byte ver=dis.readByte();
			// Counts are signed. A file count byte above 127 reads as negative, and the array
			// allocation then throws when images is still null.
			byte numFiles=dis.readByte();
			// An existing images array is kept and its non-null slots are not reloaded, so a
			// second read reuses images already loaded.
			if(images==null)
				images=new NamedImage[numFiles];
			for(int i=0;i<numFiles;i++){
				String name=dis.readUTF();
				if(this.images[i]==null)
				{
					// Names in the data have no leading slash, so one is added. The same
					// slash-prefixed name is kept with the image.
					Image finalImage=Sprite.loadImage("/"+name,archive,flip);
					this.images[i]=new NamedImage("/"+name,finalImage);
				}
			}
			short numPoses=dis.readShort();
			poses=new RegionList[numPoses];
			for(int i=0;i<numPoses;i++){
				poses[i]=new RegionList(dis);
			}
			// Rectangle tables are read once per image file, so rects has exactly numFiles rows
			// in the same order as images.
			short numRects[]=new short[numFiles];
			rects=new Rect[numFiles][];
			for(int i=0;i<numFiles;i++){
				numRects[i]=dis.readShort();
				rects[i]=new Rect[numRects[i]];
				for(int j=0;j<numRects[i];j++){
					rects[i][j]=new Rect();
					rects[i][j].readFrom(dis);
				}
			}
			short numBodies=dis.readShort();
			bodies=new Body[numBodies];
			for(int i=0;i<numBodies;i++){
				short numParts=dis.readShort();
				bodies[i]=new Body(numParts);
				// The format version read in the first byte is passed on because version 1 bodies
				// carry touch boxes.
				bodies[i].read(dis,ver);
			}
			// Set only after every section has been read; an exception part way through leaves
			// loaded false.
			loaded=true;
		} catch (Exception e) {
			loaded=false;
			if(Sprite.debugMode){
				System.out.println(owner.label+"有问题");
				e.printStackTrace();
			}
		}
	}

	private final void loadResource(String file, int flip) {
		try {
			// The "/res" prefixed path is tried first. A null stream reads nothing and leaves
			// loaded false.
			InputStream is=Sprite.openStream("/res" + file);
			DataInputStream dis;
			if(is!=null){
				int size=is.available();
				// When available() reports under 5 bytes, the stream is drained to count its
				// length, then the file is reopened under the name without the "/res" prefix and
				// read in full.
				if(size<5){
					while(is.read()!=-1)size++;
					byte bs[]=new byte[size];
					is.close();
					dis=new DataInputStream(Sprite.openStream(file));
					dis.readFully(bs);
					dis.close();
					ByteArrayInputStream bis=new ByteArrayInputStream(bs);
					dis=new DataInputStream(bis);
					readFrom(dis,null,flip);
					dis.close();
					return;
				}
				dis=new DataInputStream(is);
				readFrom(dis,null,flip);
				dis.close();
			}
		} catch (Exception e) {
			loaded=false;
			if(Sprite.debugMode){
				System.out.println(owner.label+"有问题");
				e.printStackTrace();
			}
		}
	}
}
