/*
 * Turns four text sources into byte records for resource ids 0-31 and writes them as the header
 * file "h" and the data file "res". main hands a shared records array to strings (id 0), frames
 * (ids 1-23, through addSet and frameSet), levels (id 24) and music (ids 25-31, through pitch and
 * midi). frames and music treat an id that is already non-null as given twice. Every id must be
 * filled before the header loop runs, or main throws before anything is written.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * Packs the readable resource sources into what ResourceLoader reads: the header "h" (offset, file
 * name and size of each resource id 0-31) and the file "res" holding the records one after another.
 * Usage: java src/main/pack/Pack.java src/main/res target/classes
 */
public class Pack {

    /**
     * IDS is the number of header entries, STRINGS the exact count of strings required, SETS the
     * highest frame set id, LEVELS the most levels allowed, and SHEET_WIDTH the narrowest row
     * width used when laying out a sheet.
     */
    static final int IDS = 32, STRINGS = 207, SETS = 23, LEVELS = 15, SHEET_WIDTH = 256;

    public static void main(String[] args) throws Exception {
        Path src = Path.of(args[0]), out = Path.of(args[1]);
        byte[][] records = new byte[IDS][];
        records[0] = strings(src.resolve("strings.txt"));
        frames(src.resolve("frames.txt"), records);
        records[24] = levels(src.resolve("levels.txt"));
        music(src.resolve("music.txt"), records);

        Files.createDirectories(out);
        ByteArrayOutputStream header = new ByteArrayOutputStream(), data = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        // Each header entry is an int offset into "res", the name "res" in modified UTF-8, and an
        // int length.
        for (int id = 0; id < IDS; id++) {
            if (records[id] == null)
                throw new IllegalStateException("resource " + id + " is missing");
            // The offset is the data written so far, so records follow each other: if record 0 is
            // 1000 bytes, id 1 starts at offset 1000.
            h.writeInt(data.size());
            h.writeUTF("res");
            h.writeInt(records[id].length);
            data.write(records[id]);
        }
        Files.write(out.resolve("h"), header.toByteArray());
        Files.write(out.resolve("res"), data.toByteArray());
    }

    // the lines of a source, less blank lines and comments (starting with ;)
    static List<String> lines(Path file) throws IOException {
        List<String> result = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.strip();
            // The line is stripped before the test, so indented comments and lines of only
            // whitespace are dropped too.
            if (!line.isEmpty() && !line.startsWith(";"))
                result.add(line);
        }
        return result;
    }

    /**
     * Only builds the exception; the callers throw it.
     */
    static IllegalArgumentException error(Path file, String line, String what) {
        return new IllegalArgumentException(file.getFileName() + ": " + what + ": " + line);
    }

    // id 0: the language name, the offset of its table (0: the only one), then every string in id order
    static byte[] strings(Path file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("English");
        out.writeInt(0);
        int id = 0;
        for (String line : lines(file)) {
            // The limit of 2 keeps the spaces inside the string text; a line holding only its id
            // writes an empty string.
            String[] parts = line.split("\\s+", 2);
            // Ids must run consecutively from 0 with none skipped or repeated.
            if (!parts[0].equals(String.valueOf(id)))
                throw error(file, line, "expected string " + id);
            out.writeUTF(parts.length > 1 ? parts[1] : "");
            id++;
        }
        if (id != STRINGS)
            throw error(file, "", id + " strings, not " + STRINGS);
        return bytes.toByteArray();
    }

    // ids 1-23: per set its frame range, each frame's rectangle in the set's image and anchor, then
    // 8 zero bytes (no file name: the image follows) and the image, a PNG of flat rectangles
    static void frames(Path file, byte[][] records) throws IOException {
        // Set 0 with null frames means no set has started yet, so the first addSet call does
        // nothing.
        int set = 0, first = 0;
        int[][] frames = null; // the frames of the current set: {width, height, anchorX, anchorY, rgb}
        for (String line : lines(file)) {
            String[] t = line.split("\\s+");
            if (t[0].equals("set")) {
                addSet(file, records, set, first, frames);
                set = Integer.parseInt(t[1]);
                first = Integer.parseInt(t[2]);
                // The end in "set N first end" is exclusive: "set 3 10 14" makes room for frames
                // 10 to 13.
                frames = new int[Integer.parseInt(t[3]) - first][];
                if (set < 1 || set > SETS || records[set] != null)
                    throw error(file, line, "set out of range or given twice");
                continue;
            }
            if (t.length != 6 || frames == null)
                throw error(file, line, "expected: id w h anchorX anchorY rrggbb");
            String[] range = t[0].split("-");
            // A range like "4-7" is inclusive; a single id such as "5" gives the same number as
            // start and end.
            for (int id = Integer.parseInt(range[0]); id <= Integer.parseInt(range[range.length - 1]); id++) {
                if (id < first || id >= first + frames.length || frames[id - first] != null)
                    throw error(file, line, "frame outside set " + set + " or given twice");
                // The colour is parsed as hex, so "ff0000" becomes 0xFF0000.
                frames[id - first] = new int[] {Integer.parseInt(t[1]), Integer.parseInt(t[2]),
                        Integer.parseInt(t[3]), Integer.parseInt(t[4]), Integer.parseInt(t[5], 16)};
            }
        }
        // The last set has no following "set" line to store it, so it is flushed here.
        addSet(file, records, set, first, frames);
        for (set = 1; set <= SETS; set++)
            if (records[set] == null)
                throw error(file, "set " + set, "set missing");
    }

    static void addSet(Path file, byte[][] records, int set, int first, int[][] frames) throws IOException {
        if (frames == null)
            return;
        for (int i = 0; i < frames.length; i++)
            if (frames[i] == null)
                throw error(file, "frame " + (first + i), "frame missing from set " + set);
        // Stored only when every frame in the range was given.
        records[set] = frameSet(first, frames);
    }

    static byte[] frameSet(int first, int[][] frames) throws IOException {
        // lay the frames out in rows, left to right
        int width = SHEET_WIDTH, x = 0, y = 0, rowHeight = 0, usedWidth = 1;
        // A frame wider than SHEET_WIDTH widens every row, so no frame is placed past the right
        // edge.
        for (int[] f : frames)
            width = Math.max(width, f[0]);
        int[][] at = new int[frames.length][];
        for (int i = 0; i < frames.length; i++) {
            // Wraps to a new row: with width 256 and three 100-wide frames, the third would end at
            // 300, so it starts at x 0 below the tallest frame of the first row.
            if (x + frames[i][0] > width) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            at[i] = new int[] {x, y};
            x += frames[i][0];
            rowHeight = Math.max(rowHeight, frames[i][1]);
            usedWidth = Math.max(usedWidth, x);
        }
        // Math.max(1, ...) and usedWidth starting at 1 keep the image at least 1x1 when the set
        // has no frames.
        BufferedImage image = new BufferedImage(usedWidth, Math.max(1, y + rowHeight), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        for (int i = 0; i < frames.length; i++) {
            int[] f = frames[i];
            Color color = new Color(f[4]);
            g.setColor(color);
            g.fillRect(at[i][0], at[i][1], f[0], f[1]);
            // The darker outline is drawn only when both sides are at least 8 pixels.
            if (f[0] >= 8 && f[1] >= 8) {
                g.setColor(color.darker());
                g.drawRect(at[i][0], at[i][1], f[0] - 1, f[1] - 1);
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The frame range is written as first and exclusive end, matching the "set" line.
        out.writeShort(first);
        out.writeShort(first + frames.length);
        for (int i = 0; i < frames.length; i++)
            for (int v : new int[] {at[i][0], at[i][1], frames[i][0], frames[i][1], frames[i][2], frames[i][3]})
                out.writeShort(v);
        // Eight zero bytes stand where a file name would go, since the PNG follows directly.
        out.write(new byte[8]);
        out.write(png.toByteArray());
        return bytes.toByteArray();
    }

    // id 24: per level in order its columns, rows, then the tile bytes row by row
    // ("level N" starts level N; in a row . is 0, # is -1, anything else a tile byte)
    static byte[] levels(Path file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A missing levels file gives an empty but non-null record, so id 24 still passes main's
        // check.
        if (!Files.exists(file))
            return out.toByteArray();
        List<List<byte[]>> levels = new ArrayList<>();
        for (String line : lines(file)) {
            String[] t = line.split("\\s+");
            if (t[0].equals("level")) {
                // Levels must be numbered 0, 1, 2 and so on, and there may be at most LEVELS of
                // them.
                if (t.length != 2 || Integer.parseInt(t[1]) != levels.size() || levels.size() == LEVELS)
                    throw error(file, line, "expected level " + levels.size());
                levels.add(new ArrayList<>());
                continue;
            }
            if (levels.isEmpty())
                throw error(file, line, "map row before any level");
            byte[] row = new byte[t.length];
            for (int i = 0; i < t.length; i++) {
                // For example, the row ". # 5" becomes the bytes 0, -1, 5.
                int v = t[i].equals(".") ? 0 : t[i].equals("#") ? -1 : Integer.parseInt(t[i]);
                if (v < -128 || v > 127)
                    throw error(file, line, "tile out of byte range");
                row[i] = (byte) v;
            }
            levels.get(levels.size() - 1).add(row);
        }
        for (int n = 0; n < levels.size(); n++) {
            List<byte[]> rows = levels.get(n);
            // Columns and rows are each written with write(int), which keeps only the low byte, so
            // both are limited to 127. The first row's length sets the column count for the whole
            // level.
            if (rows.isEmpty() || rows.size() > 127 || rows.get(0).length > 127)
                throw error(file, "level " + n, "empty or too large");
            out.write(rows.get(0).length);
            out.write(rows.size());
            for (byte[] row : rows) {
                if (row.length != rows.get(0).length)
                    throw error(file, "level " + n, "rows of different lengths");
                out.write(row);
            }
        }
        return out.toByteArray();
    }

    // ids 25-31: MIDI files (type 0) of the melodies kept as notes
    static void music(Path file, byte[][] records) throws Exception {
        final int ppq = 96;
        // Until the first "track" line, sequence stays null and id stays -1, so note lines are
        // rejected.
        Sequence sequence = null;
        int id = -1;
        long tick = 0;
        for (String line : lines(file)) {
            String[] t = line.split("\\s+");
            if (t[0].equals("track")) {
                // A new "track" line completes the previous sequence, and that sequence is stored
                // under the previous id.
                if (sequence != null)
                    records[id] = midi(sequence);
                id = Integer.parseInt(t[1]);
                if (id < 25 || id >= IDS || records[id] != null)
                    throw error(file, line, "track id out of range or given twice");
                sequence = new Sequence(Sequence.PPQ, ppq);
                Track track = sequence.createTrack();
                // The tempo converts beats per minute into microseconds per quarter note, for
                // example 120 gives 500000. It is stored as the three big-endian bytes of the
                // tempo meta event.
                int tempo = 60000000 / Integer.parseInt(t[2]);
                byte[] microseconds = {(byte) (tempo >> 16), (byte) (tempo >> 8), (byte) tempo};
                track.add(new MidiEvent(new MetaMessage(0x51, microseconds, 3), 0));
                track.add(new MidiEvent(new ShortMessage(ShortMessage.PROGRAM_CHANGE, 0, Integer.parseInt(t[3]), 0), 0));
                tick = 0;
                continue;
            }
            if (sequence == null)
                throw error(file, line, "notes before any track");
            for (String note : t) {
                String[] p = note.split("/");
                // With 96 ticks per quarter, "/4" lasts 96 ticks, "/8" 48 and "/1" 384.
                long length = ppq * 4 / Integer.parseInt(p[1]);
                // "R" is a rest: it adds no events but still moves tick forward.
                if (!p[0].equals("R")) {
                    int key = pitch(p[0]);
                    Track track = sequence.getTracks()[0];
                    track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, key, 90), tick));
                    track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, key, 0), tick + length));
                }
                tick += length;
            }
        }
        if (sequence != null)
            records[id] = midi(sequence);
    }

    // MIDI key of a pitch like C4 (60), F#3 or Bb4
    static int pitch(String name) {
        // The gaps in the string give semitone offsets: C 0, D 2, E 4, F 5, G 7, A 9, B 11.
        int key = "C D EF G A B".indexOf(name.charAt(0)), i = 1;
        if (key < 0)
            throw new IllegalArgumentException("music.txt: bad pitch " + name);
        if (name.charAt(1) == '#' || name.charAt(1) == 'b')
            key += name.charAt(i++) == '#' ? 1 : -1;
        // Octave 4 adds 60, so C4 is 60, F#3 is 5+1+48=54 and Bb4 is 11-1+60=70.
        return key + 12 * (Integer.parseInt(name.substring(i)) + 1);
    }

    static byte[] midi(Sequence sequence) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Writes a standard MIDI file of type 0.
        MidiSystem.write(sequence, 0, bytes);
        return bytes.toByteArray();
    }
}
