package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import valsafen.ValsaFen;

/**
 * RSS reader screen.
 * Shows the stored feeds (the last entry is the "add feed" item); a feed can be added, edited,
 * deleted and read, and reading it lists the titles of its items.
 */
public final class FeedScreen extends ListScreen implements InputListener {

  // Stored feeds (StringPair title and URL)
  private Vector               feeds;

  // Rows of the shown list: the name is the label, the kind the index in feeds or news, -1 for
  // the "add feed" item and -2 for a message
  private Vector               rows;

  // Items of the feed that was read; null while the feed list is shown
  private Vector               news;

  // Editing form, the feed it edits (-1 for a new feed) and the title typed first
  private InputForm            form;
  /**
   * Also remembers which feed was read, so going back can select it again.
   */
  private int                  feedIndex;
  private String               feedTitle;

  /**
   * Creates a new feed screen.
   */
  public FeedScreen( ValsaFen app, Image icon )
  {
    // prepare the parent screen as usual
    super( app, icon );

    title     = this.app.language.get( 52 );
    rightText = this.app.language.get( 0 );

    display = Display.getDisplay( this.app );

    loadIcons();
    feeds = new SettingsStore( this.app ).loadFeeds();
    showFeeds();
    display.setCurrent( this );
  }

  /**
   * Loads the "add feed" icon; feeds use the screen icon.
   */
  public final void loadIcons()
  {
    try {
      icons = new Image[ 1 ];
      icons[ 0 ] = Image.createImage( "/icons/add.png" );
    } catch( Exception e ) { }
  }

  /**
   * Lists the feeds, keeping the position of selectedIndex.
   */
  private void showFeeds()
  {
    news = null;
    // One more slot for the "add feed" row.
    rows = new Vector( feeds.size() + 1 );
    // For feed rows the kind is the index in feeds, so row index and feed index match.
    for( int i = 0; i < feeds.size(); i ++ ) rows.addElement( new NamedValue( ((StringPair) feeds.elementAt( i )).key, i ) );
    rows.addElement( new NamedValue( app.language.get( 116 ), -1 ) );

    leftText = app.language.get( 3 );
    // itemCount must follow rows, because createItem indexes rows with it.
    itemCount = rows.size();
    refresh();
  }

  /**
   * Creates a list item object to be shown on the screen.
   */
  public final IconItem createItem( int index )
  {
    NamedValue row = (NamedValue) rows.elementAt( index );

    // the "add feed" item has its own icon, feeds the screen icon, items and messages none
    return new IconItem( app.reorderForDisplay( row.name ), row.kind == -1 ? icons[ 0 ] : news == null ? icon : null, index );
  }

  /**
   * Handles key releases.
   */
  public synchronized final void onSelectRelease( int keyCode )
  {
    final NamedValue row = (NamedValue) rows.elementAt( selectedIndex );

    switch( keyCode ){
    case Canvas.KEY_NUM5:
    case 204:

      if( news != null ) {

        // show the item (message rows have nothing to show)
        if( row.kind >= 0 ) showItem( (Element) news.elementAt( row.kind ) );
      } else if( row.kind == -1 ) {

        // add a new feed
        editFeed( -1 );
      } else {

        // read the feed
        resetItems( 1, false );
      }
      break;
    case 205:

      // the menu belongs to the feed list only
      if( news != null ) break;

      // the "add feed" item can only add
      boolean isFeed = row.kind != -1;

      // Header plus three actions and "add", or header plus "add". The header's index 1 highlights
      // the first row, while the others carry the action id passed to resetItems.
      menuItems = new IconItem[ isFeed ? 5 : 2 ];
      menuItems[ 0 ] = new IconItem( app.language.get( 3 ), null, 1 );
      int i = 1;
      if( isFeed ) {
        menuItems[ i ++ ] = new IconItem( app.language.get( 115 ), null, 1 );
        menuItems[ i ++ ] = new IconItem( app.language.get( 119 ), null, 2 );
        menuItems[ i ++ ] = new IconItem( app.language.get( 120 ), null, 3 );
      }
      menuItems[ i ] = new IconItem( app.language.get( 116 ), null, 4 );
      repaint();
      break;
    case 206:

      if( news != null ) {

        // return to the feed list, on the feed that was read
        selectedIndex = feedIndex;
        showFeeds();
      } else {

        // return to the main screen
        display.setCurrent( app.mainCanvas );
        app.statusLine.setText( null );
      }
      break;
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

      // read the current feed in the background
      feedIndex = ((NamedValue) rows.elementAt( selectedIndex )).kind;
      runAsync( 1, true );
      break;
    case 2:

      // edit the current feed
      editFeed( ((NamedValue) rows.elementAt( selectedIndex )).kind );
      break;
    case 3:

      // delete the current feed and save the list
      feeds.removeElementAt( ((NamedValue) rows.elementAt( selectedIndex )).kind );
      new SettingsStore( app ).saveFeeds( feeds );
      showFeeds();
      break;
    case 4:

      // add a new feed
      editFeed( -1 );
    }
  }

  /**
   * Opens the title form of a feed (-1 for a new one); the URL form follows in showNotify.
   */
  private void editFeed( int index )
  {
    feedIndex = index;
    // Title form with code 1, limited to 100 characters and empty for a new feed.
    form = new InputForm( app, app.language.get( 121 ), index == -1 ? "" : ((StringPair) feeds.elementAt( index )).key, 100, TextField.ANY, 1, this, this );
  }

  /**
   * Handles the forms: 1 is the title, 2 the URL, -1 a cancel.
   */
  public final void onInput( int code )
  {
    app.refresher.setMode( 1 );
    String value = form.getString();

    // An empty entry changes nothing.
    if( value == null || value.length() == 0 ) return;

    switch( code ){
    case 1:

      // the title is kept until the URL form is answered
      feedTitle = value;
      form = new InputForm( app, app.language.get( 123 ), feedIndex == -1 ? "http://" : ((StringPair) feeds.elementAt( feedIndex )).value, 500, TextField.URL, 2, this, this );
      break;
    case 2:

      // store the feed and save the list at once
      if( feedIndex == -1 ) {
        feeds.addElement( new StringPair( feedTitle, value ) );
      } else {
        ((StringPair) feeds.elementAt( feedIndex )).key = feedTitle;
        ((StringPair) feeds.elementAt( feedIndex )).value = value;
      }
      new SettingsStore( app ).saveFeeds( feeds );
      showFeeds();
    }
  }

  /**
   * Runs the pending command: 1 reads the feed (background).
   */
  public final void run()
  {
    switch( commandCode ){
    case 1:

      // fetch and parse the feed; any failure leaves channel null
      Element channel = null;
      HttpConnection connection = null;
      DataInputStream stream = null;
      try {
        // A URL with another scheme fails the cast; the catch below turns that into channel null.
        connection = (HttpConnection) Connector.open( ((StringPair) feeds.elementAt( feedIndex )).value );
        stream = connection.openDataInputStream();
        channel = MarkupReader.parse( stream ).findChild( "channel" );
      } catch( Exception e ) { }
      try {
        if( stream != null ) stream.close();
        if( connection != null ) connection.close();
      } catch( Exception e ) { }

      // list the titles of the channel's items, or a message
      news = new Vector();
      rows = new Vector();
      if( channel != null && channel.getChildren() != null ) {
        Vector children = channel.getChildren();
        for( int i = 0; i < children.size(); i ++ ) {
          Element child = (Element) children.elementAt( i );
          if( child.getTagName().equals( "item" ) ) {
            // For item rows the kind is the index in news.
            rows.addElement( new NamedValue( textOf( child, "title" ), news.size() ) );
            news.addElement( child );
          }
        }
      }
      // Kind -2 rows are messages and cannot be opened.
      if( channel == null ) rows.addElement( new NamedValue( app.language.get( 117 ), -2 ) );
      else if( news.size() == 0 ) rows.addElement( new NamedValue( app.language.get( 118 ), -2 ) );

      // No left soft key, since the 205 menu is refused in item mode.
      leftText = null;
      itemCount = rows.size();
      selectedIndex = 0;
      refresh();
      // Back to state 0 so keys reach the list again after the busy run.
      state = 0;
      repaint();
    }
  }

  /**
   * Shows an item's description and link.
   */
  private void showItem( Element item )
  {
    app.helpScreen = new HelpScreen( app, icon, textOf( item, "title" ), false, this );
    app.helpScreen.setText( textOf( item, "description" ) + "\n\n" + app.language.get( 122 ) + ": " + textOf( item, "link" ) );
    app.helpScreen.show();
  }

  /**
   * Returns the trimmed text of a child element, or "" when there is none.
   */
  private static String textOf( Element parent, String name )
  {
    Element child = parent.findChild( name );
    String text = child == null ? null : child.getDecodedText( true );
    // Missing elements and missing text both give "".
    return text == null ? "" : text.trim();
  }
}
