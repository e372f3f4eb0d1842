/*
 * Stand-in for the Motorola file connection API (com.motorola.io.file.FileConnection, the vendor's
 * file access on phones without JSR-75). Only the members unnamed.MotorolaFileHandle calls. Like
 * the vendor's, it is a connection type: the device's Connector.open("file:///...") returns the
 * implementation; on a host whose Connector serves JSR-75 instead, the cast in
 * MotorolaFileHandle.open fails and MotorolaFileHandle.open returns false.
 */
package com.motorola.io.file;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.StreamConnection;

public interface FileConnection extends StreamConnection
{
	public Enumeration list(String filter, boolean includeHidden) throws IOException;

	public boolean isDirectory();

	public boolean create() throws IOException;

	public boolean delete() throws IOException;

	public boolean canRead();

	public boolean canWrite();

	public boolean exists();

	public boolean mkdir() throws IOException;

	public long availableSize();

	public boolean isHidden();

	public long lastModified();

	public long fileSize() throws IOException;
}
