/*
 * Shows a cancellable transfer progress panel with a filling bar, an estimated time remaining and
 * a transfer rate. A caller passes byte counts to progress(), which stores them and posts message
 * 900; onChange then redraws from those stored counts and the time given to setStart. The Cancel
 * button posts 800, which clears fRun_, so later progress() calls return false and pending redraws
 * are skipped.
 */
package exc.fe;

import exc.client.GProgressInt;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GGroupbox;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;

public class FeProgress extends GPanel implements GProgressInt
{

  private GText statusBar_ = null;
  private GText status1_ = null;
  private GText status2_ = null;
  /**
   * Height in pixels of one row, used for vertical spacing and for the bar's height.
   */
  private static final int cyCell = 18;
  private static final String TITLE = G.gs_("DU1");

  private int total_ = 0;
  private int totalKB_ = 0;
  private int sent_ = 0;
  private int cxBar_ = 0;
  private long startTime_ = 0;
  private long nowTime_ = 0;
  /**
   * Cleared only by message 800 from Cancel, and never set back to true.
   */
  private boolean fRun_ = true;

  public FeProgress()
  {
    super(false);
    setSize(380,204);
  }

  public void onStart()
  {
    int xOffset = 10;
    int yOffset = 10;
    GPicture fPic = new GPicture("copy2.gif");
    add(xOffset,yOffset,fPic);

    yOffset = 50;
    GText txt = new GText("DLG");
    add(xOffset,yOffset,txt);

    yOffset += cyCell;
    GGroupbox grp = new GGroupbox();
    grp.setBorderStyle(5);
    // The bar spans the panel width less the left offset and a 20 pixel right margin; later widths
    // are scaled against it.
    cxBar_ = cx - xOffset - 20;
    add(xOffset,yOffset,cxBar_,cyCell,grp);

    statusBar_ = new GText();
    statusBar_.setBackground(G.isUI(G.UI_CLASSIC) ? G.COLOR_SELECTED : G.COLOR_SELECTED_BACK);
    // The fill starts 5 pixels wide, inset 1 pixel left and 2 pixels down inside the groupbox
    // border.
    add(xOffset+1,yOffset+2,5,cyCell-2,statusBar_);

    yOffset += 30;
    txt = new GText(cl(G.gs_("ETL")));
    add(xOffset,yOffset,txt);
    xOffset += 100;
    status1_ = new GText();
    add(xOffset,yOffset,status1_);

    xOffset -= 100;
    yOffset += cyCell;
    txt = new GText(cl(G.gs_("TRR")));
    add(xOffset,yOffset,txt);
    xOffset += 100;
    status2_ = new GText();
    add(xOffset,yOffset,status2_);

    GButtonGroup bg = new GButtonGroup();
    add(bg);

    GButton but = new GButton(CANCEL); 
    but.setMessage(800);
    add(10,cy-50,80,CYBUTTON,but);
    bg.add(but);

    bg.setDefault(but);
  }

  public boolean onOpen()
  {
    setTitle(TITLE);
    return true;
  }

  /**
   * Millisecond base for elapsed time, compared with System.currentTimeMillis(), so it should be
   * set before the first progress() call.
   */
  protected void setStart( long start )
  {
    startTime_ = start;
  }

  @Override
  public boolean progress( int total, int sent )
  {
    if ( !fRun_ )
      return false;

    // The total is taken from the first call that finds total_ still zero, so later totals are
    // ignored.
    if ( total_ == 0 )
    {
      total_ = total;
      totalKB_ = total / 1024;
    }
  	
    sent_ = sent;
    // Only the counts are stored here; all drawing happens when message 900 reaches onChange.
    postMessage(900);
    return true;
  }

  @Override
  public boolean onChange( int msg, Object o1, Object o2, Object o3 )
  {
    switch( msg )
    {
      case 800:
        fRun_ = false;
        break;

  	  case 900:  // progress

    		if ( !fRun_)
  	        break;

  	    nowTime_ = System.currentTimeMillis();

  	    double secs = ((nowTime_ - startTime_) / (double)1000);
  	    // The secs > 0 guard prevents a divide by zero in the rate when no time has elapsed.
  	    if ( secs > 0 )
  	    {
          double transferRateSec = sent_ / secs;
          double transferRateKB = transferRateSec / 1024;

    	    // Example: sent 5120 of 10240 with cxBar_ 350 gives min(348, 175) = 175 pixels; the
    	    // cap keeps the fill inside the border.
    	    int cxx = (int)Math.min(cxBar_-2, (sent_ / (total_ * 1.0)) * cxBar_);
  
          statusBar_.sizeTo(cxx,16);

          // Remaining bytes over bytes per second; 5120 left at 2560 B/s gives 2 s, shown as 0
          // minutes and 2 seconds.
          double time = (total_ - sent_) / transferRateSec;
          int minutes = (int)(time / 60);
          int sec = (int)(time % 60);

          String[] se = { GUtil.f(minutes),GUtil.f(sec),GUtil.f(sent_ / 1024),GUtil.f(totalKB_)};
          status1_.setText(G.gss_("MSK",se));

          status2_.setText(G.gss_("TKS",GUtil.format(transferRateKB,2)));
    	    }
        break;

      default:
        break;
    }

    return true;
  }
}
