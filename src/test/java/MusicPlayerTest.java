/*
 * Tests MusicPlayer on its own: each test builds a player, sets mediaUrl before start(), and
 * checks isPlaying() after stopAndWait().
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The branches of MusicPlayer that the jobs rest on: the rms: source, a stop right after a pause
 * and a missing resource.
 */
public class MusicPlayerTest
{
    @Test
    public void rmsUrlCopiesTheResourceIntoAdrmsAndPlaysIt() throws Exception
    {
        // The host's record stores, with the MIDlet running.
        ComicReaderTest.start();
        MusicPlayer media = new MusicPlayer();
        media.mediaUrl = "rms:/media/backgroup.mid";
        media.start();
        assertTrue(ComicReaderTest.await(() -> media.isPlaying(), 5000));

        ByteArrayOutputStream resource = new ByteArrayOutputStream();
        InputStream in = getClass().getResourceAsStream("/media/backgroup.mid");
        // The resource is read byte by byte so that it can be compared with the stored record.
        for (int b = in.read(); b >= 0; b = in.read())
        {
            resource.write(b);
        }
        RecordStore rms = RecordStore.openRecordStore("adrms", false);
        // Record 1 of adrms must hold exactly the resource's bytes.
        assertArrayEquals(resource.toByteArray(), rms.getRecord(1));
        rms.closeRecordStore();

        media.stopAndWait();
        assertFalse(media.isPlaying());
    }

    /**
     * The timeout fails the test if stopAndWait blocks after a pause.
     */
    @Test(timeout = 5000)
    public void stopRightAfterPauseReturns() throws Exception
    {
        MusicPlayer media = new MusicPlayer();
        media.mediaUrl = "resource:/media/backgroup.mid";
        media.start();
        assertTrue(ComicReaderTest.await(() -> media.isPlaying(), 4000));
        media.pause();
        media.stopAndWait();
        assertFalse(media.isPlaying());
    }

    @Test(timeout = 5000)
    public void missingResourceStaysSilentAndReturns()
    {
        MusicPlayer media = new MusicPlayer();
        media.mediaUrl = "resource:/media/none.mid";
        // Every call, including a repeated start, must return without an exception when the
        // resource cannot be found.
        media.start();
        media.start();
        media.volumeUp();
        media.volumeDown();
        media.pause();
        media.stopAndWait();
        assertFalse(media.isPlaying());
    }
}
