/*
 * Scrolls a string wider than maxWidth on a background thread, trimming leading characters one at
 * a time into displayText, repainting the canvas and then scrolling back. setWidth and setCanvas
 * must run before setText, which stops any running thread and waits for it before starting
 * another.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public final class ScrollingText
	implements Runnable
{
   private Font font;
   private String fullText;

   public String displayText;
   
   private int textWidth;
   private int maxWidth;

   private Canvas canvas;
   
   private boolean running;
   private boolean stopped;
   private boolean forward;

   private Thread scrollThread;

   private int phase;
   private int pauseTicks;

	private int offset;

   public ScrollingText(Font font)
   {
   	stopped = false;
   	forward = true;

		phase = 1;
		pauseTicks = 0;
		offset = 0;
		
		this.font = font;
   }

   public final synchronized void setText(String text)
   {
   	// Tells the running thread to leave; the loop below waits until run clears running, so two
   	// threads never step the same fields.
   	stopped = true;

   	try
   	{
   		while (running)
   		{
   			Thread.sleep(5);
   		}
   	} catch (Exception e)
   	{
   		System.out.println(e.getMessage());
   	}

		fullText = text;

		if (fullText == null)
		{
			stopped = true;
		} else
		{
			displayText = text;
			
			textWidth = font.stringWidth(displayText);
			
			// Text that fits starts no thread, and stopped stays true; with maxWidth still 0 any
			// non-empty text scrolls.
			if (textWidth > maxWidth)
			{
				stopped = false;
				// Set before the thread runs, so a setText right after this one waits for it.
				running = true;

				scrollThread = new Thread(this);
				scrollThread.start();
			}
		}
   }

   public final synchronized void setWidth(int width)
   {
   	maxWidth = width;
   }

   public final synchronized void setCanvas(Canvas canvas)
   {
   	this.canvas = canvas;
   }

   public final void run()
   {
   	running = true;

		try
		{
			forward = true;
			phase = 1;
			offset = 0;

			while (fullText != null & !stopped)
			{
				canvas.repaint();

				// Phases 1 to 4 are pause ticks at each end: moving forward, phase runs 1 to 5
				// before scrolling starts; on reversal it drops to 4 and counts down to 0.
				if (phase > 0 && phase < 5)
				{
					if (forward)
					{
						phase++;
					} else
					{
						phase--;
					}
				} else if (forward)
				{
					if (textWidth > maxWidth)
					{
						// Rechecked so a setText arriving mid-tick does not change displayText.
						if (!stopped)
						{
							offset++;
							displayText = fullText.substring(offset);
							textWidth = font.stringWidth(displayText);
						}
					} else
					{
						forward = false;
						phase--;
					}
				} else
				{
					if (offset > 0)
					{
						if (!stopped)
						{
							offset--;
							displayText = fullText.substring(offset);

							textWidth = font.stringWidth(displayText);
						}
					} else
					{
						forward = true;
						phase++;
					}
				}	

				pauseTicks = 0;

				// Each tick waits up to 10 × 30 ms, about 300 ms, but ends early once stopped is
				// set.
				while (!stopped && pauseTicks < 10)
				{
					Thread.sleep(30);
					pauseTicks++;
				}

			}
		} catch (Exception e)
		{
			System.out.println(e.getMessage());
		}

		running = false;
   }
}
