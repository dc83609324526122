/*
 * Plays looping MIDI background music through the MIDP media API, using one shared instance
 * created by getInstance. playSceneMusic prepares a player for a scene but leaves starting it to
 * start. playTrack replaces the player with a new one for a numbered track and starts it at once.
 * Media and I/O errors are caught and ignored, so a failing call just returns.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class MusicPlayer {

    static MusicPlayer instance = null;
    GameCanvas context;
    Player player = null;
    int currentTrack = -1;

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever they pass.
     */
    public static MusicPlayer getInstance(GameCanvas context) {
        if (instance == null) {
            instance = new MusicPlayer(context);
        }
        return instance;
    }

    public void playSceneMusic(int scene) {
        String track = "";
        switch (scene) {
            case 0:
                track = "/mainmenu.mid";
                break;
            case 1:
                track = "/fight.mid";
                break;
            case 2:
                track = "/mainmenu.mid";
                break;
        }
        // createPlayer returns the current player when one exists, so a scene's track is loaded
        // only if no player has been made yet.
        player = createPlayer(track);
        if (player != null) {
            // A loop count of -1 repeats without end, and realizing and prefetching now lets start
            // begin with less delay.
            player.setLoopCount(-1);
            try {
                player.realize();
                player.prefetch();
            } catch (MediaException me) {
            }
        }
    }

    Player createPlayer(String track) {
        InputStream is = null;
        Player p = null;
        if (player == null) {
            try {
                is = GameEngine.openResource(context.midlet.getClass(), track);
                try {
                    p = Manager.createPlayer(is, "audio/midi");
                } finally {
                    is.close();
                }
            } catch (Exception e) {
            }
            return p;
        }
        return player;
    }

    public MusicPlayer(GameCanvas c) {
        context = c;
    }

    public void start() {
        if (player != null) {
            try {
                player.start();
            } catch (MediaException me) {
            }
        }
    }

    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (MediaException me) {
            }
        }
    }

    public void playTrack(int track) {
        InputStream is = null;
        if (!GameEngine.musicOn) {
            return;
        }
        try {
            // Java binds && before ||, so a new player is built when a different real track is
            // requested or when nothing has played yet; otherwise the current player is just
            // started again. With track 2 playing, both playTrack(2) and playTrack(-1) only
            // restart it.
            if (track != -1 && track != currentTrack || currentTrack == -1) {
                if (player != null) {
                    player.stop();
                    player.close();
                }
                // A request for -1 when nothing has played yet falls back to track 1.
                if (track != -1) {
                    currentTrack = track;
                } else {
                    currentTrack = 1;
                    track = currentTrack;
                }
                String song = "";
                // Tracks 0 and 1 use the same file.
                switch (track) {
                    case 0:
                        song = "/01.mid";
                        break;
                    case 1:
                        song = "/01.mid";
                        break;
                    case 2:
                        song = "/02.mid";
                        break;
                }
                is = GameEngine.openResource(context.midlet.getClass(), song);
                try {
                    player = Manager.createPlayer(is, "audio/midi");
                    if (player != null) {
                        player.setLoopCount(-1);
                        player.realize();
                        player.prefetch();
                    }
                } finally {
                    is.close();
                }
                player.start();
            } else {
                player.start();
            }
        } catch (Exception e) {
        }
    }
}
