package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import valsafen.ValsaFen;

/**
 * Score keeper screen.
 * Shows a list of named scores that can be added, renamed, incremented, decremented and deleted.
 */
public final class ScoreListScreen extends ListScreen implements CommandListener {

  // Table of scores (each entry has a name and a score value; the last entry is the "add score" item)
  private Vector              scores;
  
  // Editing textbox and pending action (rename/increment/decrement)
  private TextBox              textBox;
  private int                  pendingAction;
  private Command              okCommand;

  /**
   * Creates a new score screen.
   */
  public ScoreListScreen( ValsaFen app, Image icon )
  {
    // prepare the parent screen as usual
    super( app, icon );
    
    title     = this.app.language.get( 53 );
    leftText  = this.app.language.get( 3 );
    rightText = this.app.language.get( 0 );
 
    display = Display.getDisplay( this.app );

    loadIcons();
    initItems();
    display.setCurrent( this );
  }

  /**
   * Loads the score icons.
   */
  public final void loadIcons()
  {
    try {
      icons = new Image[ 2 ];
      icons[ 0 ] = Image.createImage( "/icons/add.png" );
      icons[ 1 ] = Image.createImage( "/icons/player.png" );
    } catch( Exception e ) { }
  }

  /**
   * Initializes the scores table and the icon item list.
   */
  public final void initItems()
  {
    // initialize the table of scores with the single item "Add score"
    scores = new Vector( 1 );
    // A size of -1 marks the trailing "add score" entry; every other entry uses size 1, and
    // drawContent, createItem and performAction all test this marker.
    scores.addElement( new FileEntry( null, 0, -1 ) );
    itemCount = scores.size();
    
    // create icon items to show in the UI
    items = new IconItem[ Math.min( visibleRows, itemCount ) ];
    // Only one page of icon items is built; with a single entry the array has length 1, so selected
    // 0 is always valid here.
    for( int i = 0, length = items.length; i < length; i ++ ) items[ i ] = createItem( i );
    selectedIndex = 0;
    selected = 0;
    app.statusLine.setText( items[ selected ].label );
  }

  /**
   * Paints the scores list and score values.
   */
  public final void drawContent( Graphics g )
  {
    // draw the score list as usual
    super.drawContent( g );

    final int length = items.length;
    final int[] fontHeights = app.keyMap.getFontHeights();

    // draw the score values
    g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL ) );
    g.setColor( 0xFFFFFF );
    for( int i = 0; i < length; i ++ ) {
      // The selected row is skipped here and drawn after the loop in a second colour, so it is not
      // drawn twice in white. Row y is fontHeights[0] + 36 + i * 26, so row 2 sits 88 pixels below the
      // offset.
      if( i != selected && ((FileEntry) scores.elementAt( items[ i ].index )).size != -1 ) 
        g.drawString( String.valueOf( ((FileEntry) scores.elementAt( items[ i ].index )).kind ), screenWidth() - 13, fontHeights[ 0 ] + 36 + i * 26, Graphics.TOP | Graphics.RIGHT);
    }
    
    // draw the current score value in a different color
    g.setColor( 0x173765 );
    // The "add score" row has no value, so no number is drawn for it.
    if( ((FileEntry) scores.elementAt( items[ selected ].index )).size != -1 ) {
      g.drawString( String.valueOf( ((FileEntry) scores.elementAt( items[ selected ].index )).kind ), screenWidth() - 13, fontHeights[ 0 ] + 36 + selected * 26, Graphics.TOP | Graphics.RIGHT);
    }   
  }
  
  /**
   * Creates a score list item object to be shown on the screen.
   */
  public final IconItem createItem( int index )
  {
    IconItem item;
    FileEntry entry = (FileEntry) scores.elementAt( index );
    
    // The -1 size marker selects the add icon and a fixed label instead of the entry name, which
    // is null for that entry.
    if( entry.size == -1 ) {
      
      // an "add score" item
      item = new IconItem( app.language.get( 77 ), icons[ 0 ], index );
    } else {
      
      // an ordinary score item
      item = new IconItem( app.reorderForDisplay( entry.name ), icons[ 1 ], index );
    }
    return item;
  }

  /**
   * Handles key presses.
   */
  public synchronized final void onSelectRelease( int keyCode )
  {
    switch( keyCode ){
    case Canvas.KEY_NUM7:
      
      // increment score value
      performAction( 1 );
      break;
    case Canvas.KEY_NUM5:
    case 204:
      
      // rename score
      performAction( 0 );
      break;
    case Canvas.KEY_STAR:
      
      // decrement score value
      performAction( 2 );
      break;
    case 205:
      
      int length = 3;
      // The "add score" item is the one entry that cannot be deleted, so the menu gets a fourth
      // entry only for real scores.
      boolean isNotAddItem = ((FileEntry) scores.elementAt( items[ selected ].index )).size != -1;
      
      // if the current item is not the "add score" item, add a "delete score" option
      if( isNotAddItem ) length ++;
      
      menuItems = new IconItem[ length ];
      // The item id, not the position, picks the action in resetItems, which is why the first entry
      // and the clear entry both carry id 1.
      menuItems[ 0 ] = new IconItem( app.language.get( 3 ), null, 1 );
      int i = 1;
      if( isNotAddItem ) menuItems[ i ++ ] = new IconItem( app.language.get( 78 ), null, 3 );
      menuItems[ i ++ ] = new IconItem( app.language.get( 79 ), null, 1 );
      menuItems[ i ] = new IconItem( app.language.get( 80 ), null, 2 );
      repaint();
      break;
    case 206:
      
      // return to the main screen
      display.setCurrent( app.mainCanvas );
      app.statusLine.setText( null );
      break;
    }
  }

  /**
   * Performs an action on the current score value.
   */
  private void performAction( int action )
  {
    final FileEntry current = (FileEntry) scores.elementAt( items[ this.selected ].index );

    // add a new score - if the current score list item is the "add new score" item
    if( current.size == -1 ) {
      
      // delete the "add score" item
      scores.removeElementAt( scores.size() - 1 );
      
      // add a new score list item with a default name made of a prefix and the next score number
      scores.addElement( new FileEntry( app.language.get( 81 ) + ( scores.size() + 1 ), 0, 1 ) );
      // re-add the "add score" item
      scores.addElement( new FileEntry( null, 0, -1 ) );

      itemCount = scores.size();
      // Only the array length is set here; scrollBy( 5 ) fills the new slots from scores.
      items = new IconItem[ Math.min( visibleRows, itemCount ) ];
      scrollBy( 5 );
      return;
    }

    switch( action ){
    case 0:
      
      // rename score list entry
      openTextBox( app.language.get( 82 ), current.name, 100, TextField.ANY, action );
      break;
    case 1:
      
      // increment score list entry count
      openTextBox( app.language.get( 83 ), "", 10, TextField.NUMERIC, action );
      break;
    case 2:
      
      // decrement score count
      openTextBox( app.language.get( 84 ), "", 10, TextField.NUMERIC, action );
      break;
    case 3:
      
      // delete score
      scores.removeElementAt( selectedIndex );

      itemCount = scores.size();
      items = new IconItem[ Math.min( visibleRows, scores.size() ) ];
      scrollBy( 4 );
      repaint();
    }
  }

  /**
   * Opens a text box with a specified title and initial text.
   * @param pendingAction the action that will be performed after the text editing is completed.
   */
  private void openTextBox( String caption, String value, int length, int inputType, int pendingAction )
  {
    app.refresher.setMode( 0 );
    // The action is saved before the box opens because commandAction reads it later, after the
    // user confirms.
    this.pendingAction = pendingAction;

    textBox = new TextBox( caption, value, length, inputType );
    // The OK command is built once and reused, and commandAction matches it by identity.
    if( okCommand == null ) okCommand = new Command( app.language.get( 17 ), Command.OK, 1 );
    textBox.addCommand( okCommand );
    textBox.setCommandListener( this );
    display.setCurrent( textBox );
  }

  /**
   * Handles commands on the text box (only one command in this case).
   */
  public final void commandAction( Command c, Displayable d )
  {
    if( c == okCommand ) { 
      String value = textBox.getString();
      // An empty entry changes nothing but still returns to this screen. The numeric box still
      // lets through a lone "-" or a number too big for an int: parseInt throws and nothing changes.
      if( value != null && value.length() > 0 ) {
        try {
          switch( pendingAction ){
          case 0:
  
            // change the name
            ((FileEntry) scores.elementAt( items[ selected ].index )).name = value;
            items[ selected ].label = app.reorderForDisplay( value );
            app.statusLine.setText( items[ selected ].label );
            break;
          case 1:
  
            // increment
            ((FileEntry) scores.elementAt( items[ selected ].index )).kind += Integer.parseInt( value );
            break;
          case 2:
  
            // decrement
            ((FileEntry) scores.elementAt( items[ selected ].index )).kind -= Integer.parseInt( value );
          }
        } catch( NumberFormatException e ) { }
      }
      app.refresher.setMode( 1 );
      display.setCurrent( this );
      repaint();
    }
  }

  /**
   * Handles an option selection.
   */
  public final void resetItems( int id, boolean clear )
  {
    menuItems = null;
    // The menu is cleared before the action runs so the repaint no longer draws it.
    if( clear ) repaint();

    switch( id ){
    case 1:
      
      // clear all score value to 0
      for( int i = 0; i < scores.size(); i ++ ) ((FileEntry) scores.elementAt( i )).kind = 0;
      repaint();
      break;
    case 2:
      
      // scorer help
      app.helpScreen = new HelpScreen( app, icon, app.language.get( 80 ), false, this );
      app.helpScreen.load( "/text/scorerhelp.txt", true );
      app.helpScreen.show();
      break;
    case 3:
      
      // delete current score category
      performAction( 3 );
    }
  }
}
