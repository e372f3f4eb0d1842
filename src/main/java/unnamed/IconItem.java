package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Labelled icon with an index and a selection flag that defaults to false.
 */
public final class IconItem
{

    public String label;
    public Image icon;
    public int index;

    public IconItem(String s, Image image, int i)
    {
        selected = false;
        label = s;
        icon = image;
        index = i;
    }

    public IconItem(String s, Image image, int id, boolean flag)
    {
        selected = false;
        label = s;
        icon = image;
        index = id;
        selected = flag;
    }

    public boolean selected;
}
