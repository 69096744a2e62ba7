/*
 * Tests that start the comic reader MIDlet in MicroEmulator's headless host and drive its
 * ComicCanvas directly. start() launches the MIDlet and waits until its music plays. open() stores
 * that MIDlet and the canvas it shows in the midlet and canvas fields, which key(), press() and
 * host() use, so each test calls open() first. key() and press() call the canvas's keyPressed
 * synchronously, so page, selection and music state can be asserted right after each call. After
 * each test, destroy() ends the MIDlet unless the test already made it leave the host.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The jobs of the comic reader, each on a fresh start of the MIDlet in MicroEmulator's headless
 * host, driven through the canvas's own key and pointer handlers.
 */
public class ComicReaderTest
{
    /**
     * Both stay null until open() runs, which lets destroy() skip tests where open() never ran or
     * failed.
     */
    TruyenTranh midlet;
    ComicCanvas canvas;

    /** Starts TruyenTranh as the host does, with the project's descriptor, and waits for the music. */
    static TruyenTranh start(String... options) throws Exception
    {
        // The list is copied because Arrays.asList is fixed-size; the caller's options come first
        // and the MIDlet class name stays the last argument.
        List<String> args = new ArrayList<>(Arrays.asList(options));
        args.addAll(Arrays.asList("--appclassloader", "system", "--propertiesjad",
                "src/main/resources/META-INF/MANIFEST.MF", "TruyenTranh"));
        Headless.main(args.toArray(new String[0]));
        // The cast holds only because the fixed arguments name TruyenTranh as the MIDlet to run.
        TruyenTranh started = (TruyenTranh) MIDletBridge.getCurrentMIDlet();
        assertTrue(await(() -> started.media.isPlaying(), 5000));
        return started;
    }

    /**
     * Polls every 20 ms until the condition holds or the time runs out, then evaluates it once
     * more, so a condition that turns true right at the deadline still passes; 5000 ms allows
     * roughly 250 polls.
     */
    static boolean await(BooleanSupplier condition, long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
        {
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    void open(String... options) throws Exception
    {
        midlet = start(options);
        // The canvas is taken from the Display, so the cast assumes the MIDlet shows a ComicCanvas
        // when it starts.
        canvas = (ComicCanvas) Display.getDisplay(midlet).getCurrent();
    }

    MIDletAccess host()
    {
        return MIDletBridge.getMIDletAccess(midlet);
    }

    void key(int gameAction)
    {
        // The game action is turned into this canvas's key code, and the handler runs
        // synchronously on the test thread.
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    /** Moves the choice to the button with RIGHT, then presses FIRE. */
    void press(int button)
    {
        // Sends RIGHT until the wanted button is chosen; starting from button 1, the number of
        // presses depends on how the canvas moves its choice.
        while (canvas.selectedButton != button)
        {
            key(Canvas.RIGHT);
        }
        key(Canvas.FIRE);
    }

    @After
    public void destroy() throws Exception
    {
        // The exit test leaves the host itself, so another destroyApp is sent only while this
        // MIDlet is still current.
        if (midlet != null && MIDletBridge.getCurrentMIDlet() == midlet)
        {
            host().destroyApp(true);
        }
    }

    @Test
    public void startShowsPageOneAndPlaysTheMusic() throws Exception
    {
        open();
        assertEquals(3, midlet.iPic);
        assertEquals(1, canvas.pageIndex);
        assertEquals(1, canvas.selectedButton);
        // player is private, so it is read by reflection.
        Field field = MusicPlayer.class.getDeclaredField("player");
        field.setAccessible(true);
        Player player = (Player) field.get(midlet.media);
        // A media time above zero shows the sequencer is actually advancing, not just marked as
        // started.
        assertTrue("the MIDI sequencer runs", await(() -> player.getMediaTime() > 0, 3000));
    }

    @Test
    public void nextAndBackStayWithinThePages() throws Exception
    {
        open();
        press(3);
        assertEquals(2, canvas.pageIndex);
        // FIRE repeats the chosen button; the second press from page 2 stays on the last page, 3.
        key(Canvas.FIRE);
        key(Canvas.FIRE);
        assertEquals(3, canvas.pageIndex);
        press(2);
        assertEquals(2, canvas.pageIndex);
        // Going back from page 2, the second FIRE stops at page 1.
        key(Canvas.FIRE);
        key(Canvas.FIRE);
        assertEquals(1, canvas.pageIndex);
    }

    @Test
    public void slideshowTurnsPagesUntilTheLastOrUntilStopped() throws Exception
    {
        open();
        // The first choice, button 1, starts the slideshow and turns to the next page at once.
        key(Canvas.FIRE);
        assertTrue(canvas.playingSlideshow);
        assertEquals(2, canvas.pageIndex);
        // The long waits leave room for the slideshow timer's interval.
        assertTrue("turned by the timer", await(() -> canvas.pageIndex == 3, 11000));
        assertTrue("stopped past the last page", await(() -> !canvas.playingSlideshow, 11000));
        // Starting again after the end begins at page 1.
        key(Canvas.FIRE);
        assertTrue(canvas.playingSlideshow);
        assertEquals(1, canvas.pageIndex);
        key(Canvas.FIRE);
        assertFalse(canvas.playingSlideshow);
    }

    @Test
    public void musicButtonPausesAndResumes() throws Exception
    {
        open();
        press(4);
        assertTrue(canvas.musicOff);
        assertFalse(midlet.media.isPlaying());
        key(Canvas.FIRE);
        assertFalse(canvas.musicOff);
        assertTrue(midlet.media.isPlaying());
    }

    @Test
    public void volumeMovesBy5Within0To100() throws Exception
    {
        open();
        Field volume = MusicPlayer.class.getDeclaredField("volume");
        volume.setAccessible(true);
        // Each UP adds 5, starting from 90: 90 to 95, then 100, where the third UP is capped.
        key(Canvas.UP);
        assertEquals(95, volume.get(midlet.media));
        key(Canvas.UP);
        key(Canvas.UP);
        assertEquals(100, volume.get(midlet.media));
        key(Canvas.DOWN);
        assertEquals(95, volume.get(midlet.media));
        // Twenty steps of 5 from 95 would go below zero, so the value must stop at 0.
        for (int i = 0; i < 20; i++)
        {
            key(Canvas.DOWN);
        }
        assertEquals(0, volume.get(midlet.media));
    }

    @Test
    public void exitStopsTheMusicAndLeavesTheHost() throws Exception
    {
        open();
        // The player is kept because the assertions run after the MIDlet has left the host.
        MusicPlayer media = midlet.media;
        press(5);
        assertFalse(media.isPlaying());
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void hostPausesResumesAndDestroys() throws Exception
    {
        open();
        MusicPlayer media = midlet.media;
        host().pauseApp();
        assertFalse(media.isPlaying());
        host().startApp();
        // startApp must resume the same MusicPlayer, not build a new one.
        assertSame(media, midlet.media);
        assertTrue(media.isPlaying());
        host().destroyApp(true);
        assertFalse(media.isPlaying());
    }

    @Test
    public void barHidesOnAShortScreenAndAKeyBringsItBack() throws Exception
    {
        // A 150-pixel-high screen puts the bar at the top, so panelY starts at 0.
        open("--resizableDevice", "176", "150");
        assertEquals(0, canvas.panelY);
        // x = 2 * buttonWidth + 1 falls in slot 2, which turns to the next page, as button 3 does.
        canvas.pointerPressed(canvas.buttonWidth * 2 + 1, canvas.buttonHeight / 2);
        assertEquals("a tap on the bar at the top", 2, canvas.pageIndex);
        // With no input, the bar slides up until it sits exactly one bar height above the screen.
        assertTrue("slid off", await(() -> canvas.panelY == -canvas.buttonHeight, 8000));
        key(Canvas.LEFT);
        assertTrue("back in view", await(() -> canvas.panelY == 0, 3000));
    }

    @Test
    public void tapsInTheBarPressTheButtonUnderThem() throws Exception
    {
        open();
        // bar is the middle row of the bar at the bottom; a tap one bar height higher lands on the
        // page and changes nothing.
        int bar = canvas.screenHeight - canvas.buttonHeight / 2;
        canvas.pointerPressed(canvas.buttonWidth * 2 + 1, bar - canvas.buttonHeight);
        assertEquals(1, canvas.pageIndex);
        assertFalse(canvas.playingSlideshow);
        canvas.pointerPressed(canvas.buttonWidth * 2 + 1, bar);
        assertEquals(2, canvas.pageIndex);
        canvas.pointerPressed(canvas.buttonWidth * 4 + 1, bar);
        assertEquals("an empty slot does nothing", 2, canvas.pageIndex);
        // x = 1 falls in slot 0, which starts the slideshow.
        canvas.pointerPressed(1, bar);
        assertTrue(canvas.playingSlideshow);
    }

    @Test
    public void paintHighlightsTheChosenSlotAndTheMusicOffIcon() throws Exception
    {
        open();
        // A mutable image the size of the screen gives paint a Graphics to draw on outside the
        // display.
        Image screen = Image.createImage(canvas.screenWidth, canvas.screenHeight);
        press(3);
        canvas.paint(screen.getGraphics());
        // With button 3 chosen, the highlight uses frame 2 and sits in slot 2.
        assertEquals(2, canvas.buttonSprite.getFrame());
        assertEquals(2 * canvas.buttonWidth, canvas.buttonSprite.getX());
        press(4);
        key(Canvas.LEFT);
        canvas.paint(screen.getGraphics());
        // After paint, the sprite keeps the last frame and position it was given, here frame 8 in
        // slot 6.
        assertEquals(8, canvas.buttonSprite.getFrame());
        assertEquals(6 * canvas.buttonWidth, canvas.buttonSprite.getX());
    }
}
