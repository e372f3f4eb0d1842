/*
 * Shows a menu canvas in one of three layouts: an icon grid, a list of icon rows, or plain text
 * lines. setScreen picks a screen id, then loadIcons fills the icon array, loadItems builds the
 * item Vector, and applyLayout works out the geometry and fills the visible row window. Icons must
 * be loaded before items, because items take their images from the icon array. Key handlers move
 * the cursor through moveCursor and scrollWindow. Selecting an item either opens a screen at once
 * or stores nextAction and starts a worker thread, whose run method does the slower work and
 * clears the shared state field.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import valsafen.ValsaFen;

/**
 * Implements Runnable so that run can execute on a worker thread started by startWorker. run reads
 * nextAction only once, when it starts.
 */
public final class MenuScreen extends SoftkeyCanvas implements Runnable {
    /**
     * Holds the rows currently on screen, one array per window slot. The copies it holds keep the
     * item's position in items as their index, not the action id.
     */
    private IconItem[][] pageItems = null;
    /**
     * Holds every item of the current screen. Here the IconItem index is the action id: -1 marks a
     * text line and -2 the empty placeholder that setItems adds.
     */
    private Vector items;
    /**
     * Per-screen icons. The slot numbers must match those used by loadItems, run and onKeyRelease.
     */
    private Image[] icons;
    /**
     * Ids 0 to 11 are used below. Each loadItems case, setScreen case and right-softkey case is
     * keyed on this value.
     */
    private int screenId = 0;
    /**
     * 0 is the icon grid, 1 the list and 2 plain text, as switched in applyLayout and drawContent.
     */
    private byte layoutType = 0;
    /**
     * Column of the cursor within the selected row, kept below that row's length.
     */
    private int selCol = 0;
    /**
     * Slot of the cursor within pageItems, not the absolute row.
     */
    private int selRow = 0;
    /**
     * Absolute row of the cursor. scrollRow minus selRow is the absolute row held in slot 0.
     */
    private int scrollRow = 0;
    /**
     * Total rows, found by ceiling division of the item count by colCount.
     */
    private int rowCount = 0;
    /**
     * Rows that fit on screen. This caps the size of pageItems.
     */
    private int visibleRows;
    private int colCount, gapSize, cellWidth, cellHeight;
    /**
     * Free space in megabytes for drives 1, 2 and 3. The drive list rows draw from these.
     */
    private int[] sizes;
    private int topOffset = 0;
    /**
     * Selects the branch run takes. It must be set before startWorker is called.
     */
    private int nextAction;
    private Thread worker;
    private byte pendingFlag;
    /**
     * 0 when idle, 1 after startTransfer(true), 2 after startTransfer(false). The right softkey on
     * screen 8 checks it.
     */
    private byte transferState = 0;

    /**
     * Makes this canvas current on the midlet's display before building anything, so the canvas
     * size can become known.
     */
    public MenuScreen(ValsaFen midlet) {
        super(midlet, null);
        display = Display.getDisplay(this.app);
        display.setCurrent(this);

        // A width of 0 means the size is not known yet. Action 6 repaints, waits on the worker
        // until a height appears, and then builds the main menu.
        if (screenWidth() == 0) {
            this.repaint();
            this.serviceRepaints();
            nextAction = 6;
            startWorker(true);
        } else {
            setScreen(0);
        }
    }

    /**
     * Works out offsets, cell sizes, columns and visible rows for the chosen layout. It then sizes
     * the window and fills it from row 0. items must already be filled.
     */
    private void applyLayout(byte type) {
        layoutType = type;

        switch (type) {
            case 0: // icon grid
                // The grid starts below the header image, the bar image and small margins.
                topOffset = app.headerImage.getHeight() + 2 + app.barImage.getHeight() + 5;
                // Displays taller than 290 pixels get larger cells and gaps.
                if (screenHeight() > 290) {
                    gapSize = 6; cellWidth = 48; cellHeight = 42;
                } else {
                    gapSize = 2; cellWidth = 36; cellHeight = 30;
                }
                // For example, a height of 320 with a topOffset of 60 and 48+6 pixel cells gives
                // (320 - 30 - 60) / 54 = 4 rows.
                visibleRows = (screenHeight() - 30 - topOffset) / (cellHeight + gapSize);
                // For example, a width of 240 gives (240 - 12) / 54 = 4 columns with large cells.
                colCount = (screenWidth() - 12) / (cellWidth + gapSize);
                break;
            case 1: // list
                // List and text layouts leave an extra 30 pixels above the rows for the heading
                // string.
                topOffset = app.headerImage.getHeight() + 2 + app.barImage.getHeight() + 30;
                cellWidth = screenWidth() - 12; cellHeight = 24; gapSize = 3;
                colCount = 1;
                visibleRows = (screenHeight() - 30 - topOffset) / (cellHeight + gapSize);
                break;
            case 2: // plain text
                topOffset = app.headerImage.getHeight() + 2 + app.barImage.getHeight() + 30;
                cellWidth = screenWidth() - 12; cellHeight = 15; gapSize = 0;
                colCount = 1;
                // Text screens make every line a visible row, so the window holds every line and
                // never scrolls.
                visibleRows = items.size();
                break;
        }

        // For example, 11 items in 4 columns give 2 full rows plus 1 partial row, so 3 rows.
        rowCount = items.size() / colCount + ((items.size() % colCount > 0) ? 1 : 0);
        // The row window holds at most visibleRows rows. When there are fewer items than that, it
        // holds only as many rows as exist, so drawing never reaches past the last item.
        pageItems = new IconItem[Math.min(visibleRows, rowCount)][];
        // Every layout change resets the cursor and the window to the top.
        scrollWindow(2);
    }

    /**
     * Moves the window by one row, or refills it at the top or the bottom. For cases 0 and 1 the
     * caller must already have moved scrollRow.
     */
    private void scrollWindow(int direction) {
        switch (direction) {
            case 0: // BACKWARD
                // Shifts slots down by one. Slot 0 then gets scrollRow, which the caller has just
                // decremented while selRow is 0.
                for (int i = pageItems.length - 1; i > 0; i--) {
                    pageItems[i] = pageItems[i - 1];
                }
                fillRow(scrollRow, 0);
                return;
            case 1: // FORWARD
                // Shifts slots up by one. The bottom slot then gets the new scrollRow, which the
                // caller has just incremented while the cursor sits on the last slot.
                for (int i = 0; i < pageItems.length - 1; i++) {
                    pageItems[i] = pageItems[i + 1];
                }
                fillRow(scrollRow, pageItems.length - 1);
                return;
            case 2: // jump to the first row
                // Slot i holds absolute row i after this loop.
                scrollRow = 0;
                selRow = 0;
                for (int i = 0; i < pageItems.length; i++) {
                    fillRow(i, i);
                }
                return;
            case 3: // jump to the last row
                // Puts the cursor on the bottom slot. The window is filled upward from the last
                // row, so slot selRow - i holds row rowCount - 1 - i.
                selRow = pageItems.length - 1;
                scrollRow = rowCount - 1;
                for (int i = 0; i < pageItems.length; i++) {
                    fillRow(scrollRow - i, selRow - i);
                }
                return;
        }
    }

    /**
     * Builds one window slot from an absolute row. The last row may be shorter than colCount.
     * For example, with 11 items and 4 columns, row 2 gets min(4, 11 - 8) = 3 cells.
     */
    private void fillRow(int row, int slot) {
        // The window copies are rebuilt from items on every fill, so each scroll allocates new
        // arrays.
        pageItems[slot] = new IconItem[Math.min(colCount, items.size() - row * colCount)];
        for (int i = 0; i < pageItems[slot].length; i++) {
            // The copy's index is the absolute position row * colCount + i. Handlers turn this
            // into an action id with items.elementAt(...).index.
            pageItems[slot][i] = new IconItem(((IconItem)items.elementAt(row * colCount + i)).label,
                    ((IconItem)items.elementAt(row * colCount + i)).icon,
                    row * colCount + i);
        }
    }

    /**
     * Fills items for the current screenId and applies the layout that screen uses. Ids with no
     * case leave items and the layout unchanged.
     */
    private void loadItems() {
        switch (screenId) {
            case 0: {
                items = new Vector(12);
                for (int i = 0; i < 5; ++i) {
                    // The first five characters of menuOrders[0] decide the order of the five
                    // movable entries. A character with no case adds nothing, and a string shorter
                    // than five characters makes charAt throw.
                    switch (app.menuOrders[0].charAt(i)) {
                        case 'p':
                            items.addElement(new IconItem(app.language.get(44), icons[0], 0));
                            break;
                        case 's':
                            items.addElement(new IconItem(app.language.get(45), icons[1], 1));
                            break;
                        case 'v':
                            items.addElement(new IconItem(app.language.get(46), icons[5], 2));
                            break;
                        case 'f':
                            items.addElement(new IconItem(app.language.get(47), icons[2], 3));
                            break;
                        case 'l':
                            items.addElement(new IconItem(app.language.get(195), icons[13], 21));
                            break;
                    }
                }
                // The fixed entries always follow the movable ones. Each entry's third argument is
                // the action id handled in onKeyRelease.
                items.addElement(new IconItem(app.language.get(48), icons[9], 4));
                items.addElement(new IconItem(app.language.get(49), icons[7], 5));
                items.addElement(new IconItem(app.language.get(50), icons[8], 6));

                items.addElement(new IconItem(app.language.get(51), icons[10], 14));
                items.addElement(new IconItem(app.language.get(52), icons[11], 15));
                items.addElement(new IconItem(app.language.get(53), icons[6], 8));

                items.addElement(new IconItem(app.language.get(186), icons[12], 16));
                items.addElement(new IconItem(app.language.get(54), icons[3], 7));
                items.addElement(new IconItem(app.language.get(55), icons[4], 9));
                applyLayout((byte) 0);
            } break;

            case 1:
            case 2:
            case 3:
            case 4: {
                items = new Vector(4);
                // Without an extra drive the loop skips the last character of the order string.
                // The 'e' case below also checks the drive again.
                int layoutLength = app.menuOrders[screenId].length();
                if (!app.keyMap.hasExtraDrive()) {
                    --layoutLength;
                }
                for (int i = 0; i < layoutLength; ++i) {
                    switch (app.menuOrders[screenId].charAt(i)) {
                        case 'a':
                            // The action id is 10 plus the icon slot, so run can find the drive
                            // icon as icons[action - 10].
                            items.addElement(new IconItem(app.language.get(56), icons[0], 0 + 10));
                            break;
                        case 'b':
                            items.addElement(new IconItem(app.language.get(57), icons[1], 1 + 10));
                            break;
                        case 'm':
                            items.addElement(new IconItem(app.language.get(58), icons[2], 2 + 10));
                            break;
                        case 'e':
                            if (app.keyMap.hasExtraDrive()) {
                                items.addElement(new IconItem(app.language.get(59), icons[3], 3 + 10));
                            }
                            break;
                    }
                }
                applyLayout((byte) 1);
            } break;

            // Six language strings starting at id 60. The first is drawn as the heading in the
            // text layout.
            case 5:
                items = new Vector(5);
                for (int i = 0; i < 6; ++i) {
                    items.addElement(new IconItem(app.language.get(i + 60), null, -1));
                }
                applyLayout((byte) 2);
                break;

            case 6: {
                items = new Vector(9);
                // The first item of a text screen is drawn bold as its heading. The wrapped lines
                // follow.
                items.addElement(new IconItem("About", null, -1));
                // Free memory is shown as bytes divided by 1000 in integer division. For example,
                // 2,345,678 bytes shows as 2345 Kb.
                addWrappedText("ValsaFen!\nVersion 4.2\nBy Jane Developer\nAll rights reserved\nValsaFen! site:\nhttp://project.example\n\nFree java memory:\n" + Runtime.getRuntime().freeMemory() / 1000 + " Kb");
                applyLayout((byte) 2);
            } break;

            case 7:
                items = new Vector(3);
                for (int i = 0; i < 3; ++i) {
                    items.addElement(new IconItem(app.language.get(66 + i), null, -1));
                }
                applyLayout((byte) 2);
                break;

            case 11:
                items = new Vector(5);
                items.addElement(new IconItem(app.language.get(102), null, -1));
                // The connection's error text is appended once and then cleared, so a later visit
                // does not show it again.
                addWrappedText(app.language.get(198) + "\n" + app.connection.errorMessage);
                app.connection.errorMessage = null;
                applyLayout((byte) 2);
                break;

            case 8:
                items = new Vector(2);
                // Action 18 starts a transfer with startTransfer(false), and action 19 with
                // startTransfer(true).
                items.addElement(new IconItem(app.language.get(187), icons[0], 18));
                items.addElement(new IconItem(app.language.get(188), icons[1], 19));
                applyLayout((byte) 1);
                break;

            case 10:
                items = new Vector(2);
                items.addElement(new IconItem(app.language.get(195), null, -1));
                // Wrapped lines are appended after the heading item, and only then is the text
                // layout applied.
                addWrappedText(app.language.get(196));
                applyLayout((byte) 2);
                break;
        }
    }

    /**
     * The icon arrays differ in size per screen. Item indices in loadItems and onKeyRelease must
     * match the slots loaded here. Screens without a case keep the previous array.
     */
    private void loadIcons() {
        // An exception from any createImage ends loading there. Later slots in the new array stay
        // null and no error is reported.
        try {
            switch (screenId) {
                case 0:
                    icons = new Image[14];
                    icons[0] = Image.createImage("/icons/pictures.png");
                    icons[1] = Image.createImage("/icons/audios.png");
                    icons[2] = Image.createImage("/icons/files.png");
                    icons[3] = Image.createImage("/icons/options.png");
                    icons[4] = Image.createImage("/icons/about.png");
                    icons[5] = Image.createImage("/icons/videos.png");
                    icons[6] = Image.createImage("/icons/scorer.png"); // score cards
                    icons[7] = Image.createImage("/icons/sleeper.png");
                    icons[8] = Image.createImage("/icons/stopper.png");
                    icons[9] = Image.createImage("/icons/recorder.png");
                    icons[10] = Image.createImage("/icons/dicer.png");
                    icons[11] = Image.createImage("/icons/rss.png");
                    icons[12] = Image.createImage("/icons/chat.png");
                    icons[13] = Image.createImage("/icons/playlist.png");
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    icons = new Image[4];
                    icons[0] = Image.createImage("/icons/phone.png");
                    icons[1] = Image.createImage("/icons/card.png");
                    icons[2] = Image.createImage("/icons/mixed.png");
                    icons[3] = Image.createImage("/icons/drve.png");
                    break;
                case 8:
                    icons = new Image[2];
                    icons[0] = Image.createImage("/icons/client.png");
                    icons[1] = Image.createImage("/icons/server.png");
                    break;
                case 9:
                    icons = new Image[2];
                    icons[0] = Image.createImage("/icons/uclient.png");
                    icons[1] = Image.createImage("/icons/x.png");
                    break;
            }
        } catch (Exception ex) {}
    }

    /**
     * Switches to a screen, sets the softkey texts and rebuilds items, then requests a repaint.
     * Passing -1 reloads the current screen. Ids with no case (5 and 9) only repaint.
     */
    public final void setScreen(int screen) {
        if (screen == -1) {
            screen = screenId;
        }
        switch (screen) {
            case 0:
                screenId = 0;
                selCol = selRow = 0;
                rightText = app.language.get(69);
                loadIcons();
                loadItems();
                // The left softkey shows the label of the first grid cell, so the main menu must
                // contain at least one item.
                leftText = pageItems[0][0].label;
                break;

            case 1:
            case 2:
            case 3:
            case 4: {
                switch (screen) {
                    case 1:
                        // Passes app.moveCharToFront menu 0 and the letter that loadItems maps to
                        // the chosen category.
                        app.moveCharToFront(0, 'p');
                        break;
                    case 2:
                        app.moveCharToFront(0, 's');
                        break;
                    case 3:
                        app.moveCharToFront(0, 'v');
                        break;
                    case 4:
                        app.moveCharToFront(0, 'f');
                        break;
                }

                sizes = new int[3];
                // If drive 1 cannot be opened, the text screen 5 is shown instead and no sizes are
                // read.
                if (!FileAccess.canOpen(app.keyMap.getDrive(1))) {
                    screenId = 5;
                    selCol = selRow = 0;
                    rightText = app.language.get(0);
                    leftText = null;
                    loadItems();
                    break;
                }
                FileHandle file = null;
                try {
                    file = FileAccess.createFileHandle();
                    if (file.open(app.keyMap.getDrive(1))) {
                        // Each figure is availableSize divided by 1,000,000 and truncated to an
                        // int. Slots that are not reached stay 0.
                        sizes[0] = (int)(file.availableSize() / 1000000);
                    }
                    file.close();
                    if (file.open(app.keyMap.getDrive(2))) {
                        sizes[1] = (int)(file.availableSize() / 1000000);
                    }
                    file.close();
                    // The third figure is read only when an extra drive exists. Otherwise it is
                    // set to 0.
                    if (app.keyMap.hasExtraDrive() && file.open(app.keyMap.getDrive(3))) {
                        sizes[2] = (int)(file.availableSize() / 1000000);
                    } else {
                        sizes[2] = 0;
                    }
                    file.close();
                } catch (Exception ex) {
                    if (file != null) {
                        file.close();
                    }
                }

                // screenId is set only after the sizes are read, because loadIcons and loadItems
                // switch on it.
                screenId = screen;
                selCol = selRow = 0;
                loadIcons();
                loadItems();
                rightText = app.language.get(0);
                leftText = app.language.get(2);
            } break;

            case 6:
                screenId = 6;
                rightText = app.language.get(0);
                leftText = null;
                selCol = selRow = 0;
                loadItems();
                break;

            case 7:
                screenId = 7;
                rightText = app.language.get(69);
                leftText = app.language.get(0);
                selCol = selRow = 0;
                loadItems();
                break;

            case 8:
                screenId = 8;
                selCol = selRow = 0;
                loadIcons();
                loadItems();
                rightText = app.language.get(0);
                leftText = app.language.get(2);
                break;

            case 10:
            case 11:
                // Clears any busy or connect state left over from the worker or the transfer.
                state = 0;
                rightText = app.language.get(0);
                leftText = null;
                screenId = screen;
                selCol = selRow = 0;
                loadIcons();
                loadItems();
                break;
        }
        this.repaint();
    }

    /**
     * Draws the header, the bar and the current layout, then a scroll bar for the grid and list
     * layouts. Synchronized so that paint calls do not interleave.
     */
    public final synchronized void drawContent(Graphics g) {
        // Before layout the screen size is still unknown. The current canvas size is copied into
        // the refresher and another paint is requested, so a later pass can draw.
        if (screenWidth() == 0) {
            app.refresher.width = this.getWidth();
            app.refresher.height = this.getHeight();
            this.repaint();
            return;
        }

        // Nothing is drawn until applyLayout has built the window.
        if (pageItems == null) return;

        int topFix = 0;
        // On small displays, text screens 5 to 7 move up by 60 pixels. The version string is then
        // skipped.
        if (screenHeight() < 290 && screenId > 4 && screenId < 8) { // text screens on small displays
            topFix -= 60;
        }

        int y = app.headerImage.getHeight() + 2;
        int tileWidth = app.barImage.getWidth();
        // draw menu top decoration
        for (int x = 0; x < screenWidth(); x += tileWidth) {
            g.drawImage(app.barImage, x, y + topFix, Graphics.TOP|Graphics.LEFT);
        }
        g.drawImage(app.headerImage, screenWidth() / 2, 2 + topFix, Graphics.TOP|Graphics.HCENTER);
        // draw version info
        g.setColor(0x173765);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        if (topFix == 0) {
            g.drawString("v4.2", 0, 0, Graphics.LEFT|Graphics.TOP);
        }

        g.setColor(0x366AB3);
        int xFix = 2, yFix = 0;

        switch (layoutType) {
            case 0:
                // Centers the grid horizontally. For example, a width of 240 with 4 cells of 48+6
                // plus 10 gives (240 - 226) / 2 = 7, so xFix becomes 9.
                xFix += (screenWidth() - ((cellWidth + gapSize) * colCount + 10)) / 2;
                // Centers the grid vertically in the space left below topOffset and above the 30
                // bottom pixels.
                yFix = (screenHeight() - 30 - topOffset - (cellHeight + gapSize) * visibleRows) / 2;
                // Cells come first, then the highlight, then the icons. This order keeps the icons
                // on top of the highlight.
                for (int i = 0; i < pageItems.length; ++i) {
                    int cellCount = pageItems[i].length;
                    for (int j = 0; j < cellCount; ++j) {
                        g.fillRoundRect(xFix + (cellWidth + gapSize) * j, yFix + topOffset + i * (cellHeight + gapSize),
                            cellWidth, cellHeight, 18, 18);
                    }
                }
                // State 1, set by startWorker(false) and setItems, uses another highlight colour
                // than the other states.
                if (state == 1) {
                    g.setColor(0xDAFDD3);
                } else {
                    g.setColor(0xC8DFFC);
                }
                g.fillRoundRect(xFix + (cellWidth + gapSize) * selCol, yFix + topOffset + selRow * (cellHeight + gapSize),
                    cellWidth, cellHeight, 18, 18);
                for (int i = 0; i < pageItems.length; ++i) {
                    int cellCount = pageItems[i].length;
                    for (int j = 0; j < cellCount; ++j) {
                        // Icons are centered as 24-pixel squares. For example, a 48-pixel cell
                        // gives an inset of (48 - 24) / 2 = 12.
                        g.drawImage(pageItems[i][j].icon, xFix + (cellWidth - 24) / 2 + (cellWidth + gapSize) * j,
                            yFix + topOffset + (cellHeight - 24) / 2 + i * (cellHeight + gapSize),
                            Graphics.TOP|Graphics.LEFT);
                    }
                }
                break;
            case 1: {
                int shownRows = pageItems.length;
                for (int i = 0; i < shownRows; ++i) {
                    g.fillRoundRect(xFix, topOffset + i * (gapSize + cellHeight), cellWidth, cellHeight, 6, 6);
                }
                g.setColor(0xFFFFFF);
                // Unselected labels are drawn first in one colour. The selected label is drawn
                // later over its highlight in another colour.
                for (int i = 0; i < shownRows; ++i) {
                    if (i != selRow) {
                        g.drawString(pageItems[i][0].label, 26 + 3,
                            topOffset + 1 + i * (gapSize + cellHeight),
                            Graphics.TOP|Graphics.LEFT);
                    }
                }
                if (state == 1) {
                    g.setColor(0xDAFDD3);
                } else {
                    g.setColor(0xC8DFFC);
                }
                g.fillRoundRect(xFix, topOffset + selRow * (gapSize + cellHeight), cellWidth, cellHeight, 6, 6);
                g.setColor(0x173765);
                for (int i = 0; i < shownRows; ++i) {
                    g.drawImage(pageItems[i][0].icon, 3, topOffset + 1 + i * (gapSize + cellHeight),
                            Graphics.LEFT|Graphics.TOP);
                }
                g.drawString(pageItems[selRow][0].label, 26 + 3, topOffset + 1 + selRow * (gapSize + cellHeight),
                        Graphics.LEFT|Graphics.TOP);
                // Drive screens show each row's free megabytes, right-aligned. The window position
                // is turned into an action id, and 12 shows the sum of all three sizes.
                if (screenId <= 4) {
                    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    int megabytes = 0;
                    g.setColor(0x173765);
                    for (int i = 0; i < shownRows; ++i) {
                        switch (((IconItem)items.elementAt(pageItems[i][0].index)).index) {
                            case 10:
                                megabytes = sizes[0];
                                break;
                            case 11:
                                megabytes = sizes[1];
                                break;
                            case 12:
                                megabytes = sizes[0] + sizes[1] + sizes[2];
                                break;
                            case 13:
                                megabytes = sizes[2];
                                break;
                        }
                        g.drawString(megabytes + "Mb",
                            cellWidth + 1, topOffset + 1 + i * (gapSize + cellHeight),
                            Graphics.TOP|Graphics.RIGHT);
                    }
                }
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                // The heading string is language id 70 unless screen 8 or 9 chooses another.
                int headTextId = 70;
                switch (screenId) {
                    case 8:
                        headTextId = 189;
                        break;
                    case 9:
                        headTextId = 30;
                        break;
                }
                g.drawString(app.language.get(headTextId), 2, topOffset - 30, Graphics.TOP|Graphics.LEFT);
            } break;
            case 2: {
                g.setColor(0x173765);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                // The first text line is the heading above topOffset. Lines from index 1 follow at
                // 15-pixel steps.
                g.drawString(pageItems[0][0].label, 2 + 2, topFix + topOffset - 30, Graphics.TOP|Graphics.LEFT);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                int shownRows = pageItems.length;
                for (int i = 1; i < shownRows; ++i) {
                    g.drawString(pageItems[i][0].label, 2 + 2, topFix + topOffset + (i - 1) * 15, Graphics.TOP|Graphics.LEFT);
                }
                break;
            }
        }

        if (layoutType == 0 || layoutType == 1) {
            // The track spans the visible rows without the trailing gap. For example, 4 rows of
            // 48+6 give 4 * 54 - 6 = 210.
            final int scrollBarHeight = visibleRows * (cellHeight + gapSize) - gapSize;
            g.setColor(0x366AB3);
            g.fillRoundRect(xFix + colCount * (cellWidth + gapSize),
                    yFix + topOffset, 6, scrollBarHeight, 4, 4);
            // Each row gets an equal share of the track. For example, 210 / 3 rows = 70, so
            // scrollRow 2 puts the thumb 140 pixels down, and the thumb is never less than 1 pixel
            // tall.
            double movement = (double)scrollBarHeight / rowCount;
            g.setColor(0xC8DFFC);
            g.fillRoundRect(xFix + colCount * (cellWidth + gapSize),
                    (int)(yFix + topOffset + scrollRow * movement), 6,
                    Math.max((int)movement, 1), 4, 4);
        }
    }

    /**
     * Keys 2, 8, 4 and 6, and codes 200 to 203, map to the up, down, left and right moves.
     */
    public final void onKeyPress(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM2:
            case 200:
                moveCursor(0);
                break;
            case Canvas.KEY_NUM8:
            case 201:
                moveCursor(1);
                break;
            case Canvas.KEY_NUM4:
            case 202:
                moveCursor(2);
                break;
            case Canvas.KEY_NUM6:
            case 203:
                moveCursor(3);
                break;
        }
    }

    /**
     * Held keys repeat the same moves as onKeyPress.
     */
    public final void onKeyRepeat(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM2:
            case 200:
                moveCursor(0);
                break;
            case Canvas.KEY_NUM8:
            case 201:
                moveCursor(1);
                break;
            case Canvas.KEY_NUM4:
            case 202:
                moveCursor(2);
                break;
            case Canvas.KEY_NUM6:
            case 203:
                moveCursor(3);
                break;
        }
    }

    /**
     * Runs actions on key release. Select keys look up the action id of the item under the cursor,
     * and the right softkey goes back or exits depending on the screen.
     */
    public final void onKeyRelease(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_POUND:
                // Action 6 follows action 5 in run, so this path also repaints and rebuilds the
                // main menu.
                if (app.playback != null && app.playback.playlist.count > 0) {
                    nextAction = 5;
                    startWorker(true);
                }
                break;
            case Canvas.KEY_NUM5:
            case 204:
            case 205:
                // Two-step lookup. The window copy gives the item's position, and items gives its
                // action id.
                switch (((IconItem)items.elementAt(pageItems[selRow][selCol].index)).index) {
                    case -1: // text line
                        setScreen(0);
                        break;
                    case 0: // pictures
                    case 1: // audios
                    case 2: // videos
                    case 3: // files
                        // run calls setScreen with the id plus 1, so actions 0 to 3 open drive
                        // screens 1 to 4.
                        nextAction = 1;
                        startWorker(false);
                        break;
                    case 4: // recorder
                        // These screens are built directly on the event thread and get the icon
                        // that matches their menu entry.
                        new RecordScreen(app, icons[9]);
                        break;
                    case 5: // sleeper
                        new SleeperScreen(app, icons[7]);
                        break;
                    case 6: // stopwatch
                        new StopwatchScreen(app, icons[8]);
                        break;
                    case 7: // options
                        nextAction = 3;
                        startWorker(true);
                        break;
                    case 8: // score card
                        new ScoreListScreen(app, icons[6]);
                        break;
                    case 9: // about screen
                        setScreen(6);
                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        nextAction = 0;
                        startWorker(false);
                        break;
                    case 14: // dicer
                        new DicerScreen(app, icons[10]);
                        break;
                    case 15: // rss
                        nextAction = 4;
                        startWorker(true);
                        break;
                    case 16: // chat
                        pendingFlag = 0;
                        nextAction = 8;
                        startWorker(true);
                        break;
                    case 18:
                        startTransfer(false);
                        break;
                    case 19:
                        startTransfer(true);
                        break;
                    case 20:
                        // In the one-column list, scrollRow equals the position of the selected
                        // title.
                        app.connection.selectItem(scrollRow);
                        state = 1;
                        break;
                    case 21: // playlist
                        nextAction = 34;
                        startWorker(false);
                        break;
                }
                break;
            case Canvas.KEY_NUM9:
                setScreenMode(0);
                break;
            case 206: // right softkey
                // Screens 1 to 6, 9, 10 and 11 return to the main menu through worker action 2.
                // Screen 7 exits.
                switch (screenId) {
                    case 0:
                        // Player state 5 leads to the confirmation screen (7) instead of exiting at
                        // once.
                        if (app.playback != null && app.playback.state == 5) {
                            setScreen(7);
                        } else {
                            app.destroyApp(true);
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 9:
                    case 10:
                    case 11:
                        nextAction = 2;
                        startWorker(true);
                        break;
                    case 7:
                        app.destroyApp(true);
                        break;
                    case 8:
                        // On screen 8, a transfer in progress is reset rather than left behind.
                        if (transferState == 0) {
                            nextAction = 2;
                            startWorker(true);
                        } else {
                            resetTransfer();
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Shows the connecting texts, creates the connection manager on first use, and sets state 3
     * before the connection call.
     */
    private void startTransfer(boolean asServer) {
        rightText = app.language.get(18);
        centerText = null;

        if (app.connection == null) {
            app.connection = new ConnectionManager(app);
        }

        // true sets transferState 1 and calls connect. false sets 2 and calls startConnecting.
        // Both pass 0.
        if (asServer) {
            transferState = 1;
            leftText = app.language.get(190);
            state = 3;
            this.repaint();
            app.connection.connect((byte)0);
        } else {
            transferState = 2;
            leftText = app.language.get(191);
            state = 3;
            this.repaint();
            app.connection.startConnecting((byte)0);
        }
    }

    /**
     * Disconnects, then rebuilds screen 8 through worker action 8.
     */
    public final void resetTransfer() {
        app.connection.disconnect();
        transferState = 0;
        nextAction = 8;
        startWorker(true);
    }

    /**
     * Builds screen 9 as a list from the given titles. A null or empty Vector gives one
     * placeholder with id -2, which matches no select action, and no left softkey text.
     */
    public final void setItems(Vector sortedTitles) {
        state = 1;
        screenId = 9;
        selCol = selRow = 0;
        transferState = 0;
        loadIcons();
        if (sortedTitles == null || sortedTitles.size() == 0) {
            leftText = null;
            items = new Vector(1);
            items.addElement(new IconItem(app.language.get(6), icons[1], -2));
        } else {
            leftText = app.language.get(2);
            items = new Vector(sortedTitles.size());
            for (int i = 0, x = sortedTitles.size(); i < x; ++i) {
                // Every title gets action id 20, so selecting one passes its row to
                // app.connection.selectItem.
                items.addElement(new IconItem(app.reorderForDisplay((String)sortedTitles.elementAt(i)), icons[0], 20));
            }
        }
        applyLayout((byte) 1);
        rightText = app.language.get(0);
        state = 0;
        this.repaint();
    }

    /**
     * Shows progress in the left softkey, for example "(3/10)" after the language text.
     */
    public final void showProgress(int done, int total) {
        leftText = app.language.get(197) + ".. (" + done + "/" + total + ")";
        this.repaint();
    }

    /**
     * Moves the cursor for action 0 up, 1 down, 2 left and 3 right. Vertical moves wrap between
     * the first and last rows, and horizontal moves wrap within the row.
     */
    private void moveCursor(int action) {
        switch (action) {
            case 0: // up
                // Above the top row the cursor wraps to the last row through scrollWindow(3).
                // Otherwise the window shifts only when the cursor is already in slot 0.
                if (scrollRow > 0) {
                    --scrollRow;
                    if (selRow == 0) {
                        scrollWindow(0);
                    } else {
                        --selRow;
                    }
                } else {
                    scrollWindow(3);
                }
                // Clamps the column to a shorter last row. For example, with 11 items in 4
                // columns, moving from column 3 into row 2 lands on column 2.
                selCol = Math.min(selCol, pageItems[selRow].length - 1);
                break;
            case 1: // down
                if (scrollRow < rowCount - 1) {
                    ++scrollRow;
                    if (selRow == pageItems.length - 1) {
                        scrollWindow(1);
                    } else {
                        ++selRow;
                    }
                } else {
                    // Below the last row the cursor wraps back to the first row.
                    scrollWindow(2);
                }
                selCol = Math.min(selCol, pageItems[selRow].length - 1);
                break;
            case 2: // left
                selCol = selCol - 1;
                if (selCol <= -1) {
                    selCol = pageItems[selRow].length - 1;
                }
                break;
            case 3: // right
                selCol = selCol + 1;
                if (selCol >= pageItems[selRow].length) {
                    selCol = 0;
                }
                break;
        }
        // On the main menu the left softkey shows the selected item's label.
        if (screenId == 0) {
            leftText = pageItems[selRow][selCol].label;
        }
        this.repaint();
    }

    /**
     * Sets state 2 when setBusyState is true and 1 otherwise. It then forces a paint before
     * starting a new thread, so the indicator is drawn before the work begins.
     */
    private void startWorker(boolean setBusyState) {
        try {
            if (setBusyState) {
                state = 2;
            } else {
                state = 1;
            }
            this.repaint();
            this.serviceRepaints();
            worker = new Thread(this);
            worker.start();
        } catch (Exception ex) {}
    }

    /**
     * Runs the action stored in nextAction. The branches end by setting state to 0.
     */
    public final void run() {
        switch (nextAction) {
            case 0: {
                // The same two-step lookup as in onKeyRelease, giving action ids 10 to 13 for the
                // drive items.
                int action = ((IconItem)items.elementAt(pageItems[selRow][selCol].index)).index;
                // Drive screen 4 reuses layout 0 when it asks for the menu items.
                int layoutId = screenId == 4 ? 0 : screenId;
                // For example, action 10 gives drive 1 and 11 gives drive 2, while 12 and 13 are
                // set to 0 and 3 below.
                int drive = action - 9;
                switch (action) {
                    case 10:
                        app.moveCharToFront(screenId, 'a');
                        break;
                    case 11:
                        app.moveCharToFront(screenId, 'b');
                        break;
                    case 12:
                        app.moveCharToFront(screenId, 'm');
                        drive = 0;
                        break;
                    case 13:
                        app.moveCharToFront(screenId, 'e');
                        drive = 3;
                        break;
                }
                app.fileBrowser = new FileBrowserScreen(app, app.keyMap.getMenuItems(drive, layoutId),
                        screenId, icons[action - 10]);
                // Drops the midlet's pending file transfer once the file browser takes over.
                app.fileTransfer = null;
                state = 0;
            } break;
            case 1: {
                // Action ids 0 to 3 become screens 1 to 4.
                setScreen(((IconItem)items.elementAt(pageItems[selRow][selCol].index)).index + 1);
                state = 0;
                this.repaint();
            } break;
            case 2:
                setScreen(0);
                state = 0;
                this.repaint();
                break;
            case 3:
                new OptionsScreen(app, icons, false);
                state = 0;
                break;
            case 4:
                new FeedScreen(app, icons[11]);
                state = 0;
                break;
            case 5:
                // The playlist count is checked again on the worker thread before the player
                // screen is shown.
                if (app.playback != null && app.playback.playlist.count > 0) {
                    app.playback.showPlayerScreen(this);
                }
                state = 0;
                this.repaint();
                // falls through to the start-up code
            case 6:
                this.repaint();
                this.serviceRepaints();
                // Polls every 150 ms until the canvas reports a height.
                while (screenHeight() == 0) {
                    try {
                        Thread.sleep(150L);
                    } catch (Exception ex) {}
                }
                // The header image is loaded once. On small displays it is scaled to 75%, so a
                // 200x80 image becomes 150x60.
                if (app.headerImage == null) {
                    try {
                        app.headerImage = Image.createImage("/res/ValsaFen.png");
                        if (screenHeight() < 290) {
                            app.headerImage = ValsaFen.scaleImage(app.headerImage,
                                    (int)(app.headerImage.getWidth() * 0.75),
                                    (int)(app.headerImage.getHeight() * 0.75),
                                    0x6194DD);
                        }
                    } catch (Exception ex) {}
                }
                setScreen(0);
                // When keyMap reports no platform, the options screen opens with flag true once
                // the main menu is built.
                if (app.keyMap.getPlatform() == null) {
                    new OptionsScreen(app, icons, true);
                }
                state = 0;
                this.repaint();
                break;
            case 8:
                setScreen(8);
                state = 0;
                this.repaint();
                break;
            case 34: { // playlist
                boolean playlistFound = false;

                // The last playlist file is kept only when openFile returns 1. Otherwise it is
                // dropped and the playlist information screen (10) is shown instead.
                if (app.playlistPath != null) {
                    IniReader reader = new IniReader();
                    if (reader.openFile(app.playlistPath) == 1) {
                        playlistFound = true;
                    } else {
                        app.playlistPath = null;
                    }
                    reader.closeAll();
                }
                if (playlistFound) {
                    if (app.playback == null) {
                        app.playback = new MediaController(app);
                    }
                    // The playlist is loaded before playback starts, and the 'l' entry is then
                    // moved in menu order 0.
                    app.playback.playlist.loadList(app.playlistPath);
                    app.playback.load(this, true, true);
                    app.moveCharToFront(0, 'l');
                } else {
                    setScreen(10);
                }
                state = 0;
                this.repaint();
            } break;
        }
    }

    /**
     * Rebuilds the current screen through setScreen. Screens 5 and 9 have no case there, so they
     * only repaint.
     */
    public final void refresh() {
        setScreen(screenId);
    }

    /**
     * Wraps text to the screen width minus 4 with the small plain font and appends each line as a
     * text item with id -1. items must already exist.
     */
    private void addWrappedText(String text) {
        String[] lines = ValsaFen.wrapText(text, screenWidth() - 4, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        for (int i = 0, x = lines.length; i < x; ++i) {
            items.addElement(new IconItem(lines[i], null, -1));
        }
    }
}
