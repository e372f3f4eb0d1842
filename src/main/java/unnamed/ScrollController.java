/*
 * Animates labels too wide for their view by advancing each overflowing MarqueeLabel once per
 * refresher tick and then repainting the canvas. Labels are added or removed through
 * setItemScrolling. The controller stays registered with the Refresher only while scrollables is
 * non-empty, and it registers with overwrite set, so the Refresher skips it while subMode is 2.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public final class ScrollController
        implements RefreshTask
{

    private Canvas canvas;
    private final Vector scrollables;
    /**
     * The array last passed to setItems.
     */
    private MarqueeLabel labels[];
    private Refresher refresher;
    /**
     * Tracks whether this controller is currently registered with the refresher.
     */
    private boolean scrolling;
    private boolean paused;

    public ScrollController(Refresher refresher)
    {
        scrolling = false;
        paused = false;
        scrollables = new Vector(1);
        this.refresher = refresher;
    }

    /**
     * Each new label is given this controller.
     */
    public final synchronized MarqueeLabel createItem(String text, int viewWidth, Font font)
    {
        return new MarqueeLabel(text, viewWidth, font, this);
    }

    public final synchronized void setCanvas(Canvas canvas)
    {
        this.canvas = canvas;
    }

    /**
     * The first scrolling label registers this task with interval 1, so it runs every tick; the
     * last one removed unregisters it.
     */
    public final void setItemScrolling(MarqueeLabel label, boolean overflowing)
    {
        // The refresher's lock is taken first, as its loop does before tick.
        synchronized(refresher)
        {
            synchronized(this)
            {
                if(overflowing && !scrollables.contains(label))
                {
                    scrollables.addElement(label);
                    if(scrollables.size() == 1)
                    {
                        refresher.addRefreshTask(this, 1, true);
                        scrolling = true;
                    }
                } else
                if(!overflowing && scrollables.contains(label))
                {
                    scrollables.removeElement(label);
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
     * false does nothing; true unregisters the controller and drops every label.
     */
    public final void setActive(boolean clear)
    {
        // The refresher's lock is taken first, as its loop does before tick.
        synchronized(refresher)
        {
            synchronized(this)
            {
                if(clear)
                {
                    scrolling = false;
                    refresher.removeRefreshTask(this);
                    scrollables.removeAllElements();
                }
            }
        }
    }

    public final synchronized void tick()
    {
        int size = scrollables.size();
        for(int i = 0; i < size; i++)
            ((MarqueeLabel)scrollables.elementAt(i)).advance();
        // setCanvas must have run before the first tick. One repaint covers all labels advanced in
        // this tick.
        canvas.repaint();
    }

    /**
     * Rebuilds scrollables from scratch. The nested setItemScrolling calls re-enter monitors this
     * thread already holds, and they register again only if some label overflows.
     */
    public final void setItems(MarqueeLabel newLabels[])
    {
        // The refresher's lock is taken first, as its loop does before tick.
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
                labels = newLabels;
                // A null array leaves nothing scrolling.
                if(labels != null)
                    for(int i = 0; i < labels.length; i++)
                        setItemScrolling(labels[i], labels[i].isOverflowing());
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
