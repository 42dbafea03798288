import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music and jingles on MMAPI. Where the phone has no MIDI synthesizer the game goes on silently.
 */
public final class Sound {
	private static final byte[][] tracks = new byte[32][];
	private static boolean enabled;
	private static Player player;

	private Sound() {
	}

	public static final void loadTrack(byte[] midi, int id) {
		tracks[id] = midi;
	}

	public static final void setEnabled(boolean on) {
		enabled = on;
	}

	public static final boolean isSoundOn() {
		return enabled;
	}

	//loops: how many times to play, -1 forever
	public static final synchronized void play(int id, int loops) {
		if (!enabled || tracks[id] == null) {
			return;
		}
		stopAll();
		try {
			player = Manager.createPlayer(new ByteArrayInputStream(tracks[id]), "audio/midi");
			player.setLoopCount(loops);
			player.start();
		} catch (Exception e) {
			stopAll();
		}
	}

	public static final synchronized void stop() {
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {}
		}
	}

	public static final synchronized void stopAll() {
		if (player != null) {
			player.close();
			player = null;
		}
	}
}
