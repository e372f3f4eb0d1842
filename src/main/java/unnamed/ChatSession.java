package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import valsafen.ValsaFen;

/**
 * One chat session over a ProtocolConnection; incoming texts queue in messages until
 * showNextMessage pops them.
 */
public final class ChatSession extends ProtocolConnection {
	private ChatCanvas canvas;
	/**
	 * Null until onReady runs.
	 */
	public Vector messages;
	private Date lastTime;

	public ChatSession(DataInputStream input, DataOutputStream output,
			boolean handshake, ValsaFen app) {
		super(input, output, handshake, app);
		Image icon = null;
		try {
			// A missing icon leaves icon null, and the canvas is built anyway.
			icon = Image.createImage("/icons/chat.png");
		} catch (IOException e) {
		}
		// Created once and reused; showNextMessage only resets its time, so every shown message
		// carries the moment it was displayed, not received.
		this.lastTime = new Date();
		this.canvas = new ChatCanvas(this.app, icon,
				this.app.language.get(186), false, this.app.mainCanvas, this);
		// The receiver thread may have finished the handshake before canvas was set, in which
		// case onReady could not show the help text.
		if (this.messages != null) {
			this.canvas.load("/text/btchathelp.txt", true);
		}
	}

	/**
	 * Reads the body of one packet from input; a read failure ends in onError.
	 */
	protected final void handlePacket(byte packetType) {
		try {
			switch (packetType) {
			// Type 21 reaches here only after the handshake, as a peer's acknowledgement of a sent
			// message.
			case 21:
				if (this.canvas != null) {
					this.canvas
							.setText(this.app.language.get(199));
					return;
				}
				return;
			case 30:
				// Byte 1 means the sender had right-to-left on; it is honoured only if this side
				// has rtl set too.
				boolean senderRtl = this.input.readByte() == 1;
				String text = this.input.readUTF();

				// messages is created in onReady, so a type 30 packet arriving before the
				// handshake completes would hit a null Vector.
				this.messages.addElement(ValsaFen.visualOrderHebrew(text,
						senderRtl & this.app.rtl));

				if (this.canvas != null) {
					this.canvas.messageAdded();
				}
				// Acknowledge the received message
				try {
					// Acknowledges the message with type 21, the same byte the peer handles in its
					// case 21.
					this.output.writeByte(21);
					this.output.flush();
					return;
				} catch (Exception e) {
					// A failed acknowledgement is shown to the user as a queued message rather
					// than closing the session.
					this.messages.addElement("ERR IN SENDING OK: "
							+ e.getMessage());
					if (this.canvas != null) {
						this.canvas.messageAdded();
					}
					return;
				}
			default:
				return;
			}
		} catch (IOException e) {
			onError(e);
		}
	}

	protected final void onError(Exception e) {
		super.onError(e);
		// After an error the canvas is dropped, so later packets still queue messages but nothing
		// is redrawn.
		this.canvas = null;
	}

	protected final void onReady() {
		// Created here, not in the constructor, so any queue is discarded each time a handshake
		// completes.
		this.messages = new Vector();
		if (this.canvas != null) {
			this.canvas.load(
					"/text/btchathelp.txt", true);

			this.canvas.repaint();
		}
	}

	public final void showNextMessage() {
		int nrIncomingMessages = this.messages.size();
		// Does nothing on an empty queue or after an error has cleared canvas.
		if ((this.canvas != null) & (nrIncomingMessages != 0)) {
			String message = (String) this.messages.elementAt(0);
			this.messages.removeElementAt(0);

			this.lastTime.setTime(System.currentTimeMillis());
			// For example "At <date>" followed by a blank line and the text.
			this.canvas.setText("At " + this.lastTime.toString() + "\n\n"
					+ message);
		}
	}

	/**
	 * Wire layout: byte 30, an rtl flag byte, then the text as UTF.
	 */
	public final void sendMessage(String message) {
		try {
			this.output.writeByte(30);
			// Flag byte first, then the text: the layout case 30 in handlePacket reads back.
			this.output.writeByte(this.app.rtl ? 1 : 0);
			this.output.writeUTF(message);
			this.output.flush();
		} catch (IOException e) {
			// A long vibration tells the user the message did not go out.
			this.app.refresher.vibrate(500, true);
			onError(e);
		}
	}

	protected final void onDisconnect() {
		// The peer sent type 22; only marks the session, the receiver thread keeps running until
		// close or until the peer drops the link.
		this.peerClosed = true;
		this.messages.addElement(this.app.language.get(192));

		if (this.canvas != null)
			this.canvas.messageAdded();
	}

	/**
	 * Errors are ignored, so closing a broken link still goes on.
	 */
	public final void sendDisconnect() {
		try {
			this.output.writeByte(22);
			this.output.flush();
		} catch (Exception e) {
		}
	}
}
