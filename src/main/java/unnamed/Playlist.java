package unnamed;

import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import valsafen.ValsaFen;

/**
 * Flat list of media entries whose folders are shared PathNode objects, plus an optional play
 * queue and, while app.shuffle is set, a shuffled play order.
 */
public final class Playlist {

	// instance fields
    private ValsaFen app;
	private PathNode root;
    public Vector entries;
	private Vector queue;
    private String lowerName; // helper field
	/**
	 * Position in entries of the current entry; -2 means nothing has been selected since the last
	 * reset.
	 */
	public int index;
	public int count;
    /**
     * Permutation of entry positions used while app.shuffle is set; orderPos is the current
     * slot within it.
     */
    private int[] order;
    private int orderPos;
	
	/**
	 * Creates a new Playlist object.
	 *
     * @param app the main application object.
	 */
	public Playlist(ValsaFen app) {
		this.app = app;
		// The queue must be null before reset, so that the clearQueue call inside reset returns at
		// once.
		this.queue = null;
		reset ();
	}
	
	/**
	 * Resets this Playlist object.
	 */
	public final void reset () {
		this.root = new PathNode("", null);
		this.entries = new Vector (4);
		this.index = -2;
		// entries has already been replaced here, so queue positions must not be written back: the
		// old indices would be looked up in the new empty vector.
		this.clearQueue(false);
		this.updateCount();
	} //reset()

	/**
	 * Gets the PathNode object with the given path.
	 * 
	 * @param path     the path.
	 * @param create   if missing nodes shall be created.
	 * @return the PathNode, or null if it does not exist and shall not be created.
	 */
    private PathNode getNode (String path, boolean create)
    {
        // Only segments followed by '/' become nodes. Text after the last '/' is ignored, and a
        // path with no '/' yields the root. Example: "a/b/c" walks to node b.
        int pos = path.indexOf('/');
        String name = null;
        if (pos != -1) {
            name = path.substring(0, pos);
        }

        PathNode node = root;
        PathNode child = null;
        // The walk also stops at the first empty segment, so "/x/" resolves to the root and
        // "a//b/" to a.
        while (name != null && name.length() > 0)
        {
            Enumeration en;
            child = null;
            if (node != null && node.children != null) {
                en = node.children.elements();
                while (en.hasMoreElements()) {
                    child = (PathNode) en.nextElement();
                    if (child.name.equals(name)) {
                        break;
                    }
                    child = null;
                }
            }
            
            if (child == null) {
                if (!create) {
                    return null;
                }
                if (node.children == null) {
                    node.children = new Vector(1);
                }
                child = new PathNode(name, node);
                node.children.addElement(child);
            }

            node = child;
            int start = pos + 1;
            pos = path.substring(start).indexOf('/');
            if (pos != -1) {
                pos += start;
                name = path.substring(start, pos);
            } else {
                name = null;
            }
        }
        return node;
    } //getNode()

	/**
     * Loads a playlist.
	 *
     * @param drives         the drives.
     * @param drive          the drive to load if drives[0] is given.
     * @param jumpFile       the file to jump to (if null, no file is jumped to).
     * @param addSubdirs     if all files in a folder shall be loaded.
     * @param mediaType      the media type of the files.
	 * @param keepEntries    if the existing entries shall be kept.
	 */
	public final void load (String[] drives, int drive, FileEntry jumpFile, boolean addSubdirs, int mediaType, boolean keepEntries) {
        // jump if appropriate
        if (jumpFile != null) {
            // A jump only succeeds when the file's folder is already in the tree; otherwise the
            // lists are loaded below.
            PathNode node = getNode(app.fileBrowser.entryPath(jumpFile), false);
            if (node != null)
            {
                String label = jumpFile.name;
                int index = -1;
                if (label.length() != 0) {
                    MediaEntry entry;
                    index = 0;
                    int size = this.entries.size();
                    do {
                        if (index >= size) {
                            index = -1;
                            break;
                        }
                        entry = (MediaEntry) this.entries.elementAt(index);
                        if (entry.owner == node && entry.label.equals(label)) {
                            break;
                        }
                        index++;
                    } while (true);
                }
                // A match among the existing entries just moves the selection; nothing is
                // reloaded.
                if (index > -1) {
                    this.index = index;
                    return;
                }
            }
        }
        
		//clear previous content first if desired
		if (!keepEntries) {
			// keepEntries false discards the current entries, queue and selection.
			this.reset();
		}

        FileHandle handle = FileAccess.createFileHandle();

		if (drives[0] == null) {
			//no drive letter, so load all
            for (int i = 1; i < drives.length; i++) {
                // jumpFile.size is compared with the drive index here, so only the drive at that index
                // receives the jump name.
                if (jumpFile != null && i == jumpFile.size) {
                    this.addFiles(drives[i], addSubdirs, handle, mediaType, jumpFile.name);
                } else {
                    this.addFiles(drives[i], addSubdirs, handle, mediaType, null);
                }
			}
		}
		else {
			//drive letter given, only load specified drive
            if (jumpFile != null) {
                // The loaded path is the drive label followed by drives[0].
                this.addFiles(drives[drive] + drives[0], addSubdirs, handle, mediaType, jumpFile.name);
            } else {
                this.addFiles(drives[drive] + drives[0], addSubdirs, handle, mediaType, null);
            }
		}
		
		this.updateCount ();
        // Closed only after every drive is listed, because addFiles reuses this one handle for all
        // folders and subfolders.
        handle.close();
	}

	/**
	 * Adds all matching files of the given path.
	 * 
	 * @param path      the path for which the files shall be added.
	 * @param addSubdirs        if files from subdirectories shall be added.
	 * @param handle    the FileHandle object to use.
	 * @param mediaType     the media type to add: 2 or 3 for one type only,
	 *                      4 for both.
	 * @param fileJumpName  the name of the file which shall be jumped to.
	 */
	private void addFiles (String path, boolean addSubdirs, FileHandle handle, int mediaType, String fileJumpName) {
		// mediaType 4 allows both kinds; any value other than 2, 3 or 4 adds nothing.
		boolean audioIsAllowed = mediaType == 4 || mediaType == 2;
		boolean videoIsAllowed = mediaType == 4 || mediaType == 3;
        PathNode node = getNode(path, true);

		// count entries:
		int count = 0;
        handle.open(path);
        for (Enumeration en = handle.list(this.app.showHidden); en.hasMoreElements();) {
            String fName = (String) en.nextElement();
            this.lowerName = fName.toLowerCase();
			// Names ending in '/' are folders. They are recursed into during this counting pass,
			// so a subfolder's files come before this folder's own files.
			if (fName.endsWith("/")) {
				if (addSubdirs) {
					this.addFiles (path + fName,  true, handle, mediaType, null);
				}
                continue;
			}
            // A name that matches both types is counted, and later added, as audio.
            if (audioIsAllowed && ValsaFen.mediaTypeOf(this.lowerName, 2) == 2) {
				count++;
			}
            else if (videoIsAllowed && ValsaFen.mediaTypeOf(this.lowerName, 3) == 3) {
				count++;
			}
        } //for ..files
		
        //create Vector and add:
        if (this.entries == null) {
            this.entries = new Vector (count);
        } else {
            // Only this folder's own matches are counted; entries added by recursion are already
            // in size().
            this.entries.ensureCapacity(this.entries.size() + count);
        }
        // Re-targeted because the recursive calls above pointed the shared handle at subfolders.
        handle.open(path);
        for (Enumeration en = handle.list(this.app.showHidden); en.hasMoreElements();) {
            String currentFileName = (String) en.nextElement();
            if (fileJumpName != null) {
                if (fileJumpName.equals(currentFileName)) {
                    // Taken before the add, so it equals the position the matching file gets when
                    // it is added as media.
                    this.index = this.entries.size();
                }
            }
            this.lowerName = currentFileName.toLowerCase();
            if (audioIsAllowed && ValsaFen.mediaTypeOf(this.lowerName, 2) == 2) {
                this.entries.addElement(new MediaEntry(currentFileName, 2, node));
            }
            else if (videoIsAllowed && ValsaFen.mediaTypeOf(this.lowerName, 3) == 3) {
                this.entries.addElement(new MediaEntry(currentFileName, 3, node));
            }
        } //for ..files again, for adding the entries
	} //addFiles()

    /**
     * Rebuilds a playlist from the given list of items.
     * 
     * @param items the ItemInfo objects to build the playlist from.
     */
    public final void rebuild (Vector items) {
        PathNode owner = null;
        String label = null;
        ItemInfo item;
        
        // rebuild appends to the current entries; it does not reset them.
        Enumeration en = items.elements();
        FileHandle handle = FileAccess.createFileHandle();
        
        //create playlist based on "items":
        while (en.hasMoreElements()) {
            item = (ItemInfo) en.nextElement();
            // Kind 0 adds a whole folder recursively, using item.index as its media type. Kinds 2
            // and 3 add a single file, and other kinds are skipped.
            switch ( item.target.kind ) {
                case 0:
                    addFiles (this.app.fileBrowser.entryPath(item.target) + item.target.name, true, handle, item.index, null);
                    break;
                case 2:
                case 3:
                    // Labels are compared by identity. An equal label held in a different String
                    // object only repeats the lookup, which returns the same node.
                    if ( owner == null || label != item.label ) {
                        label = item.label;
                        owner = getNode(label, true);
                    }
                    this.entries.addElement(new MediaEntry(item.target.name, item.target.kind, owner));
                    break;
            }
        }
        
        //now that the playlist is complete, shuffle the order if appropriate:
        this.updateCount ();
        // Runs after updateCount because shuffleOrder reads count.
        this.shuffleOrder();
        handle.close();
    } //rebuild()

	/**
	 * Selects the given entry to be played.
	 *
	 * @param entryIndex        the index of the entry.
	 * @return the full path to the specified entry.
	 */
	public final String select (int entryIndex) {
        MediaEntry entry = (MediaEntry) this.entries.elementAt(entryIndex);
        this.index = entryIndex;
        if (this.app.playback.listScreen != null) {
            this.app.playback.listScreen.repaint();
        }
        return entry.owner.toString() + entry.label;
	}
	
	/**
	 * Updates the count field.
	 */
	private void updateCount () {
		this.count = this.entries.size();
	}

    /**
     * Saves this playlist to the given path and filename
     * @param playlistName the name
     * @param playlistDir the directory
     */
    public final void save(String playlistName, String playlistDir)
    {
        // The URL is recorded even when the file cannot be opened.
        this.app.playlistPath = playlistDir + playlistName;

        PathNode currentParent = null;
        IniReader iniWriter = new IniReader();
        if( iniWriter.createFile(playlistDir + playlistName) == 1 )
        {
            iniWriter.writeBom();
            Enumeration en = this.entries.elements();
            while( en.hasMoreElements() )
            {
                MediaEntry entry = (MediaEntry) en.nextElement();
                // A "#" folder line is written whenever the owner differs from the previous
                // entry's owner, so entries of one folder that are not adjacent repeat the folder
                // line.
                if (currentParent != entry.owner)
                {
                    currentParent = entry.owner;
                    iniWriter.writeLine("#" + currentParent.toString());
                }
                iniWriter.writeLine(entry.label);
            }
            iniWriter.flushBuffer();
        }
        iniWriter.closeAll();
    } //save()


    /**
     * Loads playlist from given filename
     * @param playlistPath the path, including the filename
     */
    public final void loadList(String playlistPath)
    {
        app.playlistPath = playlistPath;

        String line;
        int mediaType;
        PathNode currentParent = null;
        IniReader iniReader = new IniReader();
        if( iniReader.openFile(playlistPath) == 1 )
        {	
            // Reset only after a successful open, so a file that cannot be opened leaves the
            // current list untouched.
            this.reset();

            iniReader.beginRead();
            // A "#" line sets the folder for the names that follow it. A "*" line adds a folder
            // recursively with both media types, and any other line is one file.
            while( (line = iniReader.readLine()) != null )
            {
                if (line.startsWith("#")) {
                    currentParent = getNode(line.substring(1), true);
                }
                else {
                    if (line.startsWith("*")) {
                        FileHandle handle = FileAccess.createFileHandle();
                        addFiles(line.substring(1), true, handle, 4, null);
                        handle.close();
                    }
                    else
                    {
                        mediaType = ValsaFen.mediaTypeOf(line, 4);

                        // A file line that comes before any "#" line gets a null owner.
                        this.entries.addElement(new MediaEntry(line, mediaType, currentParent));
                    }
                }
            }
            this.updateCount ();
        }
        iniReader.closeAll();
    } //loadList()


    /**
     * Shuffles the entries.
     */
    public final void shuffleOrder() {
        if (this.count == 0) {
            this.order = null;		
            return;
        }
        
        // Without app.shuffle the list order is played as is; only a negative index is
        // moved to the first entry.
        if (!this.app.shuffle) {
            if (this.index < 0) {
                this.index = 0;
            }
            return;
        }
        // Reused only when its length still matches count.
        if (this.order == null || this.order.length == 0 || this.order.length != this.count) {
            this.order = new int [this.count];
        }
        // With nothing selected yet, entry 0 is placed first.
        if (this.index == -2) {
            this.order[0] = 0;
        } else {
        	// store current track to play first
    	    this.order[0] = this.index;
        }
        // fill in the remaining tracks
        for (int i = 0; i < this.order[0]; i++) {
            this.order[i+1] = i;            
        }
        for (int i = this.order[0] + 1; i < this.count; i++) {
            this.order[i] = i;
        }
        // With one or two entries the order stays unshuffled.
        if (this.count > 2) {
            Random random = new Random();
            int start = 1;
            if( this.index < 0 )
                start = 0;
            for (int i = start; i < this.count; i ++) {
                // r is in 1..count-1, so slot 0 only moves when i is 0. With a selection (start
                // 1), the current entry stays first.
                int r = Math.abs(random.nextInt()) % (count - 1) + 1;
                if(r != i) {
                    int swap = order[i];
                    order[i] = order[r];
                    order[r] = swap;
                }
            }
        }
        // Playback restarts at the head of the new order, and index follows it.
        orderPos = 0;
        this.index = this.order[0];
    } //shuffleOrder()

	/**
	 * Selects the next or the previous entry; going forward, enqueued
	 * entries are played first.
	 * 
	 * @param forward true for the next entry, false for the previous one.
	 * @return the full path of the selected entry or null if none is available
	 * @see #select(int)
	 */
	public final synchronized String next (boolean forward) {
		// Only forward steps take queued entries, and taking one does not change orderPos.
		if (forward) {
			int queued = this.pollQueued();
			if (queued != -1) {
				return select(queued);
			}
		}
		
		int nextIndex = -1; 
        // pos is a slot in order while shuffling is on, and an entry index otherwise.
        int pos = this.app.shuffle ? this.orderPos : this.index;
        // With fewer than two entries, only queued entries can be returned.
        if ( this.count > 1 ) {
            if ( forward ) {
                if ( pos < count - 1) {
                    nextIndex = pos + 1;
                } else if ( pos == count - 1 && this.app.repeat ) {
                    nextIndex = 0;
                }
            } else {
            	if (pos > 0) {
                    nextIndex = pos - 1;
                } else if ( this.app.repeat && pos == 0) {
                    nextIndex = count - 1;
                }
            }
        }
        if (nextIndex > -1) {
            if (this.app.shuffle) {
            	this.orderPos = nextIndex;
                return select(this.order[ nextIndex ]);
            }
            return select(nextIndex);
        } else {
            return null;
        }
	}

	/**
	 * Polls the queue.
	 * 
	 * @return the index of the enqueued item or -1 if the queue is empty.
	 */
    private synchronized int pollQueued ()
    {
        if (this.queue == null || this.queue.size() == 0) {
        	return -1;
        }
        MediaEntry entry;
        int index = ((Integer)this.queue.elementAt(0)).intValue();
        entry = (MediaEntry)this.entries.elementAt(index);
        // queuePos holds an entry's queue position, or -1 when it is not queued; the remaining
        // entries are renumbered after the head is removed.
        entry.queuePos = -1;
        this.queue.removeElementAt(0);
        int max = this.queue.size();
        for (int i = 0; i < max; i++) {
            int queued = ((Integer)this.queue.elementAt(i)).intValue();
            entry = (MediaEntry)this.entries.elementAt(queued);
            entry.queuePos = i;
        }
        return index;
    } //pollQueued()

	/**
	 * Enqueues the given index.
	 * 
	 * @param index the index of the entry.
	 */
    public final synchronized void enqueue (int index)
    {
        if (this.queue == null) {
            this.queue = new Vector(15);
        }
        // The queue holds at most 15 indices; further calls are ignored.
        if (this.queue.size() == 15) {
            return;
        }
        MediaEntry entry = (MediaEntry)this.entries.elementAt(index);
        // The same index may be queued more than once; queuePos keeps the latest position.
        this.queue.addElement(new Integer(index));
        entry.queuePos = this.queue.size() - 1;
    } //enqueue()

	/**
	 * Clears the current queue.
	 * 
	 * @param resetPositions if the queue positions of the entries shall be reset as well.
	 */
    public final synchronized void clearQueue (boolean resetPositions) {
        MediaEntry entry;
        if (this.queue == null) return;
		// With resetPositions false, the entries keep their old queuePos values.
		if (resetPositions) {
			int size = this.queue.size();
			int index;
			for (int i = 0; i < size; i++) {
				index = ((Integer)this.queue.elementAt(i)).intValue();
				entry = (MediaEntry)this.entries.elementAt(index);
				entry.queuePos = -1;
			}
		}
        this.queue.removeAllElements();
    } //clearQueue()
	
} //Class Playlist
