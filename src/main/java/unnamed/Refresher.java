/*
 * Runs periodic work on a one-second background loop and drives the backlight and vibration. Tasks
 * join a queue through addRefreshTask, each with an interval in ticks and an overwrite flag. The
 * first task starts a new thread, and removing the last one marks the loop idle and bumps
 * generation so that thread exits. setState chooses how the backlight is handled, and update,
 * refreshMode and refreshAll turn mode and subMode into a level for applyMode. The queue and the
 * loop share this object's monitor, while the separate lock object carries the thread-start
 * handshake.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import valsafen.ValsaFen;

public final class Refresher implements Runnable
{

    private Display display;
    private NokiaLights backlightLock;
    public NokiaVibra nokiaVibra = null;
    /**
     * Backlight handling chosen by setState. applyMode uses Display.flashBacklight durations in
     * state 1 and a queued NokiaLights task in state 2, and does nothing in state 0.
     */
    private byte state = 0;
    public int mode = 0;
    public int subMode = 0;
    public boolean active = false;
    public Image frame = null;
    public Graphics graphics = null;
    private ValsaFen app;
    public int width = 0;
    public int height = 0;
    public boolean videoActive = false;
    public ScrollController scrollController;
    private Vector tasks;
    /**
     * True when no loop thread should be running.
     */
    private boolean idle = true;
    /**
     * Bumped each time the queue empties. A loop thread exits once the generation it captured
     * differs, so an old thread stops even if a new one starts.
     */
    private int generation = 0;

    /**
     * Set to 1 while addRefreshTask waits for a new thread and to 2 once that thread has captured
     * the generation.
     */
    private short handshake = 0;
    private int taskIndex;
    private QueueEntry currentTask;
    private Object lock;

    public Refresher(ValsaFen app)
    {
        this.app = app;
        display = app.display;
        tasks = new Vector(2);
        scrollController = new ScrollController(this);
        lock = new Object();
    }

    /**
     * States 0 and 1 take the backlight lock off the queue and drop it; state 2 creates it once
     * and reuses it on later calls.
     */
    public final void setState(byte newState)
    {
        switch(newState)
        {
        case 0:
        case 1:
            if(backlightLock != null && backlightLock.queued)
                removeRefreshTask(backlightLock);
            backlightLock = null;
            break;

        case 2:
            if(backlightLock == null)
                backlightLock = new NokiaLights();
            display.flashBacklight(0);
            break;
        }
        state = newState;
    }

    /**
     * Levels 0, 1 and 2. In state 1 they flash the backlight for 1 ms, 10000 ms or
     * Integer.MAX_VALUE ms. In state 2, level 0 turns lights off and keeps the lock queued, level
     * 1 turns them on and unqueues it, and level 2 turns them on and queues it with interval 5.
     * backlightLock exists only after setState(2), so state 2 relies on that call having run.
     */
    private void applyMode(int level)
    {
        switch(state)
        {

        case 1:
            switch(level)
            {
            case 0:
                display.flashBacklight(1);
                break;

            case 1:
                display.flashBacklight(10000);
                break;

            case 2:
                display.flashBacklight(Integer.MAX_VALUE);
                break;
            }
            break;

        case 2:
            switch(level)
            {
            case 0:
                // The queued flag keeps the lock from being queued twice or removed when it is
                // absent.
                if(!backlightLock.queued)
                {
                    addRefreshTask(backlightLock, 5, false);
                    backlightLock.queued = true;
                }
                backlightLock.lightsOn = false;
                backlightLock.applyLights();
                break;

            case 1:
                if(backlightLock.queued)
                {
                    removeRefreshTask(backlightLock);
                    backlightLock.queued = false;
                }
                backlightLock.lightsOn = true;
                backlightLock.applyLights();
                break;

            case 2:
                if(!backlightLock.queued)
                {
                    addRefreshTask(backlightLock, 5, false);
                    backlightLock.queued = true;
                }
                backlightLock.lightsOn = true;
                backlightLock.applyLights();
                break;
            }
            break;
        }
    }

    public final void setMode(int newMode)
    {
        mode = newMode;
        update();
    }

    /**
     * Ignored before the app is initialized unless force is set; with nokiaVibra set the Nokia
     * vibra API is used instead of Display.vibrate.
     */
    public final void vibrate(int time, boolean force)
    {
        if(!app.vibrationEnabled && !force)
            return;
        if(nokiaVibra == null)
            display.vibrate(time);
        else
            DeviceControl.startVibra(100, time);
    }

    public final void update()
    {
        // subMode 2 overrides every mode with level 0. Otherwise mode 0 gives level 2, and mode 1
        // gives level 1 for subMode 0 and level 2 for subMode 1.
        if(subMode == 2)
        {
            applyMode(0);
            return;
        }
        switch(mode)
        {
        case 0:
            applyMode(2);
            break;

        case 1:
            switch(subMode)
            {
            case 0:
                applyMode(1);
                break;

            case 1:
                applyMode(2);
                break;
            }
            break;
        }
    }

    /**
     * Same mapping as update, except that mode 0 and subMode 2 leave the backlight unchanged.
     */
    public final void refreshMode()
    {
        switch(mode)
        {
        case 0:
            break;

        case 1:
            switch(subMode)
            {
            case 0:
                applyMode(1);
                break;

            case 1:
                applyMode(2);
                break;
            }
            break;
        }
    }

    /**
     * Identical in effect to refreshMode.
     */
    public final void refreshAll()
    {
        switch(mode)
        {
        case 0:
            break;

        case 1:
            switch(subMode)
            {
            case 0:
                applyMode(1);
                break;

            case 1:
                applyMode(2);
                break;
            }
            break;
        }
    }

    /**
     * A task already queued, compared by identity, is ignored. The caller waits while still
     * holding this monitor, which is possible because the new thread needs only lock until it sets
     * handshake to 2.
     */
    public synchronized final void addRefreshTask(RefreshTask task, int interval, boolean overwrite)
    {
        QueueEntry entry;
        for(int i = 0; i < tasks.size(); i++)
        {
            entry = (QueueEntry)tasks.elementAt(i);
            if(entry.target == task)
                return;
        }

        tasks.addElement(new QueueEntry(task, interval, overwrite));
        // Only the first entry added while idle starts a thread.
        if(tasks.size() == 1 && idle)
        {
            idle = false;
            synchronized(lock)
            {
                handshake = 1;
                (new Thread(this)).start();
                try
                {
                    // The loop guards against early wakeups; lock.wait releases lock so the new
                    // thread can enter its block.
                    for(; handshake != 2; lock.wait());
                }
                catch(Exception exception) { }
                handshake = 0;
            }
        }
    }

    /**
     * Removes the first entry whose target is the task. Emptying the queue sets idle and changes
     * generation so the running loop exits.
     */
    public synchronized final void removeRefreshTask(RefreshTask task)
    {
        for(int i = 0; i < tasks.size(); i++)
        {
            QueueEntry entry = (QueueEntry)tasks.elementAt(i);
            if(entry.target == task)
            {
                tasks.removeElementAt(i);
                if(tasks.size() == 0)
                {
                    idle = true;
                    generation++;
                }
                return;
            }
        }
    }

    public final void run()
    {
        {
            int startGeneration;
            synchronized(lock)
            {
                startGeneration = generation;
                handshake = 2;
                lock.notifyAll();
            }
            try
            {
                do
                {
                    // Checked before and after each pass, so removing the last task stops the
                    // thread within one sleep.
                    if(idle | startGeneration != generation)
                        return;
                    synchronized(this)
                    {
                        for(taskIndex = 0; taskIndex < tasks.size(); taskIndex++)
                        {
                            currentTask = (QueueEntry)tasks.elementAt(taskIndex);
                            // While subMode is 2, tasks added with overwrite set are skipped and
                            // their ticks are not counted.
                            if((subMode != 2) | (subMode == 2 & !currentTask.overwrite))
                            {
                                currentTask.ticks++;
                                // A task fires once every interval ticks. For example, interval 5
                                // means tick runs every fifth one-second pass.
                                if(currentTask.ticks >= currentTask.interval)
                                {
                                    currentTask.ticks = 0;
                                    currentTask.target.tick();
                                }
                            }
                        }

                    }
                    if(idle | startGeneration != generation)
                        return;
                    // One tick is this sleep plus the time of the pass, so intervals are roughly
                    // in seconds.
                    Thread.sleep(1000L);
                } while(true);
            }
            catch(Exception exception)
            {
                // An exception from any task's tick ends this loop thread after printing.
                System.out.println("Error in refresher: " + exception.getMessage());
                exception.printStackTrace();
                return;
            }
        }
    }
}
