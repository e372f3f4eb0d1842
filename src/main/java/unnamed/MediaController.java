package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.MetaDataControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import valsafen.ValsaFen;

/**
 * A class that manages media playback (audio and video).
 */
public final class MediaController implements RefreshTask, PlayerListener {

  // The application
  private ValsaFen     app;

  // Media metadata (title, author, album, and the Hebrew text flag)
  private String       title, author, album;
  /**
   * Set by readMetadata when the first letter of the title, author or album lies in U+05D0 to
   * U+05EA.
   */
  public boolean       hebrewText;
  
  // Player, player screen and display
  public Player        player;
  public PlayerScreen  screen;
  private Display      display;

  // Player state, fullscreen flag and art loader state
  public int           state;
  public boolean       fullscreen       = false;
  public byte          artLoaderState   = 0x00;

  // Last loaded media path
  public String        mediaUrl;

  // Playback related data (playlist, duration and position)
  public Playlist      playlist;
  private VideoControl videoControl;
  public String        durationText, positionText;
  public int           durationSeconds, positionSeconds;
  public long          mediaTime;
  private int          videoWidth       = 0, videoHeight = 0;
  
  // Media list screen
  public MediaListScreen     listScreen;

  // Toggled on each tick while playback is paused
  public boolean       blinkPhase;

  // What to do when the media has ended
  public int           endOfMediaAction;

  // Screen to return to from the player screen
  public Displayable returnScreen;
  
  /**
   * Creates a new media controller.
   */
  public MediaController( ValsaFen app )
  {
    this.app = app;
    playlist = new Playlist( this.app );

    display = Display.getDisplay( this.app );

    hebrewText = false;
    title = "";
    album = "";
    author = "";

    endOfMediaAction = 0;
  }

  /**
   * Resumes or starts playback.
   */
  public final void resumeOrPlay()
  {
    // start the player
    if( app.backlightPending && state == 5 ) {

      // create the player again
      try {
        createPlayer();
        // media that cannot seek resumes from the start
        try {
          player.setMediaTime( mediaTime );
        } catch( Exception e ) { }
        start( true );
      } catch( Exception e ) { }
      // The saved time is cleared even if the rebuild failed, so a later rebuild does not seek to
      // a stale position.
      mediaTime = 0;
      
    } else {
      
      // just show the video screen
      showOrHide( true, false );
    }
  }
  
  /**
   * Creates the player with the current media URL.
   */
  public final void createPlayer()
  {
    // The old player is closed first so that only one player holds the media resources at a time.
    release();
    try {
      if( app.keyMap.getMediaMode() == 1 ) {

        // file URL with three slashes
        player = Manager.createPlayer( "file:///" + mediaUrl );
      }  else {
        player = Manager.createPlayer( "file://" + mediaUrl );
      }
      player.realize();
      player.prefetch();
      state = 1;
            
      // A negative volume means no volume is stored yet, so the player's own level is adopted;
      // otherwise the stored level is applied.
      if( app.volume < 0 ) {
        
        // read volume setting of the player
        readVolume();
      } else {

        // apply default volume setting
        applyVolume( app.volume );
      }
      
      videoWidth = 0;
      videoHeight = 0;
      
      durationText = "00:00";
      durationSeconds = 0;
      updateDuration();
      positionText = "00:00";
      positionSeconds = 0;

      // The listener is added last, after the state and fields are reset, so end-of-media events
      // only arrive for a fully set up player.
      player.addPlayerListener( this );
      
      videoControl = null;
      app.refresher.videoActive = false;
    } catch( Exception e ) {
      System.out.println( e.getMessage() );
    }
  }

  /**
   * Loads a media file (which is the current file in the playlist) and performs some other tasks.
   */
  public final void load( Displayable returnScreen, boolean playNow, boolean showScreen )
  {
    if( playlist.count > 0 ) {
      
      // get the used path
      playlist.shuffleOrder();
      final String path = playlist.select( playlist.index );
      
      // if this file is already loaded
      if( mediaUrl != null && path.length() > 0 && mediaUrl.compareTo( path ) == 0 ) {
        
        // just show the video screen
        showPlayerScreen( returnScreen );
        return;
      }
      
      mediaUrl = path;
      
      // create a player for this media file
      createPlayer();
      readMetadata();
      
      if( showScreen ) showPlayerScreen( returnScreen );
      if( playNow ) start( true );
    } else release();
  }

  /**
   * Set the player's display mode to full, expanded, or hidden.
   */
  public final synchronized void setDisplayMode( int mode )
  {
    // -1 means "keep the current layout": 2 for fullscreen, 1 otherwise.
    if( mode == -1 ) mode = fullscreen ? 2 : 1;

    try {
      
      switch( mode ){
      
      case 0:
        
        // hide
        if( screen != null && videoControl != null ) videoControl.setVisible( false );
        
        // show the previous screen instead of the video screen
        app.refresher.videoActive = false;
        showOrHide( true, true );
  
        screen.repaint();
        screen.serviceRepaints();
        
        app.refresher.setMode( 1 );
        break;
      case 1:

        // leaving fullscreen mode - reset the player first
        if( fullscreen ) setDisplayMode( 5 );
      // Case 1 falls through into case 2 after any reset; the local fullscreen value is what
      // separates the two modes.
      case 2:
  
        final boolean fullscreen = mode == 2;
  
        // entering fullscreen mode - reset the player first
        if( !this.fullscreen & fullscreen ) setDisplayMode( 5 );
  
        // display the video with the new settings
        if( videoControl != null && !app.refresher.videoActive && screen != null ) {

          // put the video screen on top
          showOrHide( false, false );
              
          app.refresher.videoActive = true;
          this.fullscreen = fullscreen;
              
          screen.repaint();
          screen.serviceRepaints();

          // set the display mode itself
          try {
            // 81 is passed as the display mode when fullscreen and is used as it stands.
            if( fullscreen ) videoControl.initDisplayMode( 81, screen );
            else videoControl.initDisplayMode( VideoControl.USE_DIRECT_VIDEO, screen );
          } catch( Exception e ) {
            System.out.println( e.getMessage() );
          }
  
          // initialize the video's size, location and visibility
          if( videoHeight == 0 | videoWidth == 0 ) {
            videoHeight = videoControl.getSourceHeight();
            videoWidth = videoControl.getSourceWidth();
          }
          
          // get the video screen's height and width in pixels (switch between screen height and width in fullscreen mode)
          int screenHeight, screenWidth;
          // In fullscreen the video is turned, so width and height swap. A 176x208 screen with
          // 320x240 video gives scale min(208*100/240, 176*100/320) = 55, so the video is 176x132.
          if( fullscreen ) {
            screenHeight = app.refresher.height;
            screenWidth = app.refresher.width;
          } else {
            screenHeight = app.refresher.width;
            screenWidth = app.refresher.height;
          }
          
          // scale the video to fit the screen
          final int scale = Math.min( ( screenWidth * 100 / videoHeight ), ( screenHeight * 100 / videoWidth ) );
          
          int height = videoHeight * scale / 100;
          int width = videoWidth * scale / 100;
          
          // set the location and size of the video
          if( fullscreen ) {
            videoControl.setDisplaySize( height , width );
            videoControl.setDisplayLocation( (app.refresher.width - height) / 2, (app.refresher.height - width) / 2 );
          } else {
            videoControl.setDisplaySize( width , height );
            videoControl.setDisplayLocation( (app.refresher.width - width) / 2, (app.refresher.height - height) / 2 );
          }
          videoControl.setVisible( true );
          
          // reveal the video screen
          app.refresher.setMode( 0 );
        }
        break;
      case 3:
      case 5:
  
        // store whether the player was running or not
        boolean playing = state == 5;
        
        // reset the player to switch the display mode back to the default mode
        setDisplayMode( 4 );
        if( playing ) {
          
          // start playback after switching the display mode
          start( false );
          // Only mode 3 puts the video back on screen after the restart; mode 5 leaves that to its
          // caller.
          if( mode == 3 ) setDisplayMode( -1 );
        }
        break;
      case 4:
        
        // only while playing or paused
        if( state == 5 || state == 4 ) {
  
          // re-create the player for video, keeping the media time
          videoControl = null;
          // Without a video control the media is audio only, so it is not rebuilt.
          videoControl = (VideoControl) player.getControl( "VideoControl" );
          if( videoControl != null ) {
            try {
              // The time is zeroed first so a failed read does not leave an older position to be
              // restored.
              mediaTime = 0;
              mediaTime = player.getMediaTime();
              createPlayer();
              player.setMediaTime( mediaTime );
              updatePosition();
            } catch( Exception e ) { }
          }
        }
      }
    } catch( Exception e ) {
      System.out.println( e.getMessage() );
    }
  }

  /**
   * Starts playback.
   */
  public final void start( boolean showScreen )
  {
    try {

      // start the player
      player.start();
      
      // mark as playing
      state = 5;
      
      // Video counts as inactive until setDisplayMode places it, and the control is read again
      // from the new player.
      app.refresher.videoActive = false;
      videoControl = null;
      videoControl = (VideoControl) player.getControl( "VideoControl" );
  
      // change the display mode to default when he starts
      if( showScreen ) setDisplayMode( -1 );
      showOrHide( true, false );
    } catch( Exception e ) {
      System.out.println( e.getMessage() );
    }
  }

  /**
   * Hides or reveals the video screen.
   */
  public synchronized final void showOrHide( boolean show, boolean forceRepaint )
  {
    if( show ) {
      
      // only if there is a video screen and the video is not active; backlightPending is not asked:
      // a host without backlight control leaves it set for good, and the clock would never tick
      if( screen != null && !app.refresher.videoActive && ( screen.isShown() | forceRepaint ) ) {
        
        // show the screen
        app.refresher.addRefreshTask( this, 1, true );
        app.refresher.scrollController.setActive( false );
      }
    } else {
      
      // hide the video screen
      app.refresher.removeRefreshTask( this );
      app.refresher.scrollController.setActive( true );
    }
  }

  /**
   * Loads media metadata for the player.
   */
  private void readMetadata()
  {
    if( player != null ) {

      // default properties if no metadata was found
      title = "";
      album = "";
      author = "";
      
      hebrewText = false;
      
      try {

        // get the metadata of the loaded media
        MetaDataControl metaDataControl = (MetaDataControl) player.getControl( "MetaDataControl" );
        if( metaDataControl != null ) {
    
          // read all metadata
          final String[] keys = metaDataControl.getKeys();
          for( int i = 0; i < keys.length; i ++ ) {
  
            // get the metadata's value (trimmed and cut at the first null character)
            String value = metaDataControl.getKeyValue( keys[ i ] );
            // a key without a value is skipped
            if( value == null ) continue;
            value = value.trim();
            // Only a null after the first character cuts the value; a value that starts with a
            // null is kept whole.
            final int end = value.indexOf( 0 );
            if( end > 0 ) value = value.substring( 0, end );
            
            // check the metadata identifier
            if( keys[ i ].compareTo( "title" ) == 0 ) {
              
              // title
              if( app.hebrewCharset ) title = app.shiftToHebrew( value );
              else title = app.reorderForDisplay( value );
            } else if( keys[ i ].compareTo( "author" ) == 0 ){
              
              // author (artist)
              if( app.hebrewCharset ) author = app.shiftToHebrew( value );
              else author = app.reorderForDisplay( value );
            } else if( keys[ i ].compareTo( "album" ) == 0 ){
              
              // album
              if( app.hebrewCharset ) album = app.shiftToHebrew( value );
              else album = app.reorderForDisplay( value );
            }
          }
        }
  
        // if there's no title metadata, just show the file name without the extension
        if( title .length() == 0 ) {
          
          // get the starting position of the file name in the path after the last slash
          int start = mediaUrl.lastIndexOf( '/' );
          // Without a slash the whole path is the name. A path with no dot makes substring throw,
          // and the catch leaves the title empty.
          if( start < 0 ) start = 0; else start ++;

          title = app.reorderForDisplay( mediaUrl.substring( start, mediaUrl.lastIndexOf( '.' ) ) );
        }
  
        // determine if we're in Hebrew check the first letter of each input
        char letter;
        // Hebrew is flagged if any one of the three fields starts with a Hebrew letter.
        if( title.length() > 0 && ( letter = title.charAt( 0 ) ) >= 0x05D0 && letter <= 0x05EA ) hebrewText = true;
        if( author.length() > 0 && ( letter = author.charAt( 0 ) ) >= 0x05D0 && letter <= 0x05EA ) hebrewText = true;
        if( album.length() > 0 && ( letter = album.charAt( 0 ) ) >= 0x05D0 && letter <= 0x05EA ) hebrewText = true;
      } catch( Exception e ) {
        System.out.println( e.getMessage() );
      }
      
      if( screen != null ) {
        screen.labels[ 0 ].setText( title );
        screen.labels[ 1 ].setText( author );
        screen.labels[ 2 ].setText( album );
        screen.repaint();
      }
    }
  }

  /**
   * Pauses playback.
   */
  public final void pause()
  {
    updatePosition();
    
    try {
      // The position is saved before the state check, so a pause call while not playing still
      // updates the time display.
      if( player == null || player.getState() != Player.STARTED ) return;
      state = 4;
      player.stop();
    } catch( Exception e ) {
      System.out.println( e.getMessage() );
    }
  }

  /**
   * Stops and closes the player.
   */
  public final void release()
  {
    // leave the video mode and show the screen again
    app.refresher.videoActive = false;
    showOrHide( true, false );
    
    // stop and close the player
    try {
      // A player that could not be realized is closed too, so it holds no resources once replaced.
      if( player != null && player.getState() != Player.CLOSED ) {

        player.stop();
        player.deallocate();
        player.close();
        player = null;
      }
      
      state = 0;
      positionText = "00:00";
      positionSeconds = 0;
    } catch( Exception e ) {
      System.out.println( e.getMessage() );
    }
  }

  /**
   * Shows the video screen.
   * If no media file is loaded yet, loads the current one from the playlist first.
   */
  public final void showPlayerScreen( Displayable returnScreen )
  {
    if( mediaUrl == null ) {

      // there's no file to load - load the next one and show the screen (if applicable)
      load( returnScreen, false, true );
    } else {
  
      // clear the screen in preparation for the new screen
      screen = null;
      // The old screen is dropped and garbage is collected before a new PlayerScreen is built, to
      // make room on low-memory devices.
      System.gc();
      
      // keep the fullscreen mode only if the key map allows it
      if( !app.keyMap.isVerticalRotate() ) fullscreen = false;
      if( returnScreen != null ) this.returnScreen = returnScreen;

      // create the media screen
      screen = new PlayerScreen( app, title, author, album );
      screen.setArtLoading( true );
      // Mode 3 resets the player and, if it was playing, restarts it and places the video on the
      // new screen.
      setDisplayMode( 3 );
      
      // display the screen and repaint it
      display.setCurrent( screen );
      showOrHide( true, true );
    }
  }

  /**
   * Reads the volume level from the player.
   */
  private void readVolume()
  {
    if( player != null ) {
      try {

        // get the volume level
        VolumeControl volumeControl = (VolumeControl) player.getControl( "VolumeControl" );
        if( volumeControl == null ) return;
        
        app.volume = volumeControl.getLevel();
      } catch( Exception e ) {
        System.out.println( e.getMessage() );
      }
    }
  }

  /**
   * Applies a specified volume level to the player.
   */
  private void applyVolume( int level )
  {
    try {
      if( player == null ) return;

      // when app.smartVolumeSet is set, stop a playing player while the level is changed and start it again afterwards
      if( app.smartVolumeSet && state == 5 ) player.stop();
      final VolumeControl volumeControl = (VolumeControl) player.getControl( "VolumeControl" );
      if( volumeControl != null ) volumeControl.setLevel( level );
      if( app.smartVolumeSet && state == 5 ) player.start();
    } catch( Exception e ) {
      System.out.println( e.getMessage() );
    }
  }

  /**
   * Adjusts the volume level.
   */
  public final void adjustVolume( boolean increase )
  {
    int level = 0;
    
    readVolume();
    
    // With twentyVolumeLevels the level moves in steps of 5 up to 100 (20 steps); otherwise in steps of
    // 10 up to 100. A stored 47 becomes step 9 and then 50 when raised.
    if( app.twentyVolumeLevels ) {
      
      level = app.volume / 5;
      
      // modify the value and check its limits
      if( increase && level < 20 ) level ++;
      else if( !increase && level > 0 ) level --;
      else return;
      
      // store the new level
      app.volume = level * 5;
    } else {
      
      level = app.volume / 10;
      if( increase && level < 10 ) level ++;
      else if( !increase && level > 0 ) level --;
      else return;
      
      app.volume = level * 10;
    }
    
    applyVolume( app.volume );
    if( screen != null ) screen.refresh();
  }
  
  /**
   * Loads the next media file.
   */
  public final void loadNext( boolean forward, boolean startPlayer )
  {
    mediaTime = 0;
    final String path = playlist.next( forward );

    // play the path if there is one
    if( path != null ) {

      // remember whether it was playing and load the path
      mediaUrl = path;
      // The state is read before createPlayer, which sets it to 1.
      boolean playing = state > 3;
      createPlayer();
      readMetadata();
      
      applyVolume( app.volume );
      
      // start if asked to or if it was playing before
      if( startPlayer || playing ) {
        
        // reload and start
        start( true );
      }
    }
    if( screen != null ) screen.setArtLoading( true );
  }

  /**
   * Plays a file with a specified index in the playlist.
   */
  public final void playIndex( int index )
  {
    mediaTime = 0;
    
    mediaUrl = playlist.select( index );
    createPlayer();
    readMetadata();
    
    applyVolume( app.volume );
    start( true );
    
    if( screen != null ) screen.setArtLoading( true );
  }

  /**
   * Handles player events.
   * Only "end of media" events are handled.
   */
  public final void playerUpdate( Player player, String event, Object eventData )
  {
    // Events from a player that has since been replaced are ignored.
    if( ( this.player == null ) | ( player != this.player ) ) return;
    
    // media player has stopped
    if( event.compareTo( PlayerListener.END_OF_MEDIA ) == 0 ) {

      // notify that the player has stopped playing
      state = 3;
      
      // do what he has been told to do
      switch( endOfMediaAction ){
      case 0:
        loadNext( true, true );
        break;
      case 1:
        return;
      case 2:
        createPlayer();
        applyVolume( app.volume );
        start( true );
      }
    }
  }

  /**
   * Converts seconds to a time value (given in minutes and seconds).
   */
  private static String formatTime( int secondsValue )
  {
    String minutes = new Integer( secondsValue / 60 ).toString();
    // Minutes are padded to two digits but not capped, so 3725 seconds gives "62:05".
    if( minutes.length() == 1 ) minutes = "0" + minutes;
    String seconds = new Integer( secondsValue % 60 ).toString();
    if( seconds.length() == 1 ) seconds = "0" + seconds;
    return minutes + ":" + seconds;
  }
  
  /**
   * Updates the media duration.
   */
  private void updateDuration()
  {
    if( player != null ) {
      try {
        // Durations are in microseconds. An unknown duration (-1) becomes 0 seconds, and then seek
        // only moves back to the start.
        durationSeconds = (int) ( player.getDuration() / 1000000 );
        durationText = formatTime( durationSeconds );
      } catch( Exception e ) { 
        durationSeconds = 0;
        durationText = "00:00";
        System.out.println( e.getMessage() );
      }
    }
  }
  
  /**
   * Updates the current media playback position.
   */
  private void updatePosition()
  {
    if( player == null ) return;
    try {
      positionSeconds = (int) ( player.getMediaTime() / 1000000 );
      positionText = formatTime( positionSeconds );
    } catch( Exception e ) {

      positionSeconds = 0;
      positionText = "00:00";
      System.out.println( e.getMessage() );
    }
  }
  
  /**
   * Seeks the player to a specified position.
   * @param seconds the seek offset in seconds.
   */
  public final void seek( int seconds )
  {
    try {
      seconds += positionSeconds;
      // Seeking before the start clamps to 0, while a target at or past the duration is ignored.
      if( seconds < 0 ) {
        player.setMediaTime( 0 );
        updatePosition();
        if( screen != null ) screen.refresh();
      } else if( seconds >= 0 && seconds < durationSeconds ) {

        player.setMediaTime( seconds * 1000000L );
        updatePosition();
        if( screen == null ) return;
        screen.refresh();
      }
    } catch( Exception e ) {
      System.out.println( e.getMessage() );
    }
  }

  /**
   * Periodical update method for the media controller.
   */
  public final void tick()
  {
    updatePosition();

    // toggle the blink flag while paused
    if( state == 4 ) {
      // The flag flips on every tick while paused, which makes the display blink.
      if( blinkPhase ) blinkPhase = false; else blinkPhase = true;
    }
    
    // repaint the screen
    if( !app.refresher.scrollController.isScrolling() ) screen.repaint();
  }
  
  public final String toString()
  {
    return "Media Control";
  }
}
