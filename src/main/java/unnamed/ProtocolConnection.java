/*
 * Runs a packet protocol over a pair of data streams, with each packet starting with one type
 * byte. The constructor may send the handshake packet, then starts a receiver thread that runs
 * run() until stopped. In that loop types 20 and 21 complete the handshake, which moves
 * handshakeState from 0 to 1 and calls onReady at most once. Type 22 goes to onDisconnect, and
 * every other type goes to the subclass's handlePacket. close sets stopped and closes both
 * streams, so a blocked read throws and the loop ends.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import valsafen.ValsaFen;

public abstract class ProtocolConnection implements Runnable {
	private byte version = -1;

	private byte appId = -1;

	private byte handshakeState = 0;

	protected ValsaFen app;
	protected DataInputStream input;
	protected DataOutputStream output;
	public boolean peerClosed = false;
	private boolean stopped;

	public ProtocolConnection(DataInputStream input, DataOutputStream output,
			boolean handshake, ValsaFen app) {
		this.input = input;
		this.output = output;
		this.app = app;
		this.stopped = false;

		// Handshake packet: type 20, application id, version
		if (handshake) {
			try {
				this.output.writeByte(20);
				this.output.writeByte(this.appId);
				this.output.writeByte(this.version);
				this.output.flush();
			} catch (IOException e) {
				onError(e);
			}
		}

		// The thread starts while a subclass constructor has not yet run its own body, so
		// callbacks such as onReady can see subclass fields still unset.
		Thread receiver = new Thread(this, "Receiver");
		receiver.start();
	}

	public void run() {
		while (!this.stopped) {
			try {
				byte packetType = this.input.readByte();
				switch (packetType) {
				case 20:
					// The peer's id and version bytes are read only while the handshake is
					// pending; a mismatch reports an error and leaves the state at 0.
					if (this.handshakeState == 0) {
						try {
							byte peerAppId = this.input.readByte();
							byte peerVersion = this.input.readByte();
							if (peerAppId != this.appId) {
								onError(new FileAccessException(
										"Unknown app"));
								break;
							} else if (peerVersion != this.version) {
								onError(new FileAccessException(
										"Different Version"));
							} else {
								this.handshakeState = 1;
								this.output.writeByte(21);
								this.output.flush();
								onReady();
							}
						} catch (IOException e) {
							onError(e);
						}
					}
					break;
				case 21:
					// First acknowledgement completes the handshake
					if (this.handshakeState == 0) {
						this.handshakeState = 1;
						onReady();
					} else {
						// After the handshake a type 21 packet is an ordinary acknowledgement, so
						// the subclass handles it.
						handlePacket(packetType);
					}
					break;
				case 22:
					onDisconnect();
					break;
				default: {
					handlePacket(packetType);
				}
				}
			} catch (IOException e) {
				// The stream failed or was closed (by close or by the peer): stop receiving.
				this.stopped = true;
			}
		}
	}

	protected abstract void handlePacket(byte packetType);

	protected abstract void onDisconnect();

	/**
	 * Errors go to the application's connection object by default; subclasses extend this.
	 */
	protected void onError(Exception e) {
		this.app.connection.onError(e);
	}

	protected abstract void onReady();

	public void sendDisconnect() {
		try {
			this.output.writeByte(22);
			this.output.flush();
		} catch (IOException e) {
			onError(e);
		}
	}

	public final void close() {
		this.stopped = true;
		try {
			this.input.close();
			this.output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
