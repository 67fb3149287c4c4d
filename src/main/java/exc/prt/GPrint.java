/*
 * Draws a form's text, boxes and barcodes either onto a printer job's Graphics (fPrint_ true) or
 * into a GPrintX recording that end() hands to GPrintPreview. Layout is kept as a line cursor
 * (currentLine_, realCurrentLine_) counted in lines of the default font and turned into pixels
 * through lineSpace_ and tableZoom_. Before each row, checkNewPage applies the pending skip and
 * compares the cursor with getPageDim. When the row would not fit, newPage draws the footing,
 * starts a fresh page and redraws the heading. After construction, margins, page depth, heading
 * and footing are set and drawing proceeds, and end() closes the job or opens the preview; play
 * and playRev reset the cursor and rerun form_.print() for printing or for the next preview zoom.
 */
package exc.prt;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import exc.com.GUtil;
import exc.com.GVector;
import exc.gx.G;
import exc.gx.GPanel;

import java.awt.Canvas;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.SwingUtilities;

import netscape.security.PrivilegeManager;

public class GPrint  extends java.awt.Frame
{
	/**
	 * Half the pixel width of "Av" in the default font, measured when a Graphics is obtained in
	 * setPrintGraphics.
	 */
	private double charWidth_;
	/**
	 * Pixel height of one logical line (height plus leading of theFont_); drawText and drawBox
	 * multiply the line cursor by this to get a y offset.
	 */
	private double lineSpace_;

	private double		currentLine_;     // logical current line, rep. new pages
	private double		realCurrentLine_; // real current line, continuous
	private boolean		firstPage_;
	/**
	 * True only while drawFooting runs, so checkNewPage returns at once and footing rows cannot
	 * start another page break.
	 */
	private boolean		botOfPage_;
	private GTable		heading_;
	private GTable		footing_;
	/**
	 * Page length in lines, 60 after init; getPageDim subtracts the bottom margin and footing
	 * depth from it.
	 */
	private int			pageDepth_;

	private int			pageTopMargin_;
	private int			pageBotMargin_;
	/**
	 * pageNumber_ is the number substituted for \PAGE\ in text; viewPageNumber_ counts preview
	 * pages handed to pGX.newPage.
	 */
	private int			viewPageNumber_, pageNumber_;
	private int			orientation_;
	private boolean		fPrint_;

	/**
	 * Static cache of PFont objects shared by all instances and searched linearly by name, style
	 * and size.
	 */
	private static GVector fonts_=null;
	private int			curPage_;
	private int			res_;
	private FormPrint	form_;
	private GBarcode	bar = null;
	/**
	 * Pixel height of one text line in the current font, scaled by zoom; drawText stacks wrapped
	 * lines by this amount.
	 */
	private int			fontHeight_;
	private java.awt.FontMetrics fontMetric_;
	private double		indent_;
	private double		skip_;
	/**
	 * The zoom last passed into checkPageZoom (or previewZoom); it scales the line-based y offset
	 * of every drawn item.
	 */
	private double		tableZoom_;
	private boolean newHeading_=false;

	java.awt.FontMetrics	pFM = null;
	java.awt.Graphics		pG = null;
	 java.awt.PrintJob		pJob = null;
	java.awt.Image	pImage = null;
	java.awt.Frame	frame;

	/**
	 * Preview scale; playRev cycles it .80, 1.00, 1.25 and back, and exact equality holds because
	 * only these literals are ever assigned.
	 */
	double previewZoom = .8;
	String	jVersion_=null;
	GPanel parent_ = null;

	/**
	 * Set in landscape preview once pageCount_ reaches 10; checkNewPage then forces a page change
	 * without a footing.
	 */
	boolean fn_=false;
	/**
	 * Counts \PAGE\ substitutions made by drawText.
	 */
	int pageCount_=0;
	Font theFont_ = new Font("Helvetica", Font.PLAIN, 14);
	public static GPrint PP = null;
	private boolean sun_=false;
	/**
	 * java.version values for which printed text and boxes are shifted; the test is a substring
	 * match, so "1.1.8" matches.
	 */
	private static final String TESTVER="1.1.7A/1.1.8";
	/**
	 * When true, fillRect paints scaled images instead of filling and drawBox draws each edge as a
	 * separate line.
	 */
	boolean workAround_=false;
	/**
	 * Indexed by the BLACK and GRAY constants; loaded in the constructor for the fillRect image
	 * path.
	 */
	java.awt.Image[] images_ = new java.awt.Image[2];
	final static int BLACK=0, GRAY=1;
	String	vendor_=null;
	String	os_=null;
	private GPrintX pGX  = null;
	private GPrintPreview gp_ = null;

	public GPrint(boolean fPrint, GPanel parent, FormPrint form, int orientation)
	{
		pGX = new GPrintX();
		parent_ = parent;
		try {
			// If the permission request throws, the constructor returns here with most fields
			// still unset.
			try {
				if (GUtil.ie) {
					PolicyEngine.assertPermission(PermissionID.PRINTING);
				} else if (GUtil.ns) {
					PrivilegeManager.enablePrivilege("UniversalPrintJobAccess");
				}
			} catch (Throwable e) {
				return;
			}

			fPrint_ = fPrint;
			vendor_ = System.getProperty("java.vendor").toUpperCase();
			System.out.println("Vendor="+vendor_);
			os_ = System.getProperty("os.name").toUpperCase();
			System.out.println("OS="+os_);
			workAround_ = fPrint_ && GUtil.isApplet() && vendor_.startsWith("MICROSOFT") && os_.indexOf("NT")!=-1;

			images_[0] = G.getImage("black.gif");
			images_[1] = G.getImage("gray.gif");
			form_ = form;
			orientation_= orientation;
			jVersion_ = System.getProperty("java.version");
			frame = G.getFrame(parent_.getPanel());
			// init reads orientation_, so it is set first; sun_ is assigned only at the end, so
			// the indent chosen by init uses its default of false.
			this.init();

			setBackground(java.awt.Color.white);
			setForeground(java.awt.Color.black);

			if (fPrint_) {
				// AWT returns null from getPrintJob when the print dialog is cancelled; pG then
				// stays null.
				pJob = getToolkit().getPrintJob(G.getFrame(parent_.getPanel()),"", null);
				if (pJob != null)
				{
					pG = this.setPrintGraphics();
					res_ = pJob.getPageResolution();
				}
			} else {
				frame.getBackground();
				frame.setBackground(java.awt.Color.white);
				// A tiny offscreen image exists only to supply a Graphics for font metrics;
				// preview drawing itself goes to pGX.
				pImage = frame.createImage(5, 5);
				pG = this.setPrintGraphics();
			}
			this.setIconImage(G.getImage("minical7.gif"));
		} catch (Throwable e) {
			System.out.println(e.getMessage());
		}

		sun_ = !GUtil.isJavaWebStart() && G.isOS(3);
	}

	public void init()
	{
		PP = this;
		currentLine_		= 0.0;
		realCurrentLine_	= 0.0;
		firstPage_			= true;
		botOfPage_			= false;
		heading_			= null;
		footing_			= null;
		pageDepth_			= 60;
		pageTopMargin_		= 0;
		pageBotMargin_		= 0;
		pageNumber_			= 1; 
		viewPageNumber_		= 1;
		curPage_			= 0;
		indent_				= sun_ ? 4 : 1;
		skip_				= 1;
		newHeading_			= true;
		pageCount_			= 0;
		gp_					= null;
		if (orientation_ == 0) {
			// Portrait preview opens at full scale on screens at least 1024 pixels high, otherwise
			// at .80.
			previewZoom = Toolkit.getDefaultToolkit().getScreenSize().height>=1024 ? 1.0 : .80;
		} else {
			previewZoom = .80;
		}
	}

	public void play()
	{
		currentLine_		= 0.0;
		realCurrentLine_	= 0.0;
		firstPage_			= true;
		botOfPage_			= false;
		pageNumber_			= 1; 
		
		fPrint_				= true;
		workAround_ = fPrint_ && GUtil.isApplet() && vendor_.startsWith("MICROSOFT") && os_.indexOf("NT")!=-1;
		try {
			if (GUtil.ie) {
				PolicyEngine.assertPermission(PermissionID.PRINTING);
			} else if (GUtil.ns) {
				PrivilegeManager.enablePrivilege("UniversalPrintJobAccess");
			}
		} catch (Throwable e) {
			return;
		}
		pJob = getToolkit().getPrintJob(G.getFrame(parent_.getPanel()),"", null);
		if (pJob != null) {
			// setPrintGraphics returns the existing pG when it is non-null, so it is cleared first
			// to obtain the new job's Graphics.
			pG=null;
			pG = this.setPrintGraphics();
			res_ = pJob.getPageResolution();
			form_.print();
		}
	}

	public void playRev()
	{
		currentLine_		= 0.0;
		realCurrentLine_	= 0.0;
		
		// Steps the preview zoom to the next value so the rerun of form_.print() renders at a new
		// scale.
		if (previewZoom == .80) previewZoom = 1.00;
		else if (previewZoom == 1.00) previewZoom = 1.25;
		else if (previewZoom == 1.25) previewZoom = .80;
		
		firstPage_			= true;
		botOfPage_			= false;
		pageNumber_			= 1; 
		viewPageNumber_		= 1;
		
		fPrint_				= false;
		// A fresh recorder discards the pages recorded by the previous preview run.
		pGX  = new GPrintX();

		form_.print();
	}

	public void setHeading(GTable heading)
	{
		heading_     = heading;
		newHeading_  = true;
	}

	public void setFooting(GTable footing)
	{
		footing_ = footing;
	}

	public java.awt.PrintJob getPrintJob()
	{
		return pJob;
	}

	public void indent(double indent)
	{
		indent_ = indent;
		// Where sun_ holds, the indent is never below 4.
		if (sun_ && indent < 4) indent_ = 4;
	}

	public double getIndent()
	{
		return indent_;
	}

	public void skipLines(double skip)
	{
		// -99 jumps the cursor to just below the heading (top margin + heading depth + 2, e.g.
		// 2+4+2 = 8) and needs heading_ set; any other value becomes the skip applied by the next
		// checkNewPage.
		if (skip == -99)
		{
			currentLine_		= pageTopMargin_ + heading_.depth()+2;
			realCurrentLine_	= pageTopMargin_ + heading_.depth()+2;
			skip_				= 1;
		}
		else skip_ = skip;
	}

	public java.awt.Graphics getPrintGraphics()
	{
		return pG;
	}

	public double getLineSpace()
	{
		return lineSpace_;
	}

	public double getCurrentLine()
	{
		return currentLine_;
	}

	public double getCharWidth()
	{
		return charWidth_; 
	}

	public double getPageDim()
	{
		// Last usable line before the footing, e.g. 60 - 2 - 3 = 55; footing_ must be set.
		return pageDepth_ - pageBotMargin_ - footing_.depth();
	}

	public boolean isPrint() {return fPrint_;}
	public double checkPageZoom(GTable table, int td, double zoom)
	{
		double pageDim = (int)getPageDim();
		if (!fPrint_ && orientation_ == 1)
			pageDim = (pageDim*10) - 42;
		double tableDepth = (int)Math.ceil(td);

		// In preview the caller's zoom is replaced by previewZoom.
		if (!fPrint_) zoom = previewZoom;
		tableZoom_ = zoom;

		double y = ((currentLine_+tableDepth+1) * zoom);
		double pdim = pageDim * zoom;

		if (y > pdim)
		{
			do
			{
				zoom -= 0.05;
				y = ((currentLine_+tableDepth+1) * zoom);
			} while (y >= pdim);
		}
		return zoom;
	}

	public void drawText(int alignCX, int alignCY, String text, int x, int y, int cx, int cy, boolean underline, java.awt.Color background, java.awt.Color foreground, double zoom, boolean wordWrap) throws Exception
	{
		int lineStartY,textCX,baseX=0,baseY=0,startX,textX,textY;
		int drawY;
		java.awt.Color oldColor=null;
		int totCY=0,cumCY=0;
		int lineCX,lineCY;
		int k,line,indexOf,length,charLen;
		String temp, temp2;
		GVector lines = new GVector();
		GVector linesCX = new GVector();
		GVector linesCY = new GVector();
		boolean wrapped=false;
		String[] tokens;

		if (fPrint_) y += 4;
		try
		{
			// Pixel offset of the current line; x, y and box size are then scaled by zoom relative
			// to it.
			lineStartY		= (int)(currentLine_ * lineSpace_ * tableZoom_);

			textCX			= (int)(x * zoom);

			startX			= textCX; // start position x

			textY			= (int)(y * zoom);

			cy				= (int)(cy * zoom);
			cx				= (int)(cx * zoom);

			drawY			= (int)(textY + lineStartY);

			baseX			= startX;
			baseY			= drawY;

			// Case-insensitive search; the marker's six characters are replaced by the current
			// page number.
			indexOf			= text.toUpperCase().indexOf("\\PAGE\\");
			if (indexOf > 0) 
			{
				text = new String(text.substring(0,indexOf) + GUtil.format(pageNumber_, 0) + text.substring(indexOf+6));
				++pageCount_;
			}
			if (text.startsWith("|")) text = new String(" " + text);

			// Each '|'-separated segment becomes its own line before wrapping.
			tokens = GUtil.getTokens(text,'|');
			for (k=0,length=tokens.length; k < length; ++k)
			{
				lines.addElement((String)tokens[k]);
			}

			for (k=0,line=0; line < length; ++line)
			{
				temp = (String)lines.elementAt(line);
				k = fontMetric_.stringWidth(temp);

				// A line wider than the box minus 6 pixels is cut at the last space before the
				// first prefix that overflows; with no space it is cut hard at that character (at
				// least one). With wordWrap the remainder, minus the space, is inserted as the
				// next line and length grows so the loop reaches it; without wordWrap the rest is
				// dropped.
				if (k > cx-6)
				{
					// break at the last space before the text gets too wide
					for(k=0, charLen=temp.length(); k < charLen; ++k)
					{
						temp2 = temp.substring(0,k);
						if (fontMetric_.stringWidth(temp2) > cx-6)
						{
							int tooWide = k;
							wrapped=true;
							k = temp2.lastIndexOf(" ");
							if (k == -1) { k = Math.max(tooWide, 1); wrapped = false; }
							break;
						}
					}
					temp2 = temp.substring(0,k);
					lineCX = fontMetric_.stringWidth(temp2);
					lines.setElementAt(temp2, line);
					if (wordWrap && temp.length() > 0 && !temp.equals(temp2)) 
					{
						lines.insertElementAt(temp.substring(k+(wrapped?1:0)), line+1);
						++length;
					}
					k = fontMetric_.stringWidth(temp2);
				}
				else k = fontMetric_.stringWidth(temp);

				linesCX.addElement(new Integer(k));

				// Line i sits i*fontHeight_ below the first; totCY is the whole block height.
				if (line > 0) cumCY += fontHeight_;
				linesCY.addElement(new Integer(cumCY));
			}
			totCY =length * fontHeight_;


			{
				for (int i = 0; i < length; i++)
				{
					lineCX = ((Integer)linesCX.elementAt(i)).intValue();
					lineCY = ((Integer)linesCY.elementAt(i)).intValue();
					// Horizontal alignment: 0 left with 2 pixels padding, 1 right with 2 pixels, 2
					// centred but never left of the box, anything else flush at the box edge.
					switch(alignCX)
					{
						case 0: // left
						{
							textX = baseX + 2;
							break;
						}

						case 1: // right
						{
							textX = baseX + (cx-lineCX-2);
							break;
						}

						case 2: // centered
						{
							textX = baseX + Math.max(0, (cx-lineCX)/2);
							break;
						}

						default:
						{
							textX = baseX;
						}
					}

					// Vertical alignment: 2 centres the block, e.g. cy 60, two 14-pixel lines:
					// (60-28-2)/2 = 15 down; 3 top; 4 bottom but never above the box top; other
					// values put every line at the box top.
					switch(alignCY)
					{
						case 2: // centered
						{
							textY = baseY + Math.max(0, (cy-totCY-2)/2) + lineCY;
							break;
						}

						case 3: // top
						{
							textY = baseY + lineCY;
							break;
						}

						case 4: // bottom
						{
							textY = Math.max(baseY, baseY + cy - totCY + lineCY);
							break;
						}

						default:
						{
							textY = baseY;
						}
					}

					// drawString takes a baseline, so the y is moved down by one line height,
					// capped at the box height.
					if (!fPrint_ || G.isJava2())
						drawY = (textY + Math.min(fontHeight_, cy));
					else drawY = (textY + (fontHeight_+3));

					if (foreground != null)
					{
						oldColor = pG.getColor();
						if (fPrint_)  pG.setColor(foreground);
						else pGX.setColor(foreground);
					}
					else
					{
						if (fPrint_) pG.setColor(java.awt.Color.black);
						else pGX.setColor(java.awt.Color.black);
					}
					// Same offset drawBox applies in its matching branch, so printed text stays
					// aligned with printed boxes.
					if (fPrint_ && (TESTVER.indexOf(jVersion_) != -1 || G.isJava2())) { textX += 18; drawY += 14; }

					if (fPrint_) pG.drawString((String)lines.elementAt(i), textX, drawY);
					else pGX.drawString((String)lines.elementAt(i), textX, drawY);

					if (!fPrint_ && orientation_ == 1)
					{
						// Landscape preview flags a forced page after the tenth page-number
						// substitution.
						fn_ = pageCount_ == 10;
					}

					if (foreground != null)
					{
						if (fPrint_) pG.setColor(oldColor);
						else pGX.setColor(oldColor);
					}

					if (underline)
					{
						int underY;

						// The underline sits 2*zoom pixels below the baseline, except on the
						// non-Java2 print path where it is drawn above it.
						if (fPrint_ && !G.isJava2()) underY = (int)(drawY - (2 * zoom));
						else underY = (int)(drawY + (2 * zoom));

						if (GUtil.isApplet() && (GUtil.ie || sun_) && fPrint_) underY += 2;
						if (fPrint_) pG.drawLine(textX, underY, textX+lineCX, underY);
						else pGX.drawLine(textX, underY, textX+lineCX, underY);
					}
				}
			}
			return;

		}
		catch(Exception e)
		{
			throw e;
		}
	}

	/**
	 * Outline bits select edges: 0x04 top, 0x01 right, 0x08 bottom, 0x02 left. An edge that is not
	 * selected is drawn in the fill colour when one is given; vertical ones are shortened by a
	 * pixel at each end.
	 */
	public void drawBox(int x, int y, int cx, int cy, long outline, java.awt.Color outlineColor, java.awt.Color fill, double zoom)
	throws Exception
	{
		int lineStartY, textCX,baseX=0,baseY=0,startX,textY;
		int drawY,drawX;
		java.awt.Color oldColor=null;
		try
		{
			lineStartY		= (int)(currentLine_ * lineSpace_ * tableZoom_);

			textCX			= (int)(x * zoom);

			startX			= textCX; // start position x

			textY			= (int)(y * zoom);

			cy				= (int)(cy * zoom);
			cx				= (int)(cx * zoom);

			drawY			= (int)(textY + lineStartY);

			drawX			= startX;
			// compensation
			if (fPrint_ && GUtil.isJavaWebStart() && G.isOS(3))
				drawY += 14;
			else 
			{				
				if (fPrint_ && (TESTVER.indexOf(jVersion_) != -1 || G.isJava2()))
				{
					drawX += 18; drawY += 14;
				}
				else if (GUtil.isApplet() && (GUtil.ie || sun_) && fPrint_) 
				{
					drawY += 5;
				}

			}
			baseX			= drawX;
			baseY			= drawY;

			if (outline > 0)
			{
				if (outlineColor != null)
				{
					oldColor = pG.getColor();
					if (fPrint_)  pG.setColor(outlineColor);
					else pGX.setColor(outlineColor);
				}
				else
				{
					if (fPrint_) pG.setColor(java.awt.Color.black);
					else pGX.setColor(java.awt.Color.black);
				}
				// All four edges use one drawRect unless workAround_ requires separate lines.
				if ((outline&0x0F) == 0x0F && !workAround_) {
					if (fPrint_) pG.drawRect(baseX, baseY, cx, cy);
					else pGX.drawRect(baseX, baseY, cx, cy);
				} else {
					java.awt.Color t = pG.getColor();

					if ((outline&0x04) == 0x04) {
						if (fPrint_) pG.drawLine(drawX, baseY, drawX+cx, baseY);
						else pGX.drawLine(drawX, baseY, drawX+cx, baseY);
					} else if (fill != null) {
						if (fPrint_) {
							pG.setColor(fill);
							pG.drawLine(drawX, baseY, drawX+cx, baseY);
							pG.setColor(t);
						} else {
							pGX.setColor(fill);
							pGX.drawLine(drawX, baseY, drawX+cx, baseY);
							pGX.setColor(t);
						}
					}

					if ((outline&0x01) == 0x01) {
						if (fPrint_) pG.drawLine(drawX+cx, baseY, drawX+cx, baseY+cy);
						else pGX.drawLine(drawX+cx, baseY, drawX+cx, baseY+cy);
					} else if (fill != null) {
						if (fPrint_) {
							pG.setColor(fill);
							pG.drawLine(drawX+cx, baseY+1, drawX+cx, baseY+cy-1);
							pG.setColor(t);
						} else {
							pGX.setColor(fill);
							pGX.drawLine(drawX+cx, baseY+1, drawX+cx, baseY+cy-1);
							pGX.setColor(t);
						}
					}

					if ((outline&0x08) == 0x08) {
						if (fPrint_) pG.drawLine(drawX, baseY+cy, drawX+cx, baseY+cy);
						else pGX.drawLine(drawX, baseY+cy, drawX+cx, baseY+cy);
					} else if (fill != null) {
						if (fPrint_) {
							pG.setColor(fill);
							pG.drawLine(drawX, baseY+cy, drawX+cx, baseY+cy);
							pG.setColor(t);
						} else {
							pGX.setColor(fill);
							pGX.drawLine(drawX, baseY+cy, drawX+cx, baseY+cy);
							pGX.setColor(t);
						}
					}

					if ((outline&0x02) == 0x02) {
						if (fPrint_) pG.drawLine(drawX, baseY, drawX, baseY+cy);
						else pGX.drawLine(drawX, baseY, drawX, baseY+cy);
					} else if (fill != null) {
						if (fPrint_) {
							pG.setColor(fill);
							pG.drawLine(drawX, baseY+1, drawX, baseY+cy-1);
							pG.setColor(t);
						} else {
							pGX.setColor(fill);
							pGX.drawLine(drawX, baseY+1, drawX, baseY+cy-1);
							pGX.setColor(t);
						}
					}
				}
				if (outlineColor != null)
				{
					if (fPrint_)  pG.setColor(oldColor);
					else pGX.setColor(oldColor);
				}
			}

			// Fill is drawn only in preview, inset by one pixel inside an outline or widened when
			// there is none.
			if (fill != null)
			{
				java.awt.Color t = pG.getColor();
				if (!fPrint_)
				{							
					pGX.setColor(fill);
					if (outline > 0) pGX.fillRect(baseX+1, baseY+1, cx-1, cy-1);
					else pGX.fillRect(baseX-1, baseY+1, cx+2, cy-1);
					pGX.setColor(t);
				}
			}


			return;
		}
		catch(Exception e)
		{
			throw e;
		}
	}

	public void end()
	{
		try {
			// Landscape preview without a pending new heading advances the page number before the
			// final footing.
			if (!fPrint_ && !newHeading_ && orientation_ != 0) {
				++pageNumber_;
			}
			// Errors from the final footing are ignored so the job or preview is still closed.
			this.drawFooting();
		} catch (Exception e) {}

		if (fPrint_) {
			// Disposing the page Graphics sends that page; pG is cleared so setPrintGraphics
			// fetches a new Graphics before the job ends.
			pG.dispose();
			pG = null;
			pG = this.setPrintGraphics();
			pJob.end();
		} else {
			// Closes the last recorded page, then shows the preview; off the event thread under
			// Java2 it runs through invokeAndWait, otherwise pop is called directly.
			pGX.newPage(viewPageNumber_);
				if (gp_ == null) gp_ = new GPrintPreview();
				gp_.set(parent_, frame, this, viewPageNumber_, null, orientation_, pGX, previewZoom);
				try {
					if (G.isJava2() && !SwingUtilities.isEventDispatchThread())
					SwingUtilities.invokeAndWait(gp_);
					else gp_.pop();
				} catch(Exception e) {
					System.out.println("invokeAndWait error on PrintPreview");
				}
		}
	}

	/**
	 * Scales the size by zoom and rounds up (10 at .85 gives 9), reusing a cached PFont when one
	 * matches. The font is also set on pG because fontMetric_ and fontHeight_ are read from it.
	 */
	public void setFont(String name, int style, int size, double zoom)
	{
		PFont		PF = null;
		boolean		found = false;

		if (fonts_ == null) fonts_ = new GVector();
		int			size_ = fonts_.size();

		size = (int)Math.ceil(size*zoom);
		for (int i=0; i < size_; ++i)
		{
			PF = (PFont)fonts_.elementAt(i);
			found = PF.equals(name, style, size);
			if (found==true) break;
		}

		if (found != true)
		{
			PF = new PFont(name, style, size);
			fonts_.addElement(PF);
		}

		if (!fPrint_)  pGX.setFont(PF.getFont());
		pG.setFont(PF.getFont());
		fontMetric_ = pG.getFontMetrics();
		fontHeight_ = fontMetric_.getHeight() + fontMetric_.getLeading();
		fontHeight_ = (int)(fontHeight_ * zoom);
	}

	public void setFont(java.awt.Font font, double zoom)
	{
		PFont		PF = null;
		String		name;
		int			style, size=0;
		boolean		found = false;

		if (fonts_ == null) fonts_ = new GVector();
		int			size_ = fonts_.size();

		// With zoom 1 the given font is used directly and the cache is skipped.
		if (zoom != 1)
		{
			size = (int)Math.ceil(font.getSize()*zoom);
			style = font.getStyle();
			name = font.getName();

			for (int i=0; i < size_; ++i)
			{
				PF = (PFont)fonts_.elementAt(i);
				found = PF.equals(name, style, size);
				if (found==true) break;
			}

			if (found != true)
			{
				PF = new PFont(name, style, size);
				fonts_.addElement(PF);
			}
			font = PF.font_;
		}
		if (!fPrint_)  pGX.setFont(font);
		pG.setFont(font);
		fontMetric_ = pG.getFontMetrics();
		fontHeight_ = (int)(fontMetric_.getHeight() + fontMetric_.getLeading());
		fontHeight_ = (int)(fontHeight_ * zoom);
	}

	/**
	 * Unscaled lookup in the shared cache, adding the font when it is missing.
	 */
	public static java.awt.Font getFont(String name, int style, int size)
	{
		PFont		PF = null;
		boolean		found = false;

		if (fonts_ == null) fonts_ = new GVector();
		int			size_ = fonts_.size();

		for (int i=0; i < size_; ++i)
		{
			PF = (PFont)fonts_.elementAt(i);
			found = PF.equals(name, style, size);
			if (found==true) break;
		}

		if (found != true)
		{
			PF = new PFont(name, style, size);
			fonts_.addElement(PF);
		}

	 return PF.font_;
	}

	public void checkNewPage(double td) throws Exception
	{
		double pageDim;
		try
		{
			if (botOfPage_)
				return;
			if (firstPage_ == true)
			{
				firstPage_ = false;
				this.drawHeading();
			}

			// apply the pending line skip
			currentLine_ += skip_;
			currentLine_ = Math.max(0,currentLine_);
			realCurrentLine_ += skip_;
			realCurrentLine_ = Math.max(0,realCurrentLine_);
			skip_ = 1;

			pageDim = getPageDim();
			// Landscape preview measures with the continuous cursor and uses the other page-break
			// path.
			if (!fPrint_ && orientation_ == 1)
			{
				if (realCurrentLine_+Math.ceil(td) >= pageDim)
					this.newPage();
				if (fn_) 
				{
					fn_ = false;
					pageCount_ = 0;
					newPage(false);
				}
			}
			else if (currentLine_+Math.ceil(td) >= pageDim) 
			{
				fn_ = false;
				pageCount_ = 0;
				this.newPage(true);
			}

		}
		catch(Throwable e)
		{
			throw e;
		}
	}

	public void newPage() throws Exception
	{
		try
		{
			// Portrait, and printed landscape, always take a full break with footing; landscape
			// also reports progress through onChange.
			if (orientation_ == 0 || (orientation_ == 1 && fPrint_))
			{
				this.newPage(true);
				if (orientation_ == 1)
					parent_.onChange(204,"Processing page: " + pageNumber_, null, null);
			}
			else if(newHeading_)
			{
				// First landscape preview break after a heading change: only later pages get a
				// full break, page one just gets its footing.
				if  (pageNumber_ > 1) this.newPage(true);
				else this.drawFooting();
				newHeading_= false;
				realCurrentLine_	= pageTopMargin_ + heading_.depth()+2;
			}
			else
			{
				// Later landscape preview breaks only number and footer the page and reset
				// realCurrentLine_; the recorded page is not closed and currentLine_ keeps
				// running.
				++pageNumber_;
				parent_.onChange(204,"Processing page: " + pageNumber_, null, null);
				this.drawFooting();
				realCurrentLine_	= pageTopMargin_ + heading_.depth()+2;
			}
		}
		catch(Throwable e)
		{
			throw e;
		}

	}

	public void newPage(boolean b) throws Exception
	{
		try
		{
			// With b, the footing is drawn and pageNumber_ advances; without it, only a new
			// surface and heading are produced.
			if (b) this.drawFooting();

			if (fPrint_)
			{
				// In AWT printing, disposing a page's Graphics ends that page and the next
				// getGraphics starts a new one; pG is nulled so setPrintGraphics asks again.
				pG.dispose();
				pG = null;
				pG = setPrintGraphics();
			}
			else pGX.newPage(viewPageNumber_);
				if (b) ++pageNumber_;
			if (!fPrint_) ++viewPageNumber_;
			this.drawHeading();
		}
		catch(Throwable e)
		{
			throw e;
		}

	}

	private java.awt.Graphics setPrintGraphics()
	{
		java.awt.Graphics g = null;
		// Returns the current Graphics if there is one; callers null pG to get a new page.
		if (pG != null) return pG;

		if (fPrint_) g = pJob.getGraphics();
		else g = pImage.getGraphics();

		if (g != null)
		{
			g.setColor(java.awt.Color.black);
			// default font for printing
			g.setFont(theFont_);
			java.awt.FontMetrics fontMetrics = g.getFontMetrics();
			// Line spacing and character width always come from theFont_, whatever font is set
			// later.
			lineSpace_ = fontMetrics.getHeight() + fontMetrics.getLeading();
			charWidth_ = fontMetrics.stringWidth("Av") / 2.0;
		}
		return g;
	}

	public void drawHeading() throws Exception
	{
		try
		{
			if (heading_ != null)
			{
				currentLine_	= pageTopMargin_;
				realCurrentLine_ = pageTopMargin_;
				double temp = indent_;
				indent_ = sun_ ? 4 : 1;
				heading_.draw();
				indent_ = temp;
				currentLine_	= pageTopMargin_ + heading_.depth()+2;
				realCurrentLine_ = pageTopMargin_ + heading_.depth()+2;
			}
		}
		catch(Throwable e)
		{
			throw e;
		}

	}

	public void drawFooting() throws Exception
	{
		try
		{
			// Landscape preview moves the continuous cursor to the footing position and nudges
			// currentLine_ by one; otherwise currentLine_ goes to the footing start, one line
			// higher under Java2.
			if (!fPrint_ && orientation_ != 0)
			{
				realCurrentLine_	= (pageDepth_ - pageBotMargin_ - footing_.depth());
				currentLine_ += 1;
			}
			else
			{
				currentLine_	= (pageDepth_ - pageBotMargin_ - footing_.depth());
				if (G.isJava2()) currentLine_ -= 1;
			}

			botOfPage_ = true;
			double temp = indent_;
			indent_ = sun_ ? 4 : 1;
			footing_.draw();
			indent_ = temp;
			botOfPage_ = false;
			// The preview recorder keeps the page number shown with each page.
			if (!fPrint_)	pGX.setPrintPageNumber(pageNumber_);
		}
		catch(Throwable e)
		{
			throw e;
		}

	}

	/**
	 * Moves both cursors together so page checks in either mode see the advance.
	 */
	public void advanceLines(double lines)
	{
		currentLine_ += lines;
		realCurrentLine_ += lines;
	}

	/**
	 * Adjusts the depth for the runtime: 66 becomes 63 where sun_ holds, then 64 under Java2.
	 */
	public void setPageDepth(int pageDepth)
	{
		pageDepth_ = pageDepth;
		if (sun_) pageDepth_-=3;
		if (G.isJava2()) ++pageDepth_;
	}

	public void setTopMargin(int top)
	{
		pageTopMargin_ = top;
	}

	public void setBottomMargin(int bot)
	{
		pageBotMargin_ = bot;
	}

	public void drawBarcode(int x, int y, double fontSize, double barWidth, String s, double zoom, boolean bartext)
	{
		// One GBarcode is created lazily and reused; printing draws it directly with the given
		// zoom, preview records it in pGX at previewZoom.
		if (bar == null) bar = new GBarcode();
		if (fPrint_) {
			bar.drawBarcode(this, x, y, 3.5, 0.5, s, zoom, bartext);
		} else {
			pGX.drawBarcode(bar, this, x, y, 3.5, 0.5, s, previewZoom, bartext);
		}
	}

	protected void freeRes()
	{
		PFont pF;

		// Drops the references to the print Graphics and job.
		pG = null;
		pJob =null;
		for (int i=0; i < fonts_.size(); ++i)
		{
			pF = (PFont)fonts_.elementAt(i);
			pF = null;
		}
	}
	/**
	 * With workAround_, colours are painted as stretched images: white is skipped, lightGray uses
	 * the gray image and any other colour the black one. Bars use the exact size, other fills are
	 * one pixel larger and moved up-left by one.
	 */
	protected void fillRect(java.awt.Graphics g, java.awt.Color c, int x, int y, int w, int h, boolean bar)
	{
		if (workAround_) 
		{
			java.awt.Image image=null;
			if (c.equals(java.awt.Color.white)) return;
			else if (c.equals(java.awt.Color.lightGray)) image = images_[1];
			else image = images_[0]; //black
			if (bar) g.drawImage(image, x-1, y-1, w, h, c, null);
			else g.drawImage(image, x-1, y-1, w+1, h+1, c, null);
		}
		else 
		{
			g.setColor(c);
			g.fillRect(x, y, w, h);
		}
	}


	/**
	 * Canvas whose update paints without first clearing the background, and whose paint draws
	 * nothing.
	 */
	class PrintCanvas extends Canvas
	{
		public void update(java.awt.Graphics g)
		{
			paint(g);
		}

		public void paint(java.awt.Graphics g)
		{
		}
	}
}
