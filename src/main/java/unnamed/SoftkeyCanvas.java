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
    protected boolean showSoftkeys;

    public void drawContent(Graphics graphics)
    {
    }

    public SoftkeyCanvas(ValsaFen valsafen, Image image)
    {
        super(valsafen);
        leftText = null;
        rightText = null;
        centerText = null;
        title = null;
        icon = null;
        showSoftkeys = true;
        icon = image;
    }

    /**
     * Draws the background, title bar, shift markers, content and softkeys, in that order, so the
     * content sits over the frame and under the softkeys.
     */
    public final void paintOverlay(Graphics graphics)
    {
        graphics.setColor(0x6194dd);
        graphics.fillRect(0, 0, screenWidth(), screenHeight());
        graphics.setColor(0x173765);
        graphics.setFont(Font.getFont(64, 1, 0));
        int ai[] = app.keyMap.getFontHeights();
        if(title != null)
        {
            int i = app.barImage.getWidth();
            for(int j = 0; j < screenWidth(); j += i)
                graphics.drawImage(app.barImage, j, 18, 20);

            if(icon == null)
            {
                graphics.drawString(title, 4, ai[1] - 2, 20);
            } else
            {
                graphics.drawImage(icon, 3, 3, 20);
                graphics.drawString(title, 28, ai[1] - 2, 20);
            }
        }
        // A "*" marks backlight sub-mode 1 in navigator mode 1, with "#" added while the key lock
        // sequence is in progress.
        if(app.refresher.mode == 1 && app.refresher.subMode != 0)
        {
            if(super.keyPhase == 0)
                graphics.drawString("*", screenWidth() - 3, ai[1] - 1, 24);
            else
                graphics.drawString("#*", screenWidth() - 3, ai[1] - 1, 24);
        } else
        if(super.keyPhase != 0)
            graphics.drawString("#", screenWidth() - 3, ai[1] - 1, 24);
        graphics.setColor(0xffffff);
        drawContent(graphics);
        if(showSoftkeys)
        {
            if(super.menuItems == null)
            {
                graphics.setColor(0x366ab3);
                graphics.fillRect(0, screenHeight() - 15, screenWidth(), 15);
                int k = screenHeight() - 29;
                int l = app.barImage.getWidth();
                for(int i1 = 0; i1 < screenWidth(); i1 += l)
                    graphics.drawImage(app.barImage, i1, k, 20);

            }
            graphics.setColor(0xffffff);
            graphics.setFont(Font.getFont(64, 1, 8));
            // In menu states 1 and 2 only the left label is shown, using language string 1.
            if((super.state == 1) | (super.state == 2))
            {
                graphics.drawString(app.language.get(1), 0, ai[0] + screenHeight() - 22, 20);
            } else
            {
                if(centerText != null)
                    graphics.drawString(centerText, screenWidth() / 2, ai[0] + screenHeight() - 22, 17);
                if(leftText != null)
                    graphics.drawString(leftText, 0, ai[0] + screenHeight() - 22, 20);
                if(rightText != null)
                    graphics.drawString(rightText, screenWidth(), ai[0] + screenHeight() - 22, 24);
            }
        }
    }
}
