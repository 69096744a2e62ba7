import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

/**
 * Canvas that shows the comic pages bundled as resources,
 * with a control bar of buttons below them.
 */
public final class ComicCanvas extends Canvas implements Runnable
{

    // Tach 1 luong de ve
    public ComicCanvas(MIDlet app)
    {
        super();

        // The caller must be a TruyenTranh, or the cast throws ClassCastException.
        this.app = (TruyenTranh) app;

        animationThread = new Thread(this);

        setFullScreenMode(true);

        try
        {
            // load anh noi dung
            controlImage = Image.createImage("/png/control.png");
            // load anh button
            rolloverImage = Image.createImage("/png/rollover.png");

            // lay cac thong tin cua button
            buttonWidth = rolloverImage.getWidth() / 9;
            // rollover.png is a strip of nine equal frames, and the Sprite frame numbers 0 to 8
            // below index into it. Example: a 216-px-wide strip gives 24-px buttons.
            buttonHeight = rolloverImage.getHeight();

            // tim vung ve cua cac button
            buttonSprite = new Sprite(rolloverImage, buttonWidth, buttonHeight);

            // lay kich thuoc man hinh
            screenWidth = getWidth();
            screenHeight = getHeight();
        }
        catch (Exception e)
        {
        }

        loadPage(pageIndex);
        
        // Normally the control bar is drawn directly below the page image.
        panelY = pageImage.getHeight();


        // Neu kich thuoc cua anh noi dung va anh nut lon hon man hinh
        // Khi do cho' phep` scroll anh noi dung.
        if (screenHeight < buttonHeight + panelY)
        {
            // Page and bar do not fit on the screen together. The bar is drawn at the top over the
            // page, and the scroll task later slides it up off the screen.
            panelY = 0;
            scrolling = true;
        }

        // v tri in chu' o tren anh Button.
        textX=4*buttonSprite.getWidth()+buttonSprite.getWidth()/2;
        // textX, set just above, is the centre of slot 4. Example: 24-px buttons give 4 * 24 + 12
        // = 108.
        textY=panelY;

        // Neu man` hinh scroll thi` moi 2s` thread se dc goi 1 lan.
        if (scrolling)
        {
            scrollTimer = new Timer();
            // The first scroll check runs 2 s after construction and then repeats every 2 s.
            scrollTimer.schedule(scrollTask, 2000, 2000);

            // Bat dau thread keo thanh dieu khien tro lai.
            animationThread.start();
        }
    }

    // ve noi dung va cac button len man hinh
    public final void paint(Graphics g)
    {
        setFullScreenMode(true);

        // to mau nen~
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // ve noi dung len man hinh.
        g.drawImage(pageImage, 0, 0, Graphics.LEFT | Graphics.TOP);

        // ve (control.png) button len man hinh tai (0, panelY)
        g.drawImage(controlImage, 0, panelY, Graphics.LEFT | Graphics.TOP);

        // khoi tao cai bien nay` dung~ de chon? button dua.
        int index = 0;
        int frame = 0;
        String title = "";


        // Gan cai title cua button
        // vi~ title sau do`se dc ve' --> gan tung title cho chung
        // tuyen.
        switch (selectedButton)
        {
            // Each case picks the slot to highlight (index, counted in buttonWidth steps across
            // control.png) and the rollover frame. Slot 6 holds music, slot 7 exit, and slots 3 to
            // 5 have no button.
            case 1:

                if (playingSlideshow)
                {
                    index = 0;
                    frame = 3;
                    title = "Dừng";
                }
                else
                {

                    index = 0;

                    frame = 0;
                    title = "Tự Động";
                }

                break;

            case 2:
                // nut lui.
                index = 1;
                frame = 1;
                title = "Lùi";
                break;

            case 3:
                // nut Tiep.
                index = 2;
                frame = 2;
                title = "Tiếp";
                break;

            case 4:

                if (musicOff == true)
                {
                    index = 6; // Index in Button Sprite sheet
                    frame = 4;
                    title = "Bật Nhạc";
                }
                else
                {
                    index = 6; // Index in Button Sprite sheet
                    frame = 5;
                    title = "Tắt Nhạc";
                }

                break;

            case 5:
                // nut thoat.
                index = 7;
                frame = 6;
                title = "Thoát";
                break;
        }

        buttonSprite.setPosition(buttonWidth * index, panelY);
        buttonSprite.setFrame(frame);
        buttonSprite.paint(g);

        // While a slideshow runs, slot 0 always shows the stop icon (frame 7), even when another
        // button is highlighted.
        if ((playingSlideshow == true) && (selectedButton != 1))
        {
            // display stop icon on the auto-play button
            buttonSprite.setPosition(buttonWidth * 0, panelY);
            buttonSprite.setFrame(7);
            buttonSprite.paint(g);
        }

        // While music is off, slot 6 always shows frame 8, in the same way.
        if (musicOff && (selectedButton != 4))
        {
            // display music-off icon on the music button
            buttonSprite.setPosition(buttonWidth * 6, panelY);
            buttonSprite.setFrame(8);
            buttonSprite.paint(g);
        }

       
         // This centres the title vertically in the bar. It is recomputed on every paint because
         // panelY moves.
         textY = panelY + (buttonHeight - g.getFont().getHeight()) / 2;

        g.setColor(0xFFFFFF);
        g.drawString(title, textX, textY, Graphics.HCENTER | Graphics.TOP);

    }

    // Load anh noi dung ve' o (x, y) -> (0, 0)
    private void loadPage(int pageIndex)
    {
        try
        {
            // Pages are /png/<n>.png. A missing file leaves the previous pageImage in place.
            pageImage = Image.createImage("/png/" + pageIndex + ".png");

            
        }
        catch (IOException e)
        {
           
        }
    }

    // Neu timer.runTask() dc goi' --> goi' ham nay
    public final void nextPage()
    {
        // neu~ slidePlay chua bat dau? thi` ko goi' nextpage().
        if (playingSlideshow == false)
        {
            return;
        }

        // neu~ pageIndex > tong? so trang? --> tat cai slidePlay

        pageIndex = pageIndex + 1;

        // Past the last page the slideshow stops itself, with pageIndex left at iPic + 1. Starting
        // the slideshow again resets it to page 1.
        if( pageIndex>app.iPic )
        {
            playingSlideshow=!playingSlideshow;
            slideTask.cancel();
            slideTimer.cancel();
            repaint();
           
            
        }
        else
            {
            loadPage(pageIndex);
            repaint();
            }
        
    }

    public final void keyPressed(int keyCode)
    {
        
                // Any key stops the scrolling, and run() then pulls the bar back into view.
                canScroll = false;

                switch (getGameAction(keyCode))
                {
                        case UP:
                                        app.media.volumeUp();
                                        break;

                    case LEFT:
                        selectedButton--;
                        if (selectedButton < 1)
                        {
                            selectedButton = 5;
                        }
                        break;

                    case RIGHT:
                        selectedButton++;
                        if (selectedButton > 5)
                        {
                            selectedButton = 1;
                        }
                        break;
                        case DOWN:
                                app.media.volumeDown();
                            break;

                        case FIRE:
                            handleSelected();
                            break;
                    
                }
                // The page is reloaded after every key, including the volume keys.
                loadPage(pageIndex);
                repaint();
    }

    public final void pointerPressed(int x, int y)
    {
        // Taps are tested against the bar, which is drawn buttonHeight pixels high at panelY.
        if (y > panelY)
        {
            if ((y < panelY + buttonHeight) && (x > 0) && (x < screenWidth))
            {
                if (x < buttonWidth)
                {
                    selectedButton = 1;
                }
                else if (x < buttonWidth * 2)
                {
                    selectedButton = 2;
                }
                else if (x < buttonWidth * 3)
                {
                    selectedButton = 3;
                }
                else if (x > buttonWidth * 7)
                {
                    // The test for > 7 slots comes before > 6, so slot 7 maps to exit and slot 6
                    // to music.
                    selectedButton = 5;
                }
                else if (x > buttonWidth * 6)
                {
                    selectedButton = 4;
                }
                else
                {
                    // Slots 3 to 5 have no button, so a tap there does nothing.
                    return;
                }

                handleSelected();
                loadPage(pageIndex);
                repaint();
            }
        }

    }

    // Thuc hien chuc nang cua button dang chon
    private void handleSelected()
    {
        switch (selectedButton)
        {
            case 1:
                // Bat / tat che do tu dong lat trang
                playingSlideshow = !playingSlideshow;

                if (playingSlideshow)
                {

                    // Example with iPic = 5: from page 2 the slideshow shows page 3 at once. From
                    // page 4 or 5 it ends up on page 1.
                    if(pageIndex>=app.iPic)
                            pageIndex=0;

                    pageIndex+=1;
                    if(pageIndex>app.iPic)
                            pageIndex=app.iPic;

                    // A new Timer and task are built on each start because a cancelled Timer or
                    // TimerTask cannot be scheduled again. The first flip comes after 10 s, then
                    // one every 10 s.
                    slideTask = new TimerTask()
                    {

                        public final void run()
                        {
                            nextPage();
                        }
                    };

                    // Tach 1 luong de bat dau. 
                    slideTimer = new Timer();

                    // 10s' se goi ham`.run() 1 lan
                    slideTimer.schedule(slideTask, 10000, 10 * 1000);

                    if (pageIndex == app.iPic)
                    {
                        pageIndex = 1;
                
                    }

                }
                else {
                
                     // Dung timer lat trang.
                    slideTask.cancel();
                    slideTimer.cancel();
                } // <=> if()-else{}
                break;

            case 2:

                // Quay lui.
                pageIndex--;
                // The back button never goes below page 1.
                if (pageIndex < 1)
                {
                    pageIndex = 1;
                    return;
                }
                break;

            case 3:

                // Trang tiep theo.
                pageIndex++;
                // The next button never goes past iPic. With iPic 0 this sets pageIndex to 0.
                if (pageIndex > app.iPic)
                {
                    pageIndex = app.iPic;
                    return;
                }
                break;

            case 4:
                // Bat / tat nhac
                musicOff = !musicOff;
                if (musicOff)
                {
                    // pause keeps the Player and its position, and start() later resumes from
                    // there.
                    app.media.pause();
                }
                else
                {
                    app.media.start();
                }
                break;

            case 5:

                // Thoat'
                app.Exit();
                break;
        }
    }

    // Tien trinh scroll
    public final void scrollUp()
    {
        // Neu scroll k phai la dau va~ dc quyen scroll
        if (panelY > -buttonHeight && canScroll)
        {
            // This runs on the scroll Timer thread and waits 2 s before moving, so a key pressed
            // in that time still stops the scroll.
            try
            {
                Thread.sleep(2000);
            }
            catch (InterruptedException ie)
            {
            }
        }

        // VONG` LAP SLEEP
        while (panelY > -buttonHeight && canScroll)
        {
            // The bar moves 2 px every 100 ms. Example: a 30-px bar leaves the screen in 15 steps,
            // or 1.5 s.
            panelY -= 2;
            repaint();
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException ie)
            {
            }
        }
    }

    // Keo thanh dieu khien tro lai sau khi bam phim, roi cho phep scroll lai
    public final void run()
    {
        while (true)
        {
            // After a key press, the bar slides back down 3 px every 100 ms until panelY is 0 or
            // more.
            if ((panelY < 0) && !canScroll)
            {
                panelY += 3;
                repaint();

                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException ie)
                {
                }

                continue;
            }

            if (panelY >= 0)
            {
                // Steps of 3 can pass 0, so the bar snaps back. Example: -1 + 3 = 2, which becomes
                // 0.
                panelY = 0;
                repaint();
            }

            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException ie)
            {
            }

            // One second after the bar is fully shown, scrolling is allowed again.
            if (panelY >= 0)
            {
                canScroll = true;
            }
        }
    }

    /**
     * This will host png image
     */
    public Image pageImage = null;
    /**
     * This will host control png image
     */
    public Image controlImage = null;
    /**
     * This will host rollover png image
     */
    public Image rolloverImage = null;
    /**
     * This will host current page index
     */
    public int pageIndex = 1;
    /**
     * This will host current selection
     */
    public int selectedButton = 1;// Default select "play"
    /**
     * This will host button sprite width
     */
    public int buttonWidth = 0;
    /**
     * This will host button sprite height
     */
    public int buttonHeight = 0;
    /**
     * This will host screen width
     */
    public int screenWidth = 0;
    /**
     * This will host screen height
     */
    public int screenHeight = 0;
    /**
     * Vertical position of the control bar
     */
    public int panelY = 0;

    // ve text
    public int  textX;
    public int  textY;
    
    /**
     * This will host button sprite
     */
    public Sprite buttonSprite;
    /**
     * This will be used to check if slidhow is playing or not
     */
    public boolean playingSlideshow = false;
    /**
     * This will be used to check if soundtrack is playing or not
     */
    public boolean musicOff = false;
    /**
     * This will be used to check if we need to scroll
     */
    public boolean scrolling = false;
    /**
     * This will be used to check if scroll timer is ready to execute or not
     */
    public boolean canScroll = true;

    /**
     * Thread that moves the control bar back into view
     */
    public Thread animationThread;
    /**
     * The {@link TruyenTranh} midlet.
     */
    public TruyenTranh app;
    /**
     * Timer for slideshow
     */
    public Timer slideTimer = null;
    /**
     * Timers for scrolling
     */
    public Timer scrollTimer = null;

    /**
     * TimerTask for slideshow
     */
    public TimerTask slideTask = new TimerTask()
    {

        public final void run()
        {
            nextPage();
        }
    };

    /**
     * TimerTask for scrolling
     */
    public TimerTask scrollTask = new TimerTask()
    {

        public final void run()
        {
            // The scroll task skips the run when the bar is already fully off the screen.
            if (panelY > -buttonHeight)
            {
                scrollUp();
            }
        }
    };
}
