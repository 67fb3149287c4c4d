/*
 * Prints a list of advisor records as a report. PrintIt opens a GPrint job with this object as its
 * form and stops early when no print graphics come back, as on a cancelled print. It then builds a
 * title heading, a blank spacer and a three-part footer, and turns each data row into seven
 * two-column label/value tables. print draws these tables in order under the shared heading and
 * footing, then ends the job. The tables are held in fields that print reads, so
 * createHeadingFooter and createDetail must run before print.
 */
package exc.fe;

import exc.com.GUtil;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GPanel;
import exc.prt.FormPrint;
import exc.prt.GPrint;
import exc.prt.GTable;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;

/**
* Service class which prints advisors
**/
public class FeHDPrint implements FormPrint {

   private GPrint PrintJob;                            // Printer driver

   // available fonts for printing
   private Font font12P_  = GTable. getFont("Serif",Font.PLAIN,12);    // Small
   private Font font12PI_ = GTable. getFont("Serif",Font.ITALIC,12);
   private Font font12B_  = GTable. getFont("Serif",Font.BOLD,12);
   private Font font12BI_ = GTable. getFont("Serif",Font.BOLD + Font.ITALIC,12);
   private Font font16B_  = GTable. getFont("Serif",Font.BOLD,16);

   private GTable heading = null;                          // Heading Outline
   private GTable blank   = null;                          // Blank spacer
   private GTable footing = null;                          // Footer Stuff
   private GTable[] advRecs = null;                        // Advisor recs
   private String headerTxt_ = "";                         // Used in print


/**
* Print advisors panel
**/
   public void PrintIt(boolean fPrint, GPanel parent, String[][] data) {

      Component window = G.getWindow(parent.getPanel());
      // The parent form stays disabled only while the GPrint job is being opened, and is enabled
      // again before the cancel check.
      window.setEnabled(false);                         // Disable form
        PrintJob = new GPrint(fPrint,parent,this,0);    // open printjob
      window.setEnabled(true);                          // enable form
      if(PrintJob.getPrintGraphics()==null) return;     // Cancelled print


      // headerTxt_ must be set before createHeadingFooter, because the footer's left cell copies
      // its value when the footer is built.
      headerTxt_ = G.gss_("BAS38",
         new String[] {FeProfile.getFullName(G.data.getRow("PROFILE"))});
      createHeadingFooter();
      createDetail(data);
      print();
   }


/**
* Standard headings & footing
**/
   private void createHeadingFooter() {

   // Heading Frame
      heading = new GTable(1,1);
      heading.setOutlineColor(G.COLOR_PANEL_BACKGROUND);
      heading.setBackground(G.COLOR_PANEL_BACKGROUND);
      heading.setColWidth(new double[] {94 });
      heading.setRowDepth(new double[] {3 });
      heading.setShadow(10);
      heading.setFont(font16B_);
      heading.setAlign(2,2);
      heading.cellRef(1,1,1,1);

   // Blank row filler
        blank = new GTable(1,1);
        blank.setColWidth(new double[] {94 });
        blank.setRowDepth(new double[] {1 });
        blank.setOutline(0L);
        blank.cellRef(1,1,1,1);

   // Footing
        footing = new GTable(1,3);
        // The three columns add up to 94, the same width as the heading and blank tables.
        footing.setColWidth(new double[] {46 ,10 ,46 });
        footing.setRowDepth(new double[] {1 });
        footing.setOutline(0L);
        footing.cellRef(1,1,1,3);

        footing.setFont(font12P_);                       // Page & today's date
        footing.setAlign(2,2);
        footing.cellRef(1,2);
        footing.cellData(1,2,G.gs("PG1")+" \\PAGE\\");
        footing.setAlign(1,2);
        footing.setFont(font12PI_);
        footing.cellRef(1,3);
        footing.cellData(1,3,G.gss("PON",WCDate.getMDY(WCDate.today())));
        footing.setAlign(0,2);
        footing.cellRef(1,1);
        footing.cellData(1,1,headerTxt_);
	}


/**
* Create detail records
**/
   private void createDetail(String[][] data) {
      // Returning here leaves advRecs untouched, and print only draws detail tables when advRecs
      // is not null.
      if(data.length==0) return;                   // Nothing to do !!!

      String[] headers = new String[] {
         G.gs_("BAS30"), G.gs_("REF"), G.gs_("DTE"), G.gs_("BAS31"),
         G.gs_("FCAT"), G.gs_("SBJ"), G.gs_("CM1")};
      // There is one table per field per row, and each row's seven fields sit next to each other.
      // For example, 2 rows give 14 tables at indexes 0 to 13. Each data row must hold at least
      // seven values.
      advRecs = new GTable[data.length*headers.length];

      int index = 0;
      GTable t;
      for(int row=0;row<data.length;row++)
         for(int col=0;col<headers.length;col++) {
            t = advRecs[index++] = new GTable(1,2);
            t.setColWidth(new double[] {10, 80 });
            // The row depth is worked out from the 80-wide value column, so long values wrap onto
            // as many lines as they need.
            double lineDepth = calcLineDepth(font12P_,t,80,data[row][col]);
            t.setRowDepth(new double[] {lineDepth });
            t.setOutline(0L);
            t.setAlign(0,3);
            t.cellData(1,1,headers[col]);
            t.setFont(font12B_);
            t.setWordWrap(true);
            t.cellRef(1,1);
            t.setOutline(0L);
            t.setAlign(0,3);
            t.setWordWrap(true);
            t.cellData(1,2,data[row][col]);
            t.setFont(font12P_);
            t.cellRef(1,2);
         }
   }


/**
* Print 'em on the printer
**/
   public void print() {
      boolean newPage = false;
      PrintJob.setPageDepth(60);
      PrintJob.setTopMargin(0);
      PrintJob.setBottomMargin(0);
      PrintJob.setHeading(heading);
      PrintJob.setFooting(footing);
      PrintJob.skipLines(-99);

    PrintJob.setHeading(heading);                         // Reset Heading
    String text = G.vars.getText("PRTHEADER");
    if(text.length()==0) text = G.gs("EA39");
    // The title comes from PRTHEADER, or from EA39 when that text is empty, and is joined to
    // headerTxt_ with a "|".
    heading.cellData(1,1,1,1,new String[] {text+"|"+headerTxt_});

         PrintJob.indent(1);
         blank.draw();                                    // Blank row
      PrintJob.skipLines(0);

   // Main body here
      if(advRecs!=null) for(int i=0;i<advRecs.length;i++) {
         if(advRecs[i]!=null) {
            advRecs[i].draw();
            // A blank line follows every seventh table, which separates one record from the next.
            // For example, i=6 gives (6+1)%7==0, so a line is skipped after the first record's
            // last field.
            if((i+1)%7==0) PrintJob.skipLines(1);
            else           PrintJob.skipLines(0);
         } 
      }

     newPage = true;

      PrintJob.end();                                     // Dispose & eject
   }


/**
* Calculate the lines required to print cell
**/
   private double calcLineDepth(Font font, GTable table, double colWidth, String lineText) {

      FontMetrics fontMetrics;
      int lines;

      fontMetrics = GUtil.getFontMetrics(font);
      double depth=1;
      // A null value still gets one line of depth.
      if(lineText==null) return depth;
      int    lineWidth = fontMetrics.stringWidth(lineText);
      // Two width units are taken off the column before it is scaled by the table zoom and the
      // printer's character width.
      double cellWidth = (colWidth - 2) * table.zoom_;
      cellWidth *= PrintJob.getCharWidth();
      // If # of lines = 0, then we assume # of lines = 1

      lines = (int) Math.ceil(((double)fontMetrics.stringWidth(lineText)/(double)cellWidth));
      // Passing the count through format with 0 decimals and then str2num gives a whole number as
      // a double.
      double value = GUtil.str2num(GUtil.format(lines,0));
      // An empty text gives 0 lines; it still needs one printed line.
      return (value==0)?value+1:value;
   }
}
