package exc.prt;

import exc.gx.G;

import java.awt.Color;
import java.awt.Font;

/**
 * Grid of rows_ by cols_ cells printed through GPrint. Attributes are set first through the
 * setters, then applied with cellRef. Sizes are in character widths and line depths, which draw
 * turns into page units.
 */
public class GTable {
  private String       name_;
  private boolean      fChangedCellWD_; //params changed in cellWD
  private boolean      fDynamicWD_;
  private int          cols_;           //params from constructor
  private int          rows_;

  private PRarray      colWidth_;       //params set from setColWidth
  private PRarray      rowDepth_;       //params set from setRowDepth
  private PRarray      cumColWidth_;    //params set from above
  private PRarray      cumRowDepth_;
  public  double       zoom_;

  private long         shadow_;         //params set from setShadow
  private boolean      fDisplayed_;     //flag to be reset in cellWD
  private boolean      fRecorded_;      // flag to indicate this has been recorded to postscript (reuse)
  private GCell[]      cell_;           //one cell per row/col, created in the constructor
  private GAttr        curAttr_ = null; //current attribute record/cell created thru cellref (temporary object)
  private GAttr        defAttr_ = new GAttr(); //default attribute record assigned to default cells (permanent mem)
  private GPrint       PP = null;       //printer

//************  CONSTANTS ******************

  public static final int    ALIGN_LEFT   = 0;     //text alignment in cell for left/top  for lines/columns
  public static final int    ALIGN_RIGHT  = 1;     //text alignment in cell for right/bottom for lines/columns

  public static final int    ALIGN_CENTER = 2;     //text alignment in cell for centering within cell
  public static final int    ALIGN_TOP    = 3;     //align top/bottom
  public static final int    ALIGN_BOTTOM = 4;

  public static final int    FILL_NONE    = 0;     //fill background of box with white
  public static final int    FILL_GRAY    = 1;     //fill background of box with gray
  public static final int    FILL_BLACK   = 2;     //fill background of box with black

  public static final long   AT_DEFAULT   = 0x0000;//attribute of a set of cells (eg visible, invisible etc)
  public static final long   AT_VISIBLE   = 0x0008;//attribute of a set of cells (eg visible, invisible etc)

  public static final long   OUTLINE_NONE = 0x0000;//outline for box for gutter 111 ie
  public static final long   OUTLINE_FULL = 0x000F;//all edges of cell
  public static final long   OUTLINE_RIGHT= 0x0001;// right edge of cell (special for gutter c1)
  public static final long   OUTLINE_LEFT = 0x0002;// left edge of cell (special for gutter cn)
  public static final long   OUTLINE_TOP  = 0x0004;// top edge of cell (special for gutter r1)
  public static final long   OUTLINE_BOTTOM=0x0008;// bottom edge of cell (special for gutter rn)

//**** do not set min of row/col - reference actual value so set these will handle both cum top of table or top of existing row/col
  public static final int    CUM_TABLE_WIDTH  = -99; //use as width of col specification to mean to the table width
  public static final int    CUM_TABLE_DEPTH  = -99; //use as depth of row specification to mean to the table depth

  public static final long   SHADOW_NONE    = 0x0000;//list of mutually exclusive shadows you can apply (can be used together)
  public static final long   SHADOW_TOP     = 0x0001;
  public static final long   SHADOW_BOTTOM  = 0x0002;
  public static final long   SHADOW_LEFT    = 0x0004;
  public static final long   SHADOW_RIGHT   = 0x0008;
  public static final long   SHADOW_OUTLINE = 0x0010;//not used so far
  public static final int    SHADOW_WIDTH = 3;         //width/height of shadow box (in points)

  public static final int    ESCAPE_DATA_TOP_RIGHT   = 0;  //sequence of escape chars a user can prepend to string (limit to 3 chars)
  public static final int    ESCAPE_DATA_TOP_LEFT    = 1;
  public static final int    ESCAPE_DATA_BOTTOM_LEFT = 2;
  public static final int    ESCAPE_DATA_BOTTOM_RIGHT= 3;
  public static final double TOP                     = -99;//used in setcellWD to indicate top of Page
  public static final String[] ESCAPE_CODES = { "DTR","DTL","DBL","DBR" };
  public static final int    PORTRAIT  = 0;
  public static final int    LANDSCAPE = 1;

//***************************************************************************
//****************** Member Functions******************************************
//***************************************************************************

//*************** Construct table object  *********************

  public  GTable ( int r,int c ) {
  //construct table object

     rows_ = r;
     cols_ = c;
     curAttr_ = new GAttr();

     // Every column starts 10 character widths wide and every row 1 line deep until setColWidth or
     // setRowDepth is called.
     colWidth_    = new PRarray(cols_ , 10.0);
     // Cumulative arrays hold one more entry than there are columns or rows. draw uses valueAt(j)
     // as the left edge of column j and valueAt(cols_) as the total table width.
     cumColWidth_ = new PRarray(cols_+1);
     cumColWidth_.accumValues(colWidth_.getValues() );

     rowDepth_ = new PRarray(rows_, 1.0);
     cumRowDepth_ = new PRarray(rows_+1);
     cumRowDepth_.accumValues(rowDepth_.getValues() );

     // Cells are stored row-major. Cell (r,c), both one-based, is at (r-1)*cols_+(c-1). For
     // example, with 3 columns, cell (2,3) is index 5.
     cell_      = new GCell[rows_ * cols_];
     for ( int i=0;i<(rows_ * cols_);i++ ) {  //initialize all cells
            cell_[i] = new GCell();
            cell_[i].setColWidth(colWidth_.valueAt(i % cols_));
            cell_[i].setRowDepth(rowDepth_.valueAt(i / cols_));
     }

     // Default shrink factor passed to every GPrint call. A smaller zoom fits more text before
     // wrapping.
     if(G.isJava2()) zoom_=.65;
     else zoom_ = .75;             //default zoom factor (will wrap more)

     fDisplayed_ = false; //can only reset cell display after display
     fRecorded_  = false; //flag saying data has been recorded to ps

     shadow_    = 0; //no shadow

  }

//******************* Row Repeat Function *************************

  public void repeatRow (int row,int count) {
        //duplicates a single row a certain number of times. The original pattern is then shifted down to the end
        repeatRow( row,row,count ) ;
  }

  /**
   * Rows are one-based. The cell array never grows, so the repeats overwrite rows that already
   * exist below the block. The table must already have rows enough for block*(count+1) rows from
   * rowStart on.
   */
  public void repeatRow (int rowStart,int rowEnd,int count) {
  // duplicates a group of rows a certain number of times. The original pattern is then shifted down to the end.
  //Thus the following would replace two rows with five repeats of the specified block of rows:
  //   t.repeatRow ( 3,4,5 );

      int block = rowEnd - rowStart + 1;
      //need to update all row depths
      rowDepth_.repeat(rowStart,count,block);
      // The cumulative depths must be rebuilt after the depths move, or draw would place rows at
      // their old offsets.
      cumRowDepth_.accumValues(rowDepth_.getValues() );  //need down update the cummulative for displays

        //move original data down to the end
      int src = (rowStart + block - 1) * cols_;
      int dest= src + block * count * cols_;

      int diff = cell_.length - dest -1;
      src += diff; dest += diff;
      if (dest < cell_.length) {
        for ( int i=src,j=dest,k=0;k<=diff;k++,j--,i-- ) {
            cell_[i].copy(cell_[j]);
        }
      }

      //copy original rows over potential empty rows
      src = (rowStart-1) * cols_;

      for ( int j=1;j<=count;j++ ) {  //loop thru "repeat" times
                // Each pass copies the original block into the next block-sized slot below it.
                // Pass j starts j*block rows after rowStart.
                dest = src + j * (block * cols_);

         for ( int i=src,k=dest;i<(src+block*cols_);i++,k++ ) {
            cell_[i].copy(cell_[k]);
         }
      }

  }

//********************** AttrRef Functions ***********************************

  public void setUnderline( boolean u ) {
  //special attribute added to 'next' cellref command
      curAttr_.setUnderline(u);
  }

  public void setWordWrap( boolean u ) {
  //special attribute added to 'next' cellref command
      curAttr_.setWordWrap(u);
  }

  public void setBackground( Color c ) {
  //special attribute added to 'next' cellref/drawtext command
      curAttr_.setBackground(c);
  }

  public void setForeground( Color c ) {
  //special attribute added to 'next' cellref/drawtext command
      curAttr_.setForeground(c);
  }

  public void setOutlineColor( Color c ) {
  //special attribute added to 'next' cellref/drawtext command
     curAttr_.setOutlineColor( c );
  }

  public static Font getFont(String FontName, int FontStyle, int FontSize) {
  //get a printer font (two points smaller on OS 3)
      if(G.isOS(3)) FontSize -= 2;
      return GPrint.getFont(FontName,FontStyle,FontSize);
  }

  public void setFont(Font font) {
  //special attribute added to 'next' cellref/drawtext command
      curAttr_.setFont(font);
  }

  public void setOutline(long o ) {
    curAttr_.setOutline(o);
  }

  public void setAlign(int cx,int cy ) {
    curAttr_.setAlign(cx,cy);
  }

  public void setBarcode(boolean b )  {
     setBarcode(b,true);
  }

  public void setBarcode(boolean barcode,boolean bartext)  {
     curAttr_.setBarcode(barcode,bartext);
  }

//************************** Other Interface functions ************************

  public void setColWidth(double[] arr) {
  //set widths for all columns and update cumulative widths
  //cumulative widths are used for actual position calculations. col widths are used for override widths in general case
      colWidth_.setValues(arr);
      cumColWidth_.accumValues(colWidth_.getValues() );

    // also set the cell width for each cell (for repeat processing)

      for ( int x=0;x< rows_;x++ )
         for ( int y=0;y< cols_;y++ )
              getCell(x+1,y+1).setColWidth ( colWidth_.valueAt(y) );

  }

  public void setRowDepth(double[] arr) {
  //depth setting operation is same as col width
      rowDepth_.setValues(arr);
      cumRowDepth_.accumValues(rowDepth_.getValues() );

    // also set the cell depth for each cell (for repeat processing)
      for ( int x=0;x< rows_;x++ )
         for ( int y=0;y< cols_;y++ )
              getCell(x+1,y+1).setRowDepth ( rowDepth_.valueAt(x) );

  }

  /**
   * The index is not range-checked. A column past cols_ lands in the next row, and a row out of
   * range throws.
   */
  private GCell getCell(int r,int c) {
  //get the cell at row r and col c (both one based)
      return cell_[(r-1)*cols_+(c-1)];//this returns addr of structure for offset row and col
  }

  public void cellWD(int rMin,int rMax,int cMin,int cMax,double w,double d ) {
  //this function used to set width/depth of a range of cells rather than dynamically in the cellref loop

  // this sets the col/row width of table to dedicated size (default cumulative widths are set in col/row arrays)
      if (w == CUM_TABLE_WIDTH) { //allow user to specify a width of infinity to mean table width for cellrefs (must make the adjustment to get actual table width)
         // -1 marks the cell to take the full table width. draw detects it with (int)cellCX_ == -1
         // and swaps in the total width then, so later setColWidth calls are honoured.
         w = -1;
         fDynamicWD_ = true; //flag the fact that we have to dynamically adjust the  width/depth
      }
      else w = Math.max(0,w);

      if (d == CUM_TABLE_DEPTH) {
         d = -1;
         fDynamicWD_ = true; //flag the fact that we have to dynamically adjust the  width/depth
      }
      else d = Math.max(0,d);

      // This enables the span pass in draw that hides cells covered by an oversized neighbour.
      fChangedCellWD_ = true; //can optimize by only setting if w/d changed from default
      // Clearing the flag forces draw to run the layout passes again with the new sizes.
      fDisplayed_ = false; //reset displayed flag after table specified
      for ( int i=rMin;i<=rMax;i++)
        for ( int j=cMin;j<=cMax;j++) {
            GCell cell = getCell(i,j);
            cell.setColWidth(w);
            cell.setRowDepth(d);
        }
  }

  public void cellWD(int row,int col,double w,double d ) {
      cellWD(row,row,col,col,w,d );
  }

  public void cellRef ( int rMin,int rMax,int cMin,int cMax ) {
  //update a cell in the table

      for ( int i=rMin;i<=rMax;i++)
        for ( int j=cMin;j<=cMax;j++) {            //NOTE row and col from user at one based so have to adjust for zero based array
            GCell cell = getCell(i,j);
            cell.setAttr(curAttr_);
        }

     //create new attribute block for next cell (this is to avoid setting the data directly on the structure for multiple references of the same cell
     GAttr saveAttr = curAttr_;
     curAttr_ = new GAttr();
     saveAttr.copy( curAttr_ );        //copy new attributes while preserving current attributes
  }


  public void cellRef ( int row,int col ) {
     cellRef(row,row,col,col);
  }

  public void cellData ( int rMin,int rMax,int cMin,int cMax,String[] data ) {
  // fill the cells row by row from the data array
      int k =0;
      // data is used row by row across the range. It needs at least (rMax-rMin+1)*(cMax-cMin+1)
      // entries or an ArrayIndexOutOfBoundsException is thrown.
      for ( int i=rMin;i<=rMax;i++)
        for ( int j=cMin;j<=cMax;j++) {            //NOTE row and col from user at one based so have to adjust for zero based array
            GCell cell = getCell(i,j);
            cell.setText(data[k++]);
        }
  }

  public void cellData ( int row,int col,String data ) {
      GCell cell = getCell(row,col);
      cell.setText(data);
  }

  public void cellClear ( int rMin,int rMax,int cMin,int cMax ) {
  //clear rows/cols that can be reused
      for ( int i=rMin;i<=rMax;i++)
        for ( int j=cMin;j<=cMax;j++) {            //NOTE row and col from user at one based so have to adjust for zero based array
            GCell cell = getCell(i,j);
            // A null text means nothing is drawn for the cell, but its box and background are
            // still drawn.
            if (cell.text_ != null) cell.setText(null);
        }
  }


  public int depth() {
  //get the approximate depth of the table
      return (int)cumRowDepth_.valueAt(rows_);

  }

  public void setShadow(long s) {
  //must be public since user optionally sets this among other decorations for box/table
     shadow_ = s;
  }

  public void setZoom(double z) {
  //must be public since user optionally sets this among other decorations for box/table
     zoom_ = z;
  }

//******************************** Display Functions **********************************

  public void draw() {
//************************ Initialize ********************************

        int x = 0,y = 0;
        Font curFont = null;
        String curFontName = null; int curFontStyle = -1; int curFontSize = -1; //to test current font
        GBarcode bar = null;

        // The printer is bound on the first draw and kept for later draws.
        if (PP == null)  PP = GPrint.PP;
 //set amount to shift down per row size (default 1 screen line/print line) ie this is the text output line to line space
        double lineSpace = PP.getLineSpace();
        double charWidth = PP.getCharWidth(); //can be used to adjust the print position
        double indent =  PP.getIndent();

        // The width and span passes run only after construction or a cellWD call. Redrawing the
        // same table skips them, because their effects are already stored in the cells.
        if (!fDisplayed_) { //only perform the following for not already displayed table (eg new page adjustments etc)

 //************************ Adjust Col/Row Widths (if requested) ******************

          if (fDynamicWD_ ) { //set if any cellWD are specified with TABLE_WIDTH (don't have to recompute if not used in the program)
	        for ( int i=0;i< rows_ * cols_;i++ )  {
                    GCell cell = cell_[i];
                    if ((int)cell.cellCX_ == -1)   //marked by cellWD
                                      cell.setColWidth(cumColWidth_.valueAt(cols_));
                    if ((int)cell.cellCY_ == -1)
                                      cell.setRowDepth(cumRowDepth_.valueAt(rows_));                    
                }

          }

 //************************ Process Invisible Cells ********************************

          if (fChangedCellWD_ ) {
              for ( int i=0;i< rows_;i++ )
                 for ( int j=0;j< cols_;j++ )
                 {
                 // A cell deeper or wider than its own row or column hides the following cells
                 // until the cumulative size covers it. For example, with column widths 10,10,10
                 // and cellCX_ 25, column 2 is hidden at cumulative width 10 and column 3 at 20,
                 // and the loop stops at 30. The rectangle below and to the right of the span is
                 // hidden as well.
                 int maxInvisibleRow =0,maxInvisibleCol = 0;  //*watch out special asumption
                         GCell cell = getCell(i+1,j+1);       //can only optimize if any span exists
                         double dCum = rowDepth_.valueAt(i);
                         double dCY  = cell.cellCY_;
                         //find extra rows up to max
                         int k;
                         for ( k=i+1;k< rows_;k++ ) {
                               // A cell that fits its row needs no hiding. The break also stops
                               // the loop once the accumulated depth covers the cell.
                               if ( dCY <= dCum) break;
                               getCell(k+1,j+1).setVisible(false);
                               dCum +=rowDepth_.valueAt(k);
                               maxInvisibleRow = k;
                         }

                         dCum = colWidth_.valueAt(j);
                         double dCX  = cell.cellCX_;
                         //find extra cols up to max
                         for ( k=j+1;k< cols_;k++ ) {
                               if ( dCX <= dCum) break;
                               getCell(i+1,k+1).setVisible(false);
                               dCum +=colWidth_.valueAt(k);
                               maxInvisibleCol = k;
                         }

                         for ( k=i+1;k<= maxInvisibleRow; k++)
                            for ( int l=j+1;l<= maxInvisibleCol; l++)
                                getCell(k+1,l+1).setVisible(false);

                    }
            }
        }

 //************************ Check New Page ********************************

        double tableZoom = zoom_; //allow temporary percent reduction in size if very large table (eg greater than 1/page

        try {
                // Page breaking is checked before the zoom, so a table that fits on a fresh page
                // is not shrunk.
                PP.checkNewPage(depth()); //check new page at start of table display
        } catch (Exception e) {
                System.out.println("Error: " + e.getMessage());
        }
    //only want to zoom down the first condition. As soon as we have  a new page we wnat to set tzoom back to the nominal
	    tableZoom = PP.checkPageZoom ( this,depth(),tableZoom);  //check for table size > 1 page also return save zoom here
 //************************ Process cells **********************************

        for ( int i=0;i< rows_;i++ )
           for ( int j=0;j< cols_;j++ )
           {
                GCell cell = getCell(i+1,j+1);

                if ( cell.fVisible_) {

                   // Fonts are compared by reference, and the printer font is changed only when
                   // the next visible cell uses a different Font object.
                   if (cell.attr.font_ != curFont ) {
                      curFont = cell.attr.font_;
                      PP.setFont(curFont, tableZoom);
                   }

                   //calculate the position on the page (add indent offset)
                   x = (int)((cumColWidth_.valueAt(j) + indent) * charWidth);
                   y = (int)(cumRowDepth_.valueAt(i) * lineSpace);
                   int cx  = (int)(cell.cellCX_ * charWidth);
                   int cy  = (int)(cell.cellCY_ * lineSpace);

                   //now draw in box
                   //deal wit (draw color) horizontal and vertical lines

                   if ( cell.attr.outline_ > 0 || cell.attr.background_ != null) {
                            try {
                                  PP.drawBox(x,y,cx,cy,cell.attr.outline_, cell.attr.outlineColor_, cell.attr.background_, tableZoom );
                            } catch (Exception e) {
                                  System.out.println("Error: " + e.getMessage());
                            }
                   }
                   //deal with text lines
		   // deal with escape sequence notation (override base attributes in cell/GAttr structure)
		   // we set the text here and alter the attribute data structure (not the attributes with the table)
                   //******************************* Process Barcode/Text *********************************

                   if (cell.attr .barcode_)  { //draw a barcode with the quarter height down from available depth (hard coded location; change later
                        // A barcode is placed relative to the printer's current line, not only the
                        // row offset.
                        y+=(int)(PP.getCurrentLine() * lineSpace);
                        PP.drawBarcode(x,y,3.5,.5,cell.text_,tableZoom,cell.attr.bartext_);
                   }
                   else {
                        String cellText = cell.text_;
                        // A leading backslash marks an escape prefix. That corner text is drawn
                        // first, and the cell text is replaced by whatever remains.
                        if (cell.text_ != null && cell.text_.startsWith("\\")) {
                                CheckEscapeCode(cell,x,y,cx,cy,tableZoom);
                                // The escape routine switches to a smaller font, so the cell font
                                // is restored before the main text.
                                PP.setFont(curFont, tableZoom); //return to original font
                        }

                       if (cell.text_ != null) {

                           try {
                             PP.drawText(cell.attr.alignCX_,cell.attr.alignCY_, cell.text_,x,y,
                                                            cx, cy,
                                                            cell.attr.fontUnderline_, cell.attr.background_,
                                                               cell.attr.foreground_, tableZoom, cell.attr.wordWrap_ );
                           } catch (Exception e) {
                        System.out.println("Error: " + e.getMessage()
                        + "-  Text=" + cell.text_ + "  - Zoom=" + tableZoom );
                           }
                       }
                       cell.text_ = cellText; //keep the full text for later draws
                   } //end not barcode - text


              }

            } //end for col

//**********************************************************************************
//************************* Additional stuff on table  (shadow)**********************************
//**********************************************************************************

// for now only show shadow for complete (last) table (eg table portrait and horizontal
//***************************************************************

//******************************  process the Shadow **********************************
//Normally the shadow would be processed after the drawing of the table (but if table crosses a page this throws off shadow)

//Right
        if ( (shadow_ & SHADOW_RIGHT) == SHADOW_RIGHT ) {
              // The right shadow starts at the table's right edge and runs the full table depth,
              // SHADOW_WIDTH points wide.
              x = (int)((cumColWidth_.valueAt(cols_) + indent) * charWidth);
              y = (int)(cumRowDepth_.valueAt(0) * lineSpace  );
              if ( (shadow_ & SHADOW_TOP) == SHADOW_TOP)
                        y -= SHADOW_WIDTH;
              else y = SHADOW_WIDTH;
              int cx = SHADOW_WIDTH;
              int cy = (int)(cumRowDepth_.valueAt(rows_) * lineSpace  );

              try {
                    PP.drawBox(x,y,cx,cy, GTable.OUTLINE_FULL,Color.black,Color.black, tableZoom );
              } catch (Exception e) {
                    System.out.println("Error: " + e.getMessage());
              }
        }

//Bottom
        if ( (shadow_ & SHADOW_BOTTOM) == SHADOW_BOTTOM) {
            x = (int)((cumColWidth_.valueAt(0) + indent) * charWidth);
            y = (int)(cumRowDepth_.valueAt(rows_) * lineSpace  );
            // When a right shadow is also present, the bottom shadow is shifted right by
            // SHADOW_WIDTH so the corner is filled.
            if ( (shadow_ & SHADOW_RIGHT) == SHADOW_RIGHT ) //check for other shadow
                  x+=SHADOW_WIDTH;  //black out shadow corner
            else x += SHADOW_WIDTH;

            int cx = (int)(cumColWidth_.valueAt(cols_) * charWidth);
            int cy = SHADOW_WIDTH;

              try {
                    PP.drawBox(x,y,cx,cy,GTable.OUTLINE_FULL,Color.black,Color.black, tableZoom );
              } catch (Exception e) {
                    System.out.println("Error: " + e.getMessage());
              }
        }

//Left
        if ( (shadow_ & SHADOW_LEFT) == SHADOW_LEFT) {
              x = -SHADOW_WIDTH;
              y = (int)(cumRowDepth_.valueAt(0) * lineSpace  );
              if ( (shadow_ & SHADOW_TOP) == SHADOW_TOP)
                        y -= SHADOW_WIDTH;
            else y = SHADOW_WIDTH;
              int cx = SHADOW_WIDTH;
              int cy = (int)(cumRowDepth_.valueAt(rows_) * lineSpace  );

              try {
                    PP.drawBox(x,y,cx,cy,GTable.OUTLINE_FULL,Color.black,Color.black, tableZoom );
              } catch (Exception e) {
                    System.out.println("Error: " + e.getMessage());
              }
        }
//Top
        if ( (shadow_ & SHADOW_TOP) == SHADOW_TOP) {
              y = -SHADOW_WIDTH;
              x = (int)((cumColWidth_.valueAt(0) + indent) * charWidth);
              if ( (shadow_ & SHADOW_RIGHT) == SHADOW_RIGHT ) //check for other shadow
                  x+=SHADOW_WIDTH;  //black out shadow corner
            else x += SHADOW_WIDTH;

            int cx = (int)(cumColWidth_.valueAt(cols_) * charWidth);
            int cy = SHADOW_WIDTH;

              try {
                    PP.drawBox(x,y,cx,cy,GTable.OUTLINE_FULL,Color.black,Color.black, tableZoom );
              } catch (Exception e) {
                    System.out.println("Error: " + e.getMessage());
              }
        }

//**************************************************************************************
//*************************Return at Correct Bottom Positon (offset by table depth******
//*************************************************************************************

        PP.advanceLines( cumRowDepth_.valueAt(rows_));

        // Later draws skip the layout passes until cellWD resets this flag.
        fDisplayed_ = true; //reset displayed flag so we can redisplay this table image
  }

  private void CheckEscapeCode ( GCell cell,int x,int y,int cx,int cy,double zoom ) {
  // put prefix into newText (just for this cell after user sees characters)
  // special attributes before actual escape codes
  // Newer version of PS can do this; for now we strip off one char
  // Can't effect something like relative position but could be usefull
	boolean fFound = false;      
        // If no known code follows the slash, code stays 1, which is ESCAPE_DATA_TOP_LEFT. The
        // text after the slash is then drawn in the top-left corner.
        int code = 1;
        String newString = null;
        // Text shorter than 4 characters cannot carry a 3-letter code. The empty string then
        // matches none of the codes.
        String s = cell.text_.length() >= 4 ? cell.text_.substring(1,4) : ""; //too short to hold a 3 char code
            for ( int i=0;i<ESCAPE_CODES.length;i++ )
                  if (s.equals(ESCAPE_CODES[i])) {
                      fFound = true;
                      code = i;
                      // For example, with "\DTLabc\rest", s becomes "abc\rest".
                      s = cell.text_.substring(4);
                  }

            if (!fFound) s = cell.text_.substring(1); //just get rid of slash
            //get the offset
            int index = s.indexOf('\\');
            // The text is split at the next backslash. "abc\rest" draws "abc" in the corner and
            // leaves "rest" as the cell text. A backslash at position 0 does not split the text.
            if (index > 0) {
                             newString = s.substring(index+1);
                             s = s.substring(0,index);
             }


             switch (code) {

                 case ESCAPE_DATA_TOP_RIGHT:
                 case ESCAPE_DATA_TOP_LEFT:
                 case ESCAPE_DATA_BOTTOM_LEFT:
                 case ESCAPE_DATA_BOTTOM_RIGHT:

                         // Corner text uses the cell font at 1/1.2 of its size. For example, 12
                         // points becomes 10.
                         PP.setFont(cell.attr.fontName_, cell.attr.fontStyle_, (int)(cell.attr.fontSize_/1.2),zoom );

                         try {

                                 // The code picks left or right from its L or R letter and top or
                                 // bottom from its T or B letter.
                                 PP.drawText(code == ESCAPE_DATA_TOP_LEFT || code == ESCAPE_DATA_BOTTOM_LEFT ? ALIGN_LEFT : ALIGN_RIGHT,
    	                                             code == ESCAPE_DATA_TOP_LEFT || code == ESCAPE_DATA_TOP_RIGHT   ? ALIGN_TOP : ALIGN_BOTTOM, 
    	                                             s,x,y,
    	                                                            cx, cy,
    	                                                            cell.attr.fontUnderline_, cell.attr.background_,
                                                                       cell.attr.foreground_, zoom, cell.attr.wordWrap_ );
                         } catch (Exception e) {
                                       System.out.println("Error: " + e.getMessage());
                         }
                         break;

             }   // for now don't deal with attribute escape codes

             // With no second backslash, newString stays null. The cell text is then cleared, and
             // only the corner text appears.
             cell.setText ( newString ); //keep only the text after the next slash (null if none)
  }


//**************************** Private Class Members ************************

public class GCell {//hold the text in the cell and attributes
  private String text_;     //reference to data within this cell
  private boolean fVisible_;//set to be invisible and then visible if overwritten during processing
  private double cellCX_;   //width of text (user can specify automatically using column reference or explicity here
  private double cellCY_;   //depth of text (user can specify automatically using row reference or explicity here
  private GAttr attr;       //reference to attribute of this cell (main check for changed attributes

  public  GCell () {
      // All untouched cells share one GAttr, so attributes must be replaced with setAttr, never
      // changed in place.
      attr = defAttr_;     //start with the shared default attributes
      fVisible_ = true;
  }

  private void setAttr ( GAttr newAttr ) {
      attr = newAttr;
  }

  /**
   * Copies this cell into dest, not the other way round. The attribute record is shared, not
   * duplicated.
   */
  private void copy(GCell dest ) {
      if (text_ != null) dest.text_ = new String(text_);
      else               dest.text_ = null;
      dest.fVisible_ = fVisible_;
      dest.cellCX_   = cellCX_;
      dest.cellCY_   = cellCY_;
      dest.attr = attr;
  }

  private void setVisible ( boolean v ) {
      fVisible_ = v;
  }

  private void setText( String s) {
     // Keeps its own String, so the caller's text is not held by the cell.
     if(s!= null)
        text_ = new String(s);     //copy so user can reuse string after reale
     else text_ = null;
  }

  private void setColWidth( double w) {
         cellCX_ = w;
  }

  private void setRowDepth( double d) {
         cellCY_ = d;
  }

 }//end cell
}//end table
