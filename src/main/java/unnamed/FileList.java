/*
 * Builds the listing the file browser shows: subdirectories and files under one or more roots,
 * optionally narrowed by a lowercase substring filter and a media type. search scans each root
 * twice. The first pass collects directories and counts candidate files to size the files vector,
 * and the second adds files with the kind ValsaFen.mediaTypeOf returns. getItem maps a row index
 * onto an optional leading placeholder row, then directories, then files. getItems gathers flagged
 * entries into ItemInfo objects for an action.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import valsafen.ValsaFen;

public final class FileList
{

    public Vector directories;
    public Vector files;
    /**
     * When true, getItem's row 0 is a placeholder entry of kind -2 ahead of the directories.
     */
    public boolean hasPrefix = false;
    private String lowerName;
    /**
     * Initial capacity for getItems; reset by search and by getItems with clear.
     */
    public int markedCount;
    private ValsaFen app;

    public FileList(ValsaFen valsafen)
    {
        app = valsafen;
    }

    public final void search(String paths[], int rootIndex, int mediaType, String filter)
    {
        markedCount = 0;
        FileHandle file = FileAccess.createFileHandle();
        int capacity = 0;
        directories = new Vector(5);
        int endIndex;
        int startIndex;
        String path;
        // A null paths[0] lists every root paths[1..] with an empty subpath. Otherwise paths[0] is
        // a subpath under the one root paths[rootIndex]. For example, {null,"a","b"} lists "a" and
        // "b", while {"x/","a","b"} with rootIndex 2 lists "b"+"x/".
        if(paths[0] == null)
        {
            startIndex = 1;
            endIndex = paths.length;
            path = "";
            hasPrefix = false;
        } else
        {
            startIndex = rootIndex;
            endIndex = rootIndex + 1;
            path = paths[0];
            hasPrefix = true;
        }
        // Filtered results never get the placeholder row.
        if(filter != null)
            hasPrefix = false;
        Enumeration enumeration = null;

        try
        {
            for(int i = startIndex; i < endIndex; i++)
            {
                // Names ending in "/" are directories. Each entry stores the index of its root,
                // which addMatches later reads back.
                file.open(paths[i] + path);
                enumeration = file.list(app.showHidden);
                while(enumeration.hasMoreElements())
                {
                    String name = (String)enumeration.nextElement();
                    lowerName = name.toLowerCase();
                    if(filter == null || lowerName.indexOf(filter) >= 0)
                        if(name.endsWith("/"))
                            directories.addElement(new FileEntry(name, 0, i));
                        else
                        {
                            if(mediaType == 4)
                                capacity++;
                            // This is an upper bound, since it also counts files that mediaTypeOf
                            // rejects in the second pass.
                            capacity++;
                        }
                }
            }

            files = new Vector(capacity);
            for(int i = startIndex; i < endIndex; i++)
            {
                file.open(paths[i] + path);
                enumeration = file.list(app.showHidden);
                while(enumeration.hasMoreElements())
                {
                    String name = (String)enumeration.nextElement();
                    if(!name.endsWith("/"))
                    {
                        lowerName = name.toLowerCase();
                        if(filter == null || lowerName.indexOf(filter) >= 0)
                            if(mediaType == 4)
                            {
                                // Media type 4 keeps every matching file and tags it with its
                                // kind; other types drop files for which mediaTypeOf returns -1.
                                files.addElement(new FileEntry(name, ValsaFen.mediaTypeOf(lowerName, 4), i));
                            } else
                            {
                                int kind;
                                if((kind = ValsaFen.mediaTypeOf(lowerName, mediaType)) != -1)
                                    files.addElement(new FileEntry(name, kind, i));
                            }
                    }
                }
            }

            file.close();
        }
        catch(Exception exception)
        {
            // Any exception ends the search and closes the handle, and the vectors keep whatever
            // entries were added before it.
            if(file != null)
                file.close();
        }
    }

    public final FileEntry getItem(int itemIndex)
    {
        // Without the placeholder row, an empty or never-built listing yields one entry of kind -1
        // for the current root.
        if(!hasPrefix && (files == null || directories == null || files.size() + directories.size() == 0))
            return new FileEntry(null, -1, app.fileBrowser.pathIndex);
        if(hasPrefix && itemIndex == 0)
            return new FileEntry(null, -2, app.fileBrowser.pathIndex);
        // With the placeholder row, 2 directories and 3 files: row 0 is the placeholder, rows 1–2
        // are directories, rows 3–5 are files and row 6 returns null.
        if(hasPrefix)
            itemIndex--;
        if(itemIndex < directories.size())
            return (FileEntry)directories.elementAt(itemIndex);
        itemIndex -= directories.size();
        if(itemIndex < files.size())
            return (FileEntry)files.elementAt(itemIndex);
        else
            return null;
    }

    /**
     * Collects flagged entries; when clear is true it also clears their flags and resets markedCount.
     */
    public final Vector getItems(int action, String destination, boolean clear)
    {
        // Inside a subdirectory the base path is the current root plus the subpath. Otherwise it
        // is null, and each entry is joined to its own root.
        String path = app.fileBrowser.paths[0] != null ? app.fileBrowser.paths[app.fileBrowser.pathIndex] + app.fileBrowser.paths[0] : null;
        Vector items = new Vector(markedCount);
        addMatches(path, items, directories.elements(), action, destination, clear);
        addMatches(path, items, files.elements(), action, destination, clear);
        if(clear)
            markedCount = 0;
        return items;
    }

    private void addMatches(String basePath, Vector items, Enumeration enumeration, int action, String destination, boolean clear)
    {
        if(basePath == null)
        {
            while(enumeration.hasMoreElements())
            {
                FileEntry entry;
                if((entry = (FileEntry)enumeration.nextElement()).flagged)
                {
                    // entry.size is used as the index into fileBrowser.paths, recovering the root
                    // the entry was listed under.
                    items.addElement(new ItemInfo(app.fileBrowser.paths[entry.size], entry, action, destination));
                    if(clear)
                        entry.flagged = false;
                }
            }
        } else
        {
            while(enumeration.hasMoreElements())
            {
                FileEntry entry;
                if((entry = (FileEntry)enumeration.nextElement()).flagged)
                {
                    items.addElement(new ItemInfo(basePath, entry, action, destination));
                    if(clear)
                        entry.flagged = false;
                }
            }
        }
    }
}
