import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Comic reader midlet.
 *
 * <br><br>
 * The number of pages is read from the <code>iPic</code> application property.
 */
public class TruyenTranh extends MIDlet
{



    /**
     * The {@link ComicCanvas} that shows the pages.
     */
    public ComicCanvas canvas;
    
    /**
     * startApp runs again after every pauseApp, so this flag keeps the player and the canvas from
     * being created more than once.
     */
    public boolean firstStart = true; // dieu kien cho ham first start chay lan dau tien

    public MusicPlayer media; // bien nhac

    public int iPic=0;  // so luong trang truyen
   
    
    /**
     * The constructor of the class; reads the page count.
     * 
     */
    public TruyenTranh()
    {

       
        try
        {
            // A missing or non-numeric iPic property makes parseInt throw, and the page count then
            // falls back to 0.
            iPic=Integer.parseInt(getAppProperty("iPic"));
        }
        catch (Exception e)
        {
            iPic=0;
        }
       

    }

    /**
     * Start the midlet.
     */
    public void startApp()
    {
        // Kiem tra lan dau tien goi
         if (firstStart == true){
                 // Tao doi tuong nhac
                    media = new MusicPlayer();
                // Tao mot doi tuong Comic Canvas
                    canvas = new ComicCanvas(this);

                // Hien thi noi dung canvas
                    Display.getDisplay(this).setCurrent(canvas);

                // Thuc hien phat nhac
                    media.mediaUrl = "resource:/media/backgroup.mid";
                    media.start();

                // Gan lai dieu kien first lan sau ko goi ham nay nua
                    firstStart = false;
            }
            else
            {// neu khong phai lan goi 1 thi bat dau lai nhac
                    // On later calls the existing MusicPlayer resumes instead of being rebuilt.
                    media.start();
            }
  
    }
 

    /**
     * Pause midlet<br>
     * The music is paused.
     */
    public void pauseApp()
    {
      
        media.pause();
        
    }

    /**
     * Destroy the midlet.
     *
     * @param unconditional whether the destruction is unconditional (not used)
     */
    public void destroyApp(boolean unconditional)
    {
       
        
        // stopAndWait blocks until the player thread has closed its Player, so playback has ended
        // before the reference is dropped.
        if (null != media)
        {
            if (true == media.isPlaying())
            {
                media.stopAndWait();
            }
        }
        media = null;
    }

    /**
     * <b>Thoat</b>
     */
    public void Exit()
    {
       
        if (null != media)
        {
            if (true == media.isPlaying())
            {
                media.stopAndWait();
            }
        }
        media = null;
        // notifyDestroyed does not call destroyApp, so the music is stopped here first.
        notifyDestroyed();
    }

   

}
