/*
 * Loads game resources from packed resource files described by a 32-entry header file "/h" that
 * gives each id an offset, a file name and a size. Id 0 is a string table, ids 1 to 23 are frame
 * tables with their image, and higher ids are raw byte arrays; loaded objects go into objectCache
 * and frame data into the shared frames table. loadItem and releaseItem write the id into the
 * single slot of segment 0 and then go through loadSegment or releaseSegment. initialize must run
 * before any load, and Navigator.midlet must be set because its class is used to open resource
 * streams.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
* Internal engine for resource management and loading. Applications should not acces
* this component.
*/

public final class ResourceLoader
{

    /**
     * Filled once by loadHeader and returned on every later call.
     */
    static private Object[]    headerTable     = null;
    /**
     * Indexed by resource id: String[] for id 0, Image for frame ids, byte[] for raw ids.
     */
    static private Object[]    objectCache;
    /**
     * Indexed by frame number; each entry holds 7 shorts, laid out as described above
     * getFrameValue.
     */
    static public short[][]    frames;
    /**
     * Lists of resource ids per segment; getSegment creates only segment 0, with one slot.
     */
    static private short[][]   segments;
    /**
     * Selects which metadata offset in the string record is skipped before the strings are read.
     */
    static private int         skipIndex       = 0;
    /**
     * Inclusive range of string indexes to keep; -1 keeps every string, and both are reset after
     * each string-table load.
     */
    static private int         rangeStart      = -1;
    static private int         rangeEnd        = -1;

    private ResourceLoader () {} //prevent instantiation

    /**
     * Must run before loadSegment, getCached or drawFrame, which index these arrays.
     */
    static public final void initialize () {
        objectCache = new Object[32];
        frames = new short[222][];
    }

    /**
     * Reads 32 records, each an int offset, a UTF file name and an int size, into parallel arrays.
     */
    static private synchronized Object[] loadHeader () {
        if (headerTable != null)
            return headerTable;
        else {
            Object[] result = new Object[3];
            String[] sn = new String[32];
            int[] o = new int[32];
            int[] s = new int[32];

            try {
                DataInputStream dis = new DataInputStream(
                                          Navigator.midlet.getClass().getResourceAsStream("/h"));

                for (int n = 0; n < sn.length; n++) {
                    o[n] = dis.readInt();
                    sn[n] = dis.readUTF();
                    s[n] = dis.readInt();
                }
                dis.close();
            }
            catch (IOException ioe) {}

            //0: offsets, 1: file names, 2: sizes
            result[0] = o;
            result[1] = sn;
            result[2] = s;
            headerTable = result;
            return result;
        }
    }

    /**
     * Creates segment 0 with a single slot on first use.
     */
    static final public synchronized short[] getSegment (int index) {
        //perform void allocation
        if (segments == null) {
            segments = new short[1][];
            segments[0] = new short[1];
        }

        return segments[index];
    }

    //hàm đặt SkipIndex
    static final public void setSkipIndex(int i)
    {
        skipIndex = i;
    }

    /**
     * skipBytes and read may process fewer bytes than asked, so both helpers loop until count is
     * reached.
     */
    static private void skipFully (DataInputStream is,int count) throws IOException {
        for (int c = 0; c < count; c += is.skipBytes(count - c));
    }

    static private byte[] readFully (DataInputStream is, byte[] data, int count) throws IOException {
        for (int c = 0; c < count; c += is.read(data,c,count-c));
        return data;
    }

    //load a single resource through segment 0
    static final public synchronized Object loadItem (int id) {
        // Returns the one-element result array from loadSegment, not the item itself.
        getSegment(0)[0] = (short)id;
        return loadSegment(0);
    }

    //load resource use DataInputStream
    static final public synchronized Object[] loadSegment(int segmentId)
    {
        //load header table
        Object[] header = loadHeader();
        String[] sn = (String[])header[1];
        int[] o = (int[])header[0];
        int[] s = (int[])header[2];

        //load images
        short[] ids = getSegment(segmentId);
        Object[] result = new Object[ids.length];

        String[] imagesToLoad = new String[ids.length];

        try {
            int dataPointerInFile = 0;
            String fileNameInFile = "";
            DataInputStream dis = null;
            int id;

            // Within one file, ids must come in increasing offset order, because the skip distance
            // below is relative to the bytes already consumed.
            for (int n = 0; n < ids.length; n++) {
                //security check
                id = ids[n];
                if (id < 0 || id > 32)
                {
                    continue;
                }
                // Id 0 is never taken from the cache, so the string table is re-read on each
                // request.
                if (objectCache[id] != null && id != 0) {
                    result[n] = objectCache[id];
                    continue;
                }

                //determine if a file swap is needed
                if (!sn[id].equals(fileNameInFile)) {
                    //open a new file
                    if (dis != null)
                    {
                        dis.close();
                    }
                    // A different file name opens a new stream, and the position counter restarts
                    // at 0.
                    dis = new DataInputStream(   Navigator.midlet.getClass().getResourceAsStream("/" + sn[id]) );

                    //clear metadata
                    dataPointerInFile = 0;
                }

                //pass to current segment position
                int n2 = o[id] - dataPointerInFile;
                // Example: offset 100 with 0 bytes consumed skips 100, then the pointer moves to
                // 100 plus the record size.
                skipFully(dis, n2);
                dataPointerInFile += n2;

                //read resource
                imagesToLoad[n] = readRecord(dis, id, s[id]);
                // A null result means readRecord stored the object in the cache itself; a non-null
                // result is an image file name.
                if (imagesToLoad[n] == null) {
                    result[n] = objectCache[id];
                }

                //update pointer
                dataPointerInFile += s[id];
                fileNameInFile = sn[id];
            }

            //cleanup
            if (dis != null)
                dis.close();

            // Named images are created after the pack stream is closed and are cached by id.
            for (int n = 0; n < imagesToLoad.length; n++)
                if (imagesToLoad[n] != null) {
					result[n] = Image.createImage("/" + imagesToLoad[n] );
                    objectCache[ids[n]] = result[n];
                }

        }
        catch (IOException ex)
        {
        }

        return result;
    }

    /**
     * Reads one record whose kind depends on the id and returns an image file name only for frame
     * records that name an external image.
     */
    static private String readRecord (DataInputStream dis, int id, int size) throws IOException {
        //strings
        if (id < 1) {
            //metadata
            String[] tn = new String[1];
            int[] to = new int[1];
            for (int n2 = 0; n2 < tn.length; n2++) {
                tn[n2] = dis.readUTF();
                to[n2] = dis.readInt();
            }

            //bypass data
            skipFully(dis, to[skipIndex]);

            //read from all files
            if (objectCache[0] == null)
                objectCache[0] = new String[207];

            String[] table = (String[])objectCache[0];

            // With rangeStart 5 and rangeEnd 7, strings 0 to 4 are read and dropped, 5 to 7 are
            // stored, string 8 is read and dropped, and the loop then stops.
            for (int n2 = 0; n2 < table.length; n2++) {
                if (rangeStart == -1 || (n2 >= rangeStart && n2 <= rangeEnd))
                    table[n2] = dis.readUTF();
                else
                    dis.readUTF();                    //skipped
                if (rangeEnd != -1 && n2 > rangeEnd)
                    break;        //ignore rest of the file
            }

            rangeStart = rangeEnd = -1;
        }

        //frames
        else if (id < 24) {
            //store frames (0-based)

			int n2 = 0;
            // Layout: start and end shorts (4 bytes), 12 bytes per frame, an 8-byte name, then
            // image bytes; n2 counts header bytes, e.g. frames 10 to 13 give 40 + 8 = 48 header
            // bytes.
            int frameIndexStart = dis.readShort();
            int frameIndexEnd = dis.readShort();
            n2 += 4 + (frameIndexEnd - frameIndexStart) * ( 6 * 2 );

            for (int n = frameIndexStart; n < frameIndexEnd; n++) {
                short[] frameData = new short[6 + 1];    //+Bid
                for (int n2b = 0; n2b < 6; n2b++)
                    frameData[n2b] = dis.readShort();
                // Stores the owning id so drawFrame can find the image in objectCache.
                frameData[6] = (short)id;
                frames[n] = frameData;
            }

            //expect filename
            byte[] mdata = new byte[8];
            String sn = "";
            for (int n2b = 0; n2b < 8; n2b++) {
                mdata[n2b] = dis.readByte();
                if (mdata[n2b] != 0)
                    sn += (char)(mdata[n2b]);
            }

            n2 += 8;

            if (!sn.equals("")) {
                // Skips the rest of the record so the stream stays aligned for the next id.
                skipFully(dis, size - n2);
                return sn;
            }

            //------------------------------------------------------------------------
            //load image from IO stream
            byte[] data = new byte[size - n2];
            data = readFully(dis, data, data.length);

            Image im = Image.createImage(data, 0, data.length);
            objectCache[id] = im;
        }

        //raw data
        else {
            //---------------------------------------------------------
            int recordSize = size;
            byte[] data = new byte[recordSize];
            data = readFully(dis, data, data.length);

            //object itself
            objectCache[id] = data;
        }

        return null;
    }

    //unload resource
    static final public synchronized void releaseItem (int id) {
        getSegment(0)[0] = (short)id;
        releaseSegment(0);
    }

    /**
     * Frame ids 1 to 23 are kept because the frames table still refers to their images.
     */
    static final public synchronized void releaseSegment (int segmentId) {
        //release all data in a segment
        short[] data = getSegment(segmentId);

        for (int n = 0; n < data.length; n++) {
            int id = data[n];

            //keep frame images
            if (id < 24 && id > 0)
                continue;

            objectCache[id] = null;
        }

        System.gc();
    }

    static final public Object getCached (int id) {
        return objectCache[id];
    }

    static final public String getString (int id) {
        // Needs the string table (id 0) to be loaded first.
        return ((String[])getCached(0))[id];
    }

    //replaces %1, %2, ... with the matching entries of data2
    static final public String format (int id, String[] data2) {
        String s = getString(id);
        String s2 = "";
        int index = 0;
        int index2 = 0;

        while ((index = s.indexOf('%', index)) != -1) {
            s2 += s.substring(index2, index);
            // The digit after '%' minus '1' indexes data2, so "Score %1 of %2" with {"3", "5"}
            // gives "Score 3 of 5"; only single digits work.
            s2 += data2[s.charAt(index + 1) - 0x31];
            index += 2;
            index2 = index;
        }
        s2 += s.substring(index2, s.length());
        return s2;
    }

    //key: 0/1 source position in the image, 2/3 width/height, 4/5 anchor offset, 6 image id
    static final public int getFrameValue (int frameIndex, int key) {
        return frames[frameIndex][key];
    }

    /**
     * Draws frame data onto g, intersecting the frame rectangle with the current clip; for
     * example, a frame 30 wide at x -10 with clip x 0 is trimmed to 20 wide at x 0.
     */
    static final public void drawFrame (int x, int y, int frame, Graphics g) {
        short[] fdata = frames[frame];
        int x2 = x - fdata[4];
        int y2 = y - fdata[5];

        int x2b = x2,y2b = y2;
        int clipx = g.getClipX();
        int clipy = g.getClipY();
        int clipx2 = g.getClipWidth();
        int clipy2 = g.getClipHeight();
        int xd2 = fdata[2];
        int yd2 = fdata[3];

        //-------------------
        if (x2 < clipx) {
            xd2 -= clipx - x2;
            x2 = clipx;
        }
        if (y2 < clipy) {
            yd2 -= clipy - y2;
            y2 = clipy;
        }
        if (x2 + xd2 > clipx2 + clipx) {
            xd2 = clipx2 + clipx - x2;
        }
        if (y2 + yd2 > clipy2 + clipy) {
            yd2 = clipy2 + clipy - y2;
        }

        // A frame lying wholly outside the clip draws nothing and leaves the clip unchanged.
        if (xd2 > 0 && yd2 > 0) {
            //------------- modify clipping & draw
            g.setClip(x2, y2, xd2, yd2);
            // Offsetting by the source position puts the frame's area of the sheet at the
            // untrimmed corner, and the clip hides the rest of the sheet; the original clip is
            // restored afterwards.
            g.drawImage((Image)objectCache[fdata[6]], x2b - fdata[0], y2b - fdata[1], Graphics.LEFT | Graphics.TOP);

            //clean up
            g.setClip(clipx, clipy, clipx2, clipy2);
        }
    }
}
