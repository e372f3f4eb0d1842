/*
 * Shows a text box with OK and Back commands and hands the outcome to an InputListener: OK passes
 * the caller's returnCode, and the other command passes -1. The constructor sets refresher mode 0
 * and makes the box current right away. commandAction restores returnScreen before calling the
 * listener.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import valsafen.ValsaFen;

public final class InputForm extends TextBox implements CommandListener {

	private ValsaFen app;
	private Command okCommand;
	/**
	 * Handed to the listener on OK. Cancel is reported as -1, so a caller using -1 here could not
	 * tell the two apart.
	 */
	private int returnCode;
	private Command cancelCommand;
	private InputListener listener;
	private Displayable returnScreen;

	public InputForm(ValsaFen app, String title, String text, int maxSize, int constraints, int returnCode, InputListener listener, Displayable returnScreen) {
		super(title, text, maxSize, constraints);
		this.app = app;
		this.listener = listener;
		this.returnScreen = returnScreen;
		this.returnCode = returnCode;
		this.okCommand = new Command(this.app.language.get(17), Command.OK, 1);
		this.cancelCommand = new Command(this.app.language.get(18), Command.BACK, 2);
		this.addCommand(this.okCommand);
		this.addCommand(this.cancelCommand);
		this.setCommandListener(this);
		this.app.refresher.setMode(0);
		this.app.display.setCurrent(this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		// The return screen is shown first, so a screen or report the listener shows stays on top.
		this.app.display.setCurrent(this.returnScreen);
		if (command == this.okCommand) {
			this.listener.onInput(this.returnCode);
		} else {
			this.listener.onInput(-1);
		}
		// The return screen may have been painted before the listener changed it.
		if (this.returnScreen instanceof Canvas) {
			((Canvas) this.returnScreen).repaint();
		}
	}
}
