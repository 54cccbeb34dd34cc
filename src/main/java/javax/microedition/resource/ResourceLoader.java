/*
 * Opens a resource through MIDlet.openResource after printing its path to standard output.
 */
package javax.microedition.resource;

import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

public final class ResourceLoader
{
  public static InputStream open(String path)
  {
	  System.out.println(path + "文件名字");
    return MIDlet.openResource(path);
  }
}
