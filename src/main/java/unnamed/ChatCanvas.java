package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import valsafen.ValsaFen;

/**
 * Chat view built on HelpScreen; the ChatSession held in session supplies the messages and the
 * connection.
 */
public final class ChatCanvas extends HelpScreen implements InputListener
{
    
    private ChatSession session;
    private InputForm form;
    
    /**
     * Creates a new instance.
     *
     * @param app
     * @param logo
     * @param title
     */
    public ChatCanvas (ValsaFen app, Image logo, String title, boolean showMenu, Displayable returnDisplayable, ChatSession session) {
        super(app, logo, title, false, returnDisplayable);
        this.session = session;
        setText( this.app.language.get(1) );
        rightText = this.app.language.get(200);

        show();
    } //constructor()


    /**
     * Handles key releases.
     * 
     * @param key the key code.
     */
    public final void onKeyRelease (int key)
    {
        switch (key)
        {
            case Canvas.KEY_NUM5:
            case 204:
                // No input dialog opens while the chat input is locked.
                if (!session.peerClosed)
                {
                    form = new InputForm(this.app, this.app.language.get(194),
                            "", 200, TextField.ANY, 0, this, this);
                }
            break;
            case 205:
                // Shows the next pending message and refreshes the soft key count.
                if (session.messages.size() != 0)
                {
                    session.showNextMessage();
                    applyState();
                }
            break;
            case 206:
                runAsync(21, true);
            break;
            // Command 207 is consumed without action, so HelpScreen does not handle it.
            case 207:
            break;
            default:
                super.onKeyRelease ( key);
        }
    } //onKeyRelease()


    /**
     * Called when the input dialog is closed.
     * 
     * @param code     the chosen option; 0 sends the entered text.
     */
    public final void onInput (int code)
    {
        // The refresher mode is set whether or not text is sent; only non-empty text with option
        // 0 is sent.
        this.app.refresher.setMode( 1 );
        if (form.getString().length() > 0)
        {
            switch (code) {
                case 0:
                    runAsync(20, false);
                break;
            }
        }
    } //onInput()


    /**
     * Updates the appearance.
     */
    public final void messageAdded ()
    {
        this.app.refresher.vibrate( 300, false );
        applyState();
        this.app.refresher.refreshMode();
    } //messageAdded()
    
    
    private void applyState() {
        int size = session.messages.size();
        // The left soft key is hidden when no messages are pending and shows the count once there
        // are two or more.
        if( size == 0 )
        {
            this.leftText = null;
        }
        else
        {
            if( size == 1 )
            {
	            this.leftText = this.app.language.get(193);
            }
            else
            {
                this.leftText = this.app.language.get(193) + " (" + size + ")";
            }
        }
        repaint();
    }

    /**
     * Runs the operation started in the background.
     */
    public final void run ()
    {
        switch (commandCode)
        {
            case 15:
                // Resumes only when the playback playlist has entries.
                if (this.app.playback != null && this.app.playback.playlist.count > 0) {
                    this.app.playback.showPlayerScreen(this);
                }
            break;
            case 20:
                session.sendMessage(form.getString());
                // The dialog is dropped after sending, so a new one is created next time.
                form = null;
            break;
            case 21:
                session.sendDisconnect();
                session.close();
                this.app.mainCanvas.resetTransfer();
                this.display.setCurrent(returnScreen);
            break;
        }
        // Cleared after every operation, including unknown ones.
        state = 0;
        repaint();
    }
}
