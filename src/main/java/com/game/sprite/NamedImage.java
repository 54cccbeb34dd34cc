/*
 * Pairs an image with a name; the name is set once in the constructor, while setImage can replace
 * the image later.
 */
package com.game.sprite;

import javax.microedition.graphics.Image;

public final class NamedImage
{
  private Image image;
  private String name;
  
  public NamedImage(String name, Image image)
  {
    this.name = name;
    this.image = image;
  }
  
  public final Image getImage()
  {
    return this.image;
  }
  
  public final String getName()
  {
    return this.name;
  }
  
  public final void setImage(Image image)
  {
    this.image = image;
  }
}
