/*
 * Stopwatch screen counting in tenths of a second, keeping up to ten lap times with the newest
 * first. Time is elapsed tenths plus, while running, the span since startTime, with startTime 0
 * meaning stopped. Presses start or pause the timer, and while it runs a background thread
 * repaints every 100 ms so drawContent shows the live time. Key releases take laps, split, reset,
 * leave the screen or open help.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import valsafen.ValsaFen;

public final class StopwatchScreen extends SoftkeyCanvas
        implements Runnable
{

    private Thread thread;
    private boolean running;
    private Vector laps;
    /**
     * currentTimeMillis divided by 100 at the last start, or 0 while paused.
     */
    private long startTime;
    /**
     * Tenths accumulated before the last start.
     */
    private long elapsed;
    private int index;

    public StopwatchScreen(ValsaFen valsafen, Image image)
    {
        super(valsafen, image);
        elapsed = 0L;
        startTime = 0L;
        super.title = app.language.get(50);
        leftText = app.language.get(79);
        rightText = app.language.get(0);
        super.centerText = app.language.get(80);
        display = Display.getDisplay(valsafen);
        laps = new Vector(11);
        display.setCurrent(this);
        repaint();
    }

    public final void drawContent(Graphics graphics)
    {
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        int fontHeights[] = app.keyMap.getFontHeights();
        graphics.drawString(formatTime(), screenWidth() / 2, fontHeights[2] + 36, Graphics.TOP | Graphics.HCENTER);
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        // Laps are drawn 15 pixels apart from y offsets[0]+85, numbered from 1 at the newest.
        for(index = 0; index < laps.size(); index++)
            graphics.drawString( (index + 1) + ") " + laps.elementAt(index), screenWidth() / 16, fontHeights[0] + 85 + 15 * index, Graphics.TOP | Graphics.LEFT);

    }

    public final void run()
    {
        try
        {
            while(running)
            {
                Thread.sleep(100L);
                repaint();
            }
        }
        catch(Exception ex) { }
    }

    /**
     * Keys 1, 3, 205, 206 and 207 act only on release. Pressing key 2 only starts the timer, and
     * its release pauses it, so key 2 times only while held. Any other key toggles between running
     * and paused.
     */
    public final void onKeyPress(int key)
    {
        switch(key)
        {
        case Canvas.KEY_NUM1:
        case Canvas.KEY_NUM3:
        case 205:
        case 206:
        case 207:
            return;

        case Canvas.KEY_NUM2:
            if(running)
                return;
            break;
        }
        if(running)
        {
            pauseTimer();
            return;
        } else
        {
            // Only startTime restarts; elapsed keeps earlier tenths, so pausing and resuming
            // accumulates.
            startTime = System.currentTimeMillis() / 100L;
            thread = new Thread(this);
            running = true;
            thread.start();
            return;
        }
    }

    private void pauseTimer()
    {
        // The zero guard makes a second pause add nothing.
        if(startTime != 0L)
            elapsed += System.currentTimeMillis() / 100L - startTime;
        startTime = 0L;
        running = false;
        repaint();
    }

    private String formatTime()
    {
        long tenths;
        if(startTime != 0L)
            tenths = elapsed + System.currentTimeMillis() / 100L - startTime;
        else
            tenths = elapsed;
        // No zero padding. For 37265 tenths: hours 37265/36000 = 1, minutes 37265/600 = 62 % 60 =
        // 2, seconds 3726 % 60 = 6, tenths 5, giving "1:2:6.5".
        return String.valueOf(tenths / 36000L) + ":" + tenths / 600L % 60L + ":" + tenths / 10L % 60L + "." + tenths % 10L;
    }

    private void recordLap()
    {
        // Newest at index 0; an eleventh lap drops the oldest.
        laps.insertElementAt(formatTime(), 0);
        if(laps.size() > 10)
            laps.removeElementAt(10);
        repaint();
    }

    public final void onKeyRelease(int key)
    {
        switch(key)
        {
        case Canvas.KEY_NUM1:
            recordLap();
            break;

        case Canvas.KEY_NUM2:
            pauseTimer();
            break;

        case Canvas.KEY_NUM3:
            recordLap();
            // A split restarts timing from zero now; the recorded lap keeps the old time.
            if(running)
            {
                elapsed = 0L;
                startTime = System.currentTimeMillis() / 100L;
            }
            break;

        case 205:
            pauseTimer();
            // The first release resets the time. A second one finds elapsed already 0 and also
            // clears the laps.
            if(elapsed == 0L)
            {
                laps.removeAllElements();
                repaint();
            }
            elapsed = 0L;
            break;

        case 206:
            pauseTimer();
            display.setCurrent(app.mainCanvas);
            break;

        case 207:
            // Opens help text loaded from a resource file, passing this screen along.
            app.helpScreen = new HelpScreen(app, super.icon, app.language.get(80), false, this);
            app.helpScreen.load("/text/stopperhelp.txt", true);
            app.helpScreen.show();
            break;
        }
    }
}
