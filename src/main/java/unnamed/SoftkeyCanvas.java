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
        extends AppContext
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
    public final void paintFrame(Graphics graphics)
    {
        graphics.setColor(0x6194dd);
        graphics.fillRect(0, 0, width(), height());
        graphics.setColor(0x173765);
        graphics.setFont(Font.getFont(64, 1, 0));
        int ai[] = app.keyMap.getRowOffsets();
        if(title != null)
        {
            int i = app.barImage.getWidth();
            for(int j = 0; j < width(); j += i)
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
        // A "*" marks navigator mode 1 below the top level, with "#" added when shift is active.
        if(app.navigator.mode == 1 && app.navigator.level != 0)
        {
            if(super.shiftState == 0)
                graphics.drawString("*", width() - 3, ai[1] - 1, 24);
            else
                graphics.drawString("#*", width() - 3, ai[1] - 1, 24);
        } else
        if(super.shiftState != 0)
            graphics.drawString("#", width() - 3, ai[1] - 1, 24);
        graphics.setColor(0xffffff);
        drawContent(graphics);
        if(showSoftkeys)
        {
            if(super.background == null)
            {
                graphics.setColor(0x366ab3);
                graphics.fillRect(0, height() - 15, width(), 15);
                int k = height() - 29;
                int l = app.barImage.getWidth();
                for(int i1 = 0; i1 < width(); i1 += l)
                    graphics.drawImage(app.barImage, i1, k, 20);

            }
            graphics.setColor(0xffffff);
            graphics.setFont(Font.getFont(64, 1, 8));
            // In menu states 1 and 2 only the left label is shown, using language string 1.
            if((super.menuState == 1) | (super.menuState == 2))
            {
                graphics.drawString(app.language.get(1), 0, ai[0] + height() - 22, 20);
            } else
            {
                if(centerText != null)
                    graphics.drawString(centerText, width() / 2, ai[0] + height() - 22, 17);
                if(leftText != null)
                    graphics.drawString(leftText, 0, ai[0] + height() - 22, 20);
                if(rightText != null)
                    graphics.drawString(rightText, width(), ai[0] + height() - 22, 24);
            }
        }
    }
}
