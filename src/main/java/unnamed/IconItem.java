/*
 * Holds a label, image and index for one icon entry, with a selected flag that only the
 * four-argument constructor can set; otherwise it stays false.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class IconItem
{

    public String label;
    public Image icon;
    public int index;

    public IconItem(String text, Image image, int itemIndex)
    {
        selected = false;
        label = text;
        icon = image;
        index = itemIndex;
    }

    public IconItem(String text, Image image, int itemIndex, boolean isSelected)
    {
        selected = false;
        label = text;
        icon = image;
        index = itemIndex;
        selected = isSelected;
    }

    public boolean selected;
}
