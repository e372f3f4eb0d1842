package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * Refresh task that advances overflowing marquee labels and repaints the canvas.
 */
public final class ScrollController
        implements RefreshTask
{

    private Canvas canvas;
    private final Vector scrollables;
    private MarqueeLabel items[];
    private Refresher refresher;
    private boolean scrolling;
    private boolean paused;

    public ScrollController(Refresher refresher1)
    {
        scrolling = false;
        paused = false;
        scrollables = new Vector(1);
        refresher = refresher1;
    }

    public final synchronized MarqueeLabel createItem(String s, int i, Font font)
    {
        return new MarqueeLabel(s, i, font, this);
    }

    public final synchronized void setCanvas(Canvas canvas1)
    {
        canvas = canvas1;
    }

    /**
     * The first scrolling label registers this task with priority 1, so it runs every tick; the
     * last one removed unregisters it.
     */
    public final void setItemScrolling(MarqueeLabel marqueelabel, boolean flag)
    {
        // The refresher's lock is taken first, as its tick does before scrollItems.
        synchronized(refresher)
        {
            synchronized(this)
            {
                if(flag && !scrollables.contains(marqueelabel))
                {
                    scrollables.addElement(marqueelabel);
                    if(scrollables.size() == 1)
                    {
                        refresher.addRefreshTask(this, 1, true);
                        scrolling = true;
                    }
                } else
                if(!flag && scrollables.contains(marqueelabel))
                {
                    scrollables.removeElement(marqueelabel);
                    if(scrollables.size() == 0)
                    {
                        refresher.removeRefreshTask(this);
                        scrolling = false;
                    }
                }
            }
        }
    }

    /**
     * Only true has an effect: scrolling stops and every label is dropped.
     */
    public final void setActive(boolean flag)
    {
        // The refresher's lock is taken first, as its tick does before scrollItems.
        synchronized(refresher)
        {
            synchronized(this)
            {
                if(flag)
                {
                    scrolling = false;
                    refresher.removeRefreshTask(this);
                    scrollables.removeAllElements();
                }
            }
        }
    }

    public final synchronized void scrollItems()
    {
        int size = scrollables.size();
        for(int i = 0; i < size; i++)
            ((MarqueeLabel)scrollables.elementAt(i)).advance();
        // A canvas must be set before the first tick, or this throws.
        canvas.repaint();
    }

    /**
     * Resets the state, then registers only labels whose text overflows.
     */
    public final void setItems(MarqueeLabel marquees[])
    {
        // The refresher's lock is taken first, as its tick does before scrollItems.
        synchronized(refresher)
        {
            synchronized(this)
            {
                if(scrolling)
                {
                    refresher.removeRefreshTask(this);
                    scrolling = false;
                }
                scrollables.removeAllElements();
                items = marquees;
                if(items != null)
                    for(int i = 0; i < items.length; i++)
                        setItemScrolling(items[i], items[i].isOverflowing());
            }
        }
    }

    public final boolean isScrolling()
    {
        return scrolling;
    }

    public final String toString()
    {
        return "ScrollController";
    }
}
