/*
 * Paints the shared frame of the app's screens: a filled background, an optional tiled title bar
 * with icon, status marks for backlight sub-mode and key lock, the subclass content, and a softkey
 * row. Subclasses set title, icon and the softkey texts and override drawContent, which
 * paintOverlay calls between the header and the softkey row. Vertical text offsets come from
 * app.keyMap.getFontHeights: index 1 for the header row and index 0 for the softkey row.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import valsafen.ValsaFen;

/**
 *
 * Canvas-based screen with softkey labels
 * at the bottom of the screen
 * 
 */
public class SoftkeyCanvas
        extends BaseCanvas
{

    protected String leftText;
    protected String rightText;
    protected String centerText;
    protected String title;
    protected Image icon;
    /**
     * false hides the softkey row and its texts entirely.
     */
    protected boolean showSoftkeys;

    /**
     * Default draws nothing; paintOverlay calls it with the colour set to white.
     */
    public void drawContent(Graphics graphics)
    {
    }

    public SoftkeyCanvas(ValsaFen app, Image titleIcon)
    {
        super(app);
        leftText = null;
        rightText = null;
        centerText = null;
        title = null;
        icon = null;
        showSoftkeys = true;
        icon = titleIcon;
    }

    public final void paintOverlay(Graphics graphics)
    {
        graphics.setColor(0x6194dd);
        graphics.fillRect(0, 0, screenWidth(), screenHeight());
        graphics.setColor(0x173765);
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        int offsets[] = app.keyMap.getFontHeights();
        if(title != null)
        {
            int barWidth = app.barImage.getWidth();
            // The bar image is tiled across the width at y 18, and the last tile may run past the
            // edge.
            for(int x = 0; x < screenWidth(); x += barWidth)
                graphics.drawImage(app.barImage, x, 18, Graphics.TOP | Graphics.LEFT);

            if(icon == null)
            {
                graphics.drawString(title, 4, offsets[1] - 2, Graphics.TOP | Graphics.LEFT);
            } else
            {
                // With an icon at 3,3 the title shifts to x 28 to leave room for it.
                graphics.drawImage(icon, 3, 3, Graphics.TOP | Graphics.LEFT);
                graphics.drawString(title, 28, offsets[1] - 2, Graphics.TOP | Graphics.LEFT);
            }
        }
        // A "*" marks backlight sub-mode 1 in refresher mode 1, with "#" added while the key lock
        // sequence is in progress.
        if(app.refresher.mode == 1 && app.refresher.subMode != 0)
        {
            if(super.keyPhase == 0)
                graphics.drawString("*", screenWidth() - 3, offsets[1] - 1, Graphics.TOP | Graphics.RIGHT);
            else
                graphics.drawString("#*", screenWidth() - 3, offsets[1] - 1, Graphics.TOP | Graphics.RIGHT);
        } else
        if(super.keyPhase != 0)
            graphics.drawString("#", screenWidth() - 3, offsets[1] - 1, Graphics.TOP | Graphics.RIGHT);
        graphics.setColor(0xffffff);
        drawContent(graphics);
        if(showSoftkeys)
        {
            // While menuItems is set, only the texts are drawn, without the bottom strip and bar.
            if(super.menuItems == null)
            {
                graphics.setColor(0x366ab3);
                graphics.fillRect(0, screenHeight() - 15, screenWidth(), 15);
                // The bar sits just above the 15-pixel strip; for a height of 208 the strip starts
                // at 193 and the bar at 179.
                int barY = screenHeight() - 29;
                int barWidth = app.barImage.getWidth();
                for(int x = 0; x < screenWidth(); x += barWidth)
                    graphics.drawImage(app.barImage, x, barY, Graphics.TOP | Graphics.LEFT);

            }
            graphics.setColor(0xffffff);
            graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
            // In states 1 and 2 a single text, language entry 1, replaces the three softkey
            // labels.
            if((super.state == 1) | (super.state == 2))
            {
                graphics.drawString(app.language.get(1), 0, offsets[0] + screenHeight() - 22, Graphics.TOP | Graphics.LEFT);
            } else
            {
                if(centerText != null)
                    graphics.drawString(centerText, screenWidth() / 2, offsets[0] + screenHeight() - 22, Graphics.TOP | Graphics.HCENTER);
                if(leftText != null)
                    graphics.drawString(leftText, 0, offsets[0] + screenHeight() - 22, Graphics.TOP | Graphics.LEFT);
                if(rightText != null)
                    graphics.drawString(rightText, screenWidth(), offsets[0] + screenHeight() - 22, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }
}
