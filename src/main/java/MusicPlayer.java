/*
 * Loads each MIDI track once into its own Player and plays one track at a time. loadAll must run
 * before play, because play indexes the array that loadAll fills. currentTrack holds the index of
 * the playing track, or -1 when none is playing. Both stop and play use it to halt the previous
 * track before another one starts.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer {
    public static String[] trackFiles = new String[]{"/music/title.mid", "/music/lost.mid", "/music/mc.mid", "/music/ingame02.mid"};
    /**
     * These indexes select entries in both trackFiles and players.
     */
    public static int TRACK_TITLE = 0;
    public static int TRACK_LOST = 1;
    public static int TRACK_MC = 2;
    public static int TRACK_INGAME = 3;
    public static boolean enabled = true;
    public static Player[] players = null;
    public static int currentTrack = -1;

    public static void loadAll() {
        int i = 0;
        players = new Player[trackFiles.length];

        for (i = 0; i < trackFiles.length; ++i) {
            try {
                // readResource returns null for a missing file. The stream constructor then
                // throws, the exception is caught, and that player slot stays null.
                ByteArrayInputStream input = new ByteArrayInputStream(readResource(trackFiles[i]));
                players[i] = Manager.createPlayer(input, "audio/midi");
            } catch (Exception ex) {
                System.out.println("fail load");
                ex.printStackTrace();
            }
        }

    }

    private static byte[] readResource(String path) {
        InputStream input = null;
        byte[] data = null;
        if ((input = Thread.currentThread().getClass().getResourceAsStream(path)) != null) {
            try {
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream output = new ByteArrayOutputStream();

                int count;
                // The resource is copied in 1024-byte chunks until read returns no more bytes.
                while ((count = input.read(buffer)) > 0) {
                    output.write(buffer, 0, count);
                }

                data = output.toByteArray();
                output.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            try {
                input.close();
            } catch (IOException ex) {
            }
        }

        return data;
    }

    public static void stop() {
        if (currentTrack != -1) {
            try {
                players[currentTrack].stop();
            } catch (MediaException ex) {
            }
            currentTrack = -1;
        }

    }

    public static void play(int track, int loops) {
        if (enabled) {
            // Replaying the current track rewinds it to the start. A media error at this point
            // stops playback and resets currentTrack to -1.
            if (track == currentTrack) {
                try {
                    players[track].stop();
                    players[track].setMediaTime(0L);
                    players[track].setLoopCount(loops);
                    players[track].start();
                } catch (MediaException ex) {
                    stop();
                }
            } else {
                stop();

                try {
                    players[track].prefetch();
                    // A loop count of -1 in the media API repeats without end. currentTrack is set
                    // only after start succeeds, so a failed start leaves it at -1, as set by
                    // stop.
                    players[track].setLoopCount(loops);
                    players[track].start();
                    currentTrack = track;
                } catch (Exception ex) { // also a track whose player failed to load
                }
            }

        }
    }
}
