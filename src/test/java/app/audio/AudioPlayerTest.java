/*
 * Robolectric tests of number reading. NumberAudioBuilder turns numbers and words into a sequence
 * of named audio pieces. AudioPlayer joins pieces flagged to follow the previous one into a single
 * wave file in the cache dir and plays it. Its stop and resume calls control a reading queued
 * behind a running one. Each test registers media info for every cache file the shadow media
 * player has to open before playing.
 */
package app.audio;

import android.app.Application;
import android.media.MediaPlayer;
import android.net.Uri;

import de.callavan.lotto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Numbers read aloud: the spoken pieces and the wave file joined from the raw a_de_* pieces. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    /**
     * Reads a raw resource fully through a 1 KB buffer; the loop ends at the first read returning
     * 0 or -1, and try-with-resources closes the stream.
     */
    private static byte[] raw(Application app, int id) throws Exception {
        try (InputStream in = app.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void numbersAreSpokenFromWavePieces() throws Exception {
        AudioBuilder builder = new NumberAudioBuilder().addNumber(23, true).addNumber(16, false).addNumber(15, true);
        builder.addWord("beep", true);
        // German order: "drei-und-zwanzig" is one joined piece, "fuenf-zehn" without "und"
        Vector<AudioFile> files = builder.getFiles();
        String[] names = new String[files.size()];
        boolean[] joined = new boolean[files.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = files.get(i).getName();
            joined[i] = files.get(i).isConcatToPrevious();
        }
        // 23 becomes three joined pieces, 16 stays one piece and 15 becomes two; the first piece
        // of each group has the join flag false.
        assertArrayEquals(new String[]{"3", "and", "20", "16", "5", "10", "beep"}, names);
        assertArrayEquals(new boolean[]{false, true, true, false, false, true, false}, joined);
        assertTrue(files.get(2).isLastOfGroup() && files.get(5).isLastOfGroup());

        Application app = RuntimeEnvironment.getApplication();
        // The first joined group is expected in this cache file; its media info, 500 ms long with
        // no preparation delay, lets the shadow player open it.
        File wave = new File(app.getCacheDir(), "3_and_20.wav");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(wave)),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        assertTrue(new AudioPlayer(app).play(builder));

        byte[] three = raw(app, R.raw.a_de_3);
        byte[] and = raw(app, R.raw.a_de_and);
        byte[] twenty = raw(app, R.raw.a_de_20);
        byte[] written = Files.readAllBytes(wave.toPath());
        // one 44 byte header, then the samples of the three pieces one after another
        assertEquals(three.length + and.length - 44 + twenty.length - 44, written.length);
        ByteBuffer header = ByteBuffer.wrap(written).order(ByteOrder.LITTLE_ENDIAN);
        // Worked example: pieces of 1044, 2044 and 3044 bytes give 1044 + 2000 + 3000 = 6044
        // bytes, so the RIFF size at offset 4 must be 6036 and the data size at offset 40 must be
        // 6000.
        assertEquals(written.length - 8, header.getInt(4));
        assertEquals(written.length - 44, header.getInt(40));
        // Offset 24 is the sample rate, and the joined header must carry the first piece's value.
        assertEquals(ByteBuffer.wrap(three).order(ByteOrder.LITTLE_ENDIAN).getInt(24), header.getInt(24));
        ByteArrayOutputStream samples = new ByteArrayOutputStream();
        samples.write(three, 44, three.length - 44);
        samples.write(and, 44, and.length - 44);
        samples.write(twenty, 44, twenty.length - 44);
        assertArrayEquals(samples.toByteArray(), Arrays.copyOfRange(written, 44, written.length));
    }

    /** A reading queued behind a running one, stopped, then resumed: the queued words play. */
    @Test
    public void resumeAfterStopPlaysTheQueuedReading() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String name : new String[]{"beep.wav", "play.wav"})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(new File(app.getCacheDir(), name))),
                    new ShadowMediaPlayer.MediaInfo(500, 0));
        AudioPlayer player = new AudioPlayer(app);
        // The first play starts a reading; the second, made while it runs, is queued behind it.
        assertTrue(player.play(new NumberAudioBuilder().addWord("beep", true)));
        assertTrue(player.play(new NumberAudioBuilder().addWord("play", true)));
        player.stop();
        // Calling onCompletion by hand with a fresh MediaPlayer plays the part of the stopped
        // reading finishing; the player must still report disabled afterwards.
        player.onCompletion(new MediaPlayer());
        assertFalse(player.isEnabled());
        assertTrue(player.resume());
        assertTrue(player.isEnabled());
    }
}
