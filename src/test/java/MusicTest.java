/*
 * Answers yes to the sound question, then reads Sound's private tracks by reflection. It checks
 * that tracks 25 to 31 are loaded and that each parses with javax.sound.midi into a sequence with
 * at least one sounding note.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;

import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;

import org.junit.Test;

public class MusicTest {
	@Test
	public void soundYesLoadsEveryTrackAsMidiWithNotes() throws Exception {
		Phone.launch();
		Phone.choose(0);
		Phone.waitForMenu(0);
		assertTrue(Sound.isSoundOn());
		Field field = Sound.class.getDeclaredField("tracks");
		field.setAccessible(true);
		byte[][] tracks = (byte[][]) field.get(null);
		//25-28 the levels', 29 the menus', 30 game over, 31 the level's end
		for (int id = 25; id <= 31; id++) {
			assertNotNull("track " + id + " handed to Sound", tracks[id]);
			Sequence sequence = MidiSystem.getSequence(new ByteArrayInputStream(tracks[id]));
			int notes = 0;
			javax.sound.midi.Track[] parts = sequence.getTracks();
			for (int p = 0; p < parts.length; p++) {
				for (int e = 0; e < parts[p].size(); e++) {
					MidiMessage message = parts[p].get(e).getMessage();
					// A NOTE_ON with velocity 0 is a note-off by MIDI convention, so only positive
					// velocities count.
					if (message instanceof ShortMessage && ((ShortMessage) message).getCommand() == ShortMessage.NOTE_ON && ((ShortMessage) message).getData2() > 0) {
						notes++;
					}
				}
			}
			assertTrue("track " + id + " has notes", notes > 0);
		}
	}
}
