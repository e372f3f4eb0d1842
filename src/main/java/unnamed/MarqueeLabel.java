package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text that slides five pixels a step when it is wider than viewWidth; the caller drives it
 * through advance and paint.
 */
public final class MarqueeLabel
{
	private String text;
	private Font font;
	private int viewWidth;
	private int textWidth;
	private boolean movingLeft = true;
	private int phase = 1;
	private int offset = 0;
	private final ScrollController listener;

	public MarqueeLabel(String text, int viewWidth, Font font, ScrollController listener)
	{
		this.listener = listener;
		this.text = text;
		this.font = font;
		this.viewWidth = viewWidth;

		reset();
	}

	private void reset()
	{
		movingLeft = true;
		phase = 1;
		offset = 0;
		textWidth = font.stringWidth(text);
	}

	public final void setText(String text)
	{
		synchronized (this)
		{
			this.text = text;
			reset();
		}
		// Tells the listener whether this label needs stepping at all. Not under this label's lock:
		// the listener's tick holds its own lock while it steps this label (a track that ends on the
		// player's thread sets the next title while the tick runs).
		listener.setItemScrolling(this, isOverflowing());
	}

	public final boolean isOverflowing()
	{
		if (font.stringWidth(text) > viewWidth)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public final synchronized boolean advance()
	{
		// The only pause phase is 1, and it lasts one call, so each end holds for a single step.
		if (phase > 0 && phase < 2)
		{
			if (movingLeft)
			{
				phase++;
			}
			else
			{
				phase--;
			}

			return false;
		}

		if (movingLeft)
		{
			// Stops once the unseen part is no longer wider than the view; because the step is 5,
			// offset can go past that point by up to 4 pixels.
			if (textWidth - offset > viewWidth)
			{
				offset += 5;
			}
			else
			{
				movingLeft = false;
				phase--;
			}
		}
		else
		{
			if (offset > 0)
			{
				offset -= 5;
			}
			else
			{
				movingLeft = true;
				phase++;
			}
		}

		// True means offset or direction changed and the label should be repainted.
		return true;
	}

	public final synchronized void paint(Graphics g, int x, int y, boolean alignRight)
	{
		int clipX = g.getClipX();
		int clipWidth = g.getClipWidth();

		// Only the width is clipped, to viewWidth; the old x and width are put back afterwards.
		g.setClip(x, g.getClipY(), viewWidth, g.getClipHeight());

		if (alignRight)
		{
			// With right alignment, positive offset moves the text right, showing its end first.
			g.drawString(text, x + viewWidth + offset, y, Graphics.TOP | Graphics.RIGHT);
		}
		else
		{
			g.drawString(text, x - offset, y, Graphics.TOP | Graphics.LEFT);
		}
		
		g.setClip(clipX, g.getClipY(), clipWidth, g.getClipHeight());
	}
}
