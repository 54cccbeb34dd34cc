package com.game.sprite;

import javax.microedition.b.f;

/**
 * Pairs a name with an image; the image can be replaced later while the name stays fixed.
 */
public final class NamedFont
{
  private f font;
  private String name;
  
  public NamedFont(String name, f image)
  {
    this.name = name;
    this.font = image;
  }
  
  public final f getFont()
  {
    return this.font;
  }
  
  public final String getName()
  {
    return this.name;
  }
  
  public final void setFont(f image)
  {
    this.font = image;
  }
}
