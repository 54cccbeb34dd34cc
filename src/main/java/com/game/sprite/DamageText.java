/*
 * A floating label that rises 10 pixels per render until it is 60 above its start. It then holds
 * there and becomes expired on the third render at the top, nine renders in all; owners poll
 * isExpired to drop it.
 */
package com.game.sprite;

public final class DamageText
{
	private int offsetY;
	private int topFrames;
	private boolean expired = false;
	private int color = 0;
	private int x;
	private int y;
	private String text;

	public DamageText(int x, int y, String text, int color)
	{
		this.x = x;
		this.y = y;
		this.text = text;
		this.color = color;
	}

	public final void render(javax.microedition.graphics.Graphics g)
	{
		g.setColor(this.color);
		if (this.offsetY <= -60)
		{
			this.offsetY = -60;
			++this.topFrames;
			if (this.topFrames == 3)
			{
				this.expired = true;
			}
		} else
		{
			this.offsetY -= 10;
		}

		if (this.text != null)
		{
			g.drawString(this.text, this.x, this.y + this.offsetY, 17);
		}

	}

	public final boolean isExpired()
	{
		return this.expired;
	}
}
