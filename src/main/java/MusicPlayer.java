import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 *
 * Simple MusicPlayer Class
 *
 */
public final class MusicPlayer implements Runnable, PlayerListener
{

    /**
     * The thread running run() sets and clears this field, while start, pause and isPlaying read
     * it from the caller's thread.
     */
    private Player player; // player
    private VolumeControl rmsVolumeControl; // dieu khien am luong
    private Thread playerThread; // luong
    /**
     * startLock guards creation of playerThread, and stopAndWait waits on it until run() reports
     * the end. A paused run() loop waits on stopLock.
     */
    private Object startLock = new Object(); // khoa
    private Object stopLock = new Object(); //khoa
    /**
     * stopRequested ends the run() loop. While paused is set, the loop blocks on stopLock instead
     * of polling.
     */
    private boolean stopRequested; //bien true or false
    private boolean paused; //bien true or false
    public String mediaUrl; // duong dan
    /**
     * When set, createPlayer sets a loop count of -1, so playback repeats without end.
     */
    private boolean loop = true; // vong lap
    private VolumeControl volumeControl; // dieu khien amluong
    /**
     * VolumeControl uses a level range of 0 to 100, and volumeUp and volumeDown move this value in
     * steps of 5.
     */
    private int volume = 90;   // am luong

    /**
     * Starts playing the media.
     */
    public final void start()
    {

        // A Player already exists, so this call resumes after pause(). It wakes the blocked run()
        // loop and restarts playback at the kept position.
        if (player != null)
        {
            synchronized (stopLock)
            {
                paused = false;
                stopLock.notify();
            }
            try
            {
                // The listener and the stored volume level are applied again on every resume.
                player.prefetch();
                player.realize();
                player.start();
                player.addPlayerListener(this);
                volumeControl = (VolumeControl) player.getControl("VolumeControl");
                if (volumeControl != null)
                {
                    volumeControl.setLevel(volume);
                }
            }
            catch (MediaException me)
            {
                me.printStackTrace();
            }
        }
        else
        {
            // There is no Player yet, so a new thread creates it. Creating and prefetching media
            // can block.
            synchronized (startLock)
            {
                // We must ensure that only one player thread exists at a time
                stopAndWait();
                // stopAndWait runs while startLock is already held. Java monitors are reentrant,
                // and startLock.wait releases the lock so run() can notify.
                stopRequested = false;
                paused = false;
                playerThread = new Thread(this);
                playerThread.start();
            }
        }
      
    }

  // Tang volume cho nhac
    public final void volumeUp()
    {
        // Example: 90 becomes 95 and then 100. A further call gives 105, which is clamped back to
        // 100.
        volume += 5;
        if (volume > 100)
        {
            volume = 100;
        }
        else if (volumeControl != null)
        {
            volumeControl.setLevel(volume);
        }
    }

    // Giam volume cho nhac
     public final void volumeDown()
    {
        // Example: 5 becomes 0 and sets level 0. A further call gives -5, which is clamped back to
        // 0.
        volume -= 5;
        if (volume < 0)
        {
            volume = 0;
        }
        else if (volumeControl != null)
        {
            volumeControl.setLevel(volume);
        }
    }

    /**
     * Stops player if something is currently playing.
     */
    public final void stopAndWait()
    {

        // Holding startLock stops start() from creating a new thread while this one is being
        // stopped.
        synchronized (startLock)
        {

            try
            {
                stopRequested = true;
                synchronized (stopLock)
                {
                    // This wakes a run() loop blocked while paused, so it sees stopRequested and
                    // exits.
                    stopLock.notify();
                }
                // The wait only happens if a player thread exists. run() clears playerThread and
                // notifies under startLock when it finishes.
                if (playerThread != null)
                {
                    startLock.wait();
                }
            }
            catch (InterruptedException ie)
            {
            }
        }
    }

    /**
     * Pauses the playback at the current position.
     */
    public final void pause()
    {

        try
        {
            // Call stop to stop the player
             if (player != null)
            {
                // stop keeps the media position, so a later start() resumes from there. paused
                // makes run() block until start() or stopAndWait notifies.
                player.stop();
                paused = true;
            }
        }
        catch (MediaException me)
        {
            me.printStackTrace();
        }
    }

    /**
     * Checks whether the Player is currently playing.
     * @return <code>true</code> if the player is playing,
     * <code>false</code> otherwise.
    */
    public final boolean isPlaying()
    {

        // STARTED is the highest Player state constant, so this test is true only in STARTED.
        if ((player != null) && player.getState() >= Player.STARTED)
        {
            return true;
        }
        return false;

    }

    /**
     * Determines the content type of loaded media from the extension of the URL.
     *
     * @param sourceLocator the URL from which media is captured.
     * @return the ContentType that is retrieved from the sourceLocator string,
     *          or an empty string if the extension is unknown.
     */
    private static String getContentType(String sourceLocator) throws Exception
    {
        String contentType = "";

        // The content type is chosen from the URL suffix alone, and an unmatched suffix leaves the
        // empty string.
        if (sourceLocator.endsWith("mpg") || sourceLocator.endsWith("avi"))
        {
            contentType = "video/mpeg";
        }
        else if (sourceLocator.endsWith("mid") || sourceLocator.endsWith("kar"))
        {
            contentType = "audio/midi";
        }
        else if (sourceLocator.endsWith("wav"))
        {
            contentType = "audio/x-wav";
            // For wav, amr and 3gp the first type is checked against the device list, and a
            // fallback type is used if it is not listed.
            if (!isContentTypeSupported(contentType))
            {
                contentType = "audio/wav";
            }
        }
        else if (sourceLocator.endsWith("jts"))
        {
            contentType = "audio/x-tone-seq";
        }
        else if (sourceLocator.endsWith("txt"))
        {
            contentType = "audio/x-txt";
        }
        else if (sourceLocator.endsWith("amr"))
        {
            contentType = "audio/amr";
            if (!isContentTypeSupported(contentType))
            {
                contentType = "audio/amr-wb";
            }
        }
        else if (sourceLocator.endsWith("awb"))
        {
            contentType = "audio/amr-wb";
        }
        else if (sourceLocator.endsWith("gif"))
        {
            contentType = "image/gif";
        }
        else if (sourceLocator.endsWith("3gp"))
        {
            contentType = "video/3gpp";
            if (!isContentTypeSupported(contentType))
            {
                contentType = "video/3gpp2";
            }
        }
        return contentType;
    }

    /**
     * <br>Event handler for PlayerListener events.</br>
     *
     * @param player   reference to the Player
     * @param eventType         type of event
     * @param eventData         additional event data
     */

    public final void playerUpdate(Player player, String eventType, Object eventData)
    {
    }

    /**
     * <br>Creates the Player instance needed for playback.</br>
     * Supported formats can be taken from the getSupportedProtocols() and getSupportedContentTypes()
     */
    private void createPlayer()
    {

        InputStream stream;

        try
        {
            // http: URLs go to Manager as locators. resource and rms: sources are opened as
            // streams here and need a type from the suffix.
            if (mediaUrl.startsWith("http:"))
            {
                // Create a Player that plays media from the given LOCATOR string
                player = Manager.createPlayer(mediaUrl);
            }
            else
            {
                if (mediaUrl.startsWith("resource"))
                {

                    // Player can also be created from a stream of given type. Get a stream
                    // from a resource using getResourceAsStream method
                    // get the resource, the name is the rest of the URL
                    int colon = mediaUrl.indexOf(':');
                    // Example: "resource:/media/backgroup.mid" gives "/media/backgroup.mid".
                    String res = mediaUrl.substring(colon + 1);
                    // get a stream for reading the resource
                    stream = getClass().getResourceAsStream(res);
                    // A missing resource leaves player null, and run() then ends the thread.
                    if (stream == null)
                    {
                         return;
                    }

                    // Create a player from a stream and type
                    player = Manager.createPlayer(stream, getContentType(mediaUrl));
                }
                else if (mediaUrl.startsWith("rms:"))
                {
                    // Load it from the RMS area
                    boolean retried = false;

                    RecordStore rms = null;

                    // The first open fails if the store does not exist yet. The resource is then
                    // copied into it, and the open is tried exactly once more.
                    while (true)
                    {

                        // Only the first try should fail to find the record store.
                        try
                        {
                            // Open the record store and read its first record.
                            rms = RecordStore.openRecordStore(
                                    "adrms", false);
                            // Record IDs in a new store start at 1, so this reads the first record
                            // added.
                            byte[] b = rms.getRecord(1);
                            rms.closeRecordStore();

                            stream = new ByteArrayInputStream(b);
                            break;
                        }
                        catch (Exception e)
                        {

                            // Only try to create twice
                            if (retried)
                            {
                                throw new Exception("Could not create and open record store!");
                            }
                            // Retry creation of record store
                            retried = true;
                            // copyResourceToRecordStore catches its own errors, so a failed copy
                            // shows up as the second open failing.
                            copyResourceToRecordStore(mediaUrl, "adrms");
                        }
                    }

                    // Create a player from a stream and type
                    player = Manager.createPlayer(stream, getContentType(mediaUrl));

                    try
                    {
                        rmsVolumeControl = (VolumeControl) player.getControl("VolumeControl");
                        // A Player without a VolumeControl is accepted here.
                        if (rmsVolumeControl != null)
                        {
                            rmsVolumeControl.setLevel(100);
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
            // -1 is the MMAPI loop count for repeating indefinitely.
            if (loop)
            {
                // loop forever
                player.setLoopCount(-1);
            }
        }

        catch (Exception e)
        {
            //Error in player creation
            if (player != null)
            {
                // Any creation error leaves player null, and run() checks for that and ends the
                // thread.
                player.close();
                player = null;
            }
        }
    }

    /**
     * Copies a file from resources into the named record store.
     *
     * @param urlSource the URL source passed into the MusicPlayer.
     * @param rmsName the name of the record store.
     */
    private void copyResourceToRecordStore(String urlSource, String rmsName)
    {

        try
        {
            RecordStore rms;

            InputStream s;

            // Find resource name
            int colon = urlSource.indexOf(':');
            String res = urlSource.substring(colon + 1);

            // Get resource stream
            s = getClass().getResourceAsStream(res);

            // Read stream into a byte array
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int bRead;
            // read returns -1 at the end of the stream. Chunks of up to 1024 bytes are appended
            // until then.
            while ((bRead = s.read(buffer, 0, 1024)) > 0)
            {
                bs.write(buffer, 0, bRead);
            }
            byte[] bytes = bs.toByteArray();
            s.close();

            // Create, open, write, and close the specified record store
            rms = RecordStore.openRecordStore(rmsName, true);
            // Caution: No Name Collision Check !!!
            rms.addRecord(bytes, 0, bytes.length);
            rms.closeRecordStore();

            System.out.println("created record store '" + rmsName
                    + "' with contents of " + res);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void run()
    {

        // Now that a "play" thread was started,
        // actually create the player.
        createPlayer();
        // Creation failed, so playerThread is cleared and anyone blocked in stopAndWait is
        // notified.
        if (player == null)
        {
            synchronized (startLock)
            {
                playerThread = null;
                startLock.notify();
            }
            return;
        }
        try
        {
            // Errors while starting are ignored, so the loop still runs and the thread can be
            // stopped later.
            player.prefetch();
            player.realize();
            player.start();
            player.addPlayerListener(this);
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
            volumeControl.setLevel(volume);

        }
        catch (Exception e)
        {
        }
       
        // Until the play thread is shut down, continue playing
        while (!stopRequested)
        {
            try
            {
                // While playing, stopRequested is polled every 100 ms.
                Thread.sleep(100);
            }
            catch (Exception e)
            {
            }
            synchronized (stopLock)
            {
                // A stop requested during the sleep above has already sent its notify, so the
                // loop must not wait for it.
                if (paused && !stopRequested)
                {
                    try
                    {
                        // While paused, this blocks until start() or stopAndWait notifies
                        // stopLock.
                        stopLock.wait();
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
            }
        }
        // The player is closed only here, on the player thread, after the loop has exited.
        player.close();
        player = null;
        synchronized (startLock)
        {
            // done, tell those interested that we are done.
            playerThread = null;
            startLock.notify();
        }
    }

    /**
     * Checks whether a particular ContentType is supported.
     *
     * @param ct      the contentType.
     * @return status of support for content
     */
    private static boolean isContentTypeSupported(String ct)
    {
        // Passing null lists the supported content types for all protocols.
        String[] contentTypes = Manager.getSupportedContentTypes(null);

        
        for (int i = 0; i < contentTypes.length; i++)
        {
            if (contentTypes[i].equals(ct))
            {
                return true;
            }
        }
        return false;
    }
}
