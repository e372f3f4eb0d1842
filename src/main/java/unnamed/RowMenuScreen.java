/*
 * Draws a vertical stack of rows anchored to the bottom of the screen, where each row steps
 * through its own number of values. items[i][0] is row i's current value, items[i][1] is its value
 * count, and items[0][2] is the selected row. Key presses change these entries, and drawContent
 * renders them.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import valsafen.ValsaFen;

public class RowMenuScreen extends SoftkeyCanvas {
	protected int items[][];
	
	public RowMenuScreen(ValsaFen app, Image titleIcon) {
		super(app, titleIcon);
	}
	

	public void onOpen() {
		
	}

	public void drawContent(Graphics graphics) {
		// Row i's box top is screenHeight()-30-28*(rowCount-i), so each row is 26 px tall with a 2
		// px gap, and the last box ends 32 px above the bottom. With a height of 320 and 3 rows,
		// the first top is 206.
		int rowCount = items.length;
		
		// draw markers
		
		graphics.setColor(0x366AB3);
		
		for (int i = 0; i < rowCount; i++) {
			graphics.fillRoundRect(10, (screenHeight() -30 ) - (28 * rowCount) + (28 * i), screenWidth() - 20, 26, 6, 6);
		}		

		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		graphics.setColor(0xFFFFFF);

		int offsets[] = app.keyMap.getFontHeights();
		
		for (int i = 0; i < rowCount; i++) {
			// The selected row is skipped here and drawn last over its lighter box, so its label
			// uses the darker text colour.
			if (i == items[0][2]) continue;
			
			graphics.drawString(itemLabel(i, items[i][0]), screenWidth() / 2, (screenHeight() - 29) - (28 * rowCount) + (28 * i) + offsets[0], Graphics.HCENTER | Graphics.TOP);
		}

		// active marker
		
		graphics.setColor(0xC8DFFC);
		graphics.fillRoundRect(10, (screenHeight() -30 ) - (28 * rowCount) + (28 * items[0][2]), screenWidth() - 20, 26, 6, 6);	
		
		// active marker text

		graphics.setColor(0x173765);

		graphics.drawString(itemLabel(items[0][2], items[items[0][2]][0]), screenWidth() / 2, (screenHeight() - 29) - (28 * rowCount) + (28 * items[0][2]) + offsets[0], Graphics.HCENTER | Graphics.TOP);
	}
	
	public String itemLabel(int row, int value) {
		return null;
	}

	/**
	 * Keys 2/8 (or codes 200/201) move the selected row through ValsaFen.wrapIndex, bounded by the
	 * row count. Keys 4/6 (or 202/203) step that row's value, bounded by items[row][1]. Each of
	 * these calls onSelectionChanged before repainting.
	 */
	public synchronized void onKeyPress(final int keyCode) {
        switch (keyCode) {

            case Canvas.KEY_NUM2:
            case 200:
    			items[0][2] = ValsaFen.wrapIndex(items[0][2] - 1, items.length);
    			onSelectionChanged();
    			repaint();
    			return;

            case Canvas.KEY_NUM4:
            case 202:
    			items[items[0][2]][0] = ValsaFen.wrapIndex(items[items[0][2]][0] - 1, items[items[0][2]][1]);
    			onSelectionChanged();
    			repaint();
    			break;

            case Canvas.KEY_NUM6:
            case 203:
    			items[items[0][2]][0] = ValsaFen.wrapIndex(items[items[0][2]][0] + 1, items[items[0][2]][1]);
    			onSelectionChanged();
    			repaint();
    			return;

            case Canvas.KEY_NUM8:
            case 201:
    			items[0][2] = ValsaFen.wrapIndex(items[0][2] + 1, items.length);
    			onSelectionChanged();
    			repaint();
    			return;

            default:
            	break;
		}
	}

	public void onSelectionChanged() {
				
	}
	
	
}
