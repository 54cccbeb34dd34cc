package com.game.sprite;

import javax.microedition.graphics.Image;

/**
 * Pairs a name with an image; the image can be replaced later while the name stays fixed.
 */
public final class NamedImage
{
  private Image font;
  private String name;
  
  public NamedImage(String name, Image image)
  {
    this.name = name;
    this.font = image;
  }
  
  public final Image getFont()
  {
    return this.font;
  }
  
  public final String getName()
  {
    return this.name;
  }
  
  public final void setFont(Image image)
  {
    this.font = image;
  }
}
