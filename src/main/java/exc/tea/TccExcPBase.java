package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GPanel;
import exc.gx.GText;
import exc.gx.GXItem;

import java.awt.Color;

/** Base for Toy Panels */
abstract class TccExcPBase extends GPanel {
	// static final
	public static final String
		HARDSTOP = G.gs("HST"),
		REQUIRED = G.gs("REQ"),
	    OPTIONAL = G.gs("OPL"),
	    COMPLETE = G.gs("CPL");
	
	/** Green Color */
	private static final Color GREEN = new Color(0x00,100,0x00);
	
	/** Headers (set once) */
	private static String labels_[] = null;
	
	/** Child classes can use this to set tabs */
	protected int line[] = null, col1;
	
	
	/* ========  Generic Functionality ========= */
	// save details
	private GXItem error_ = null;
	private String errorText_ = null;
	private boolean errorFlag_=false;

	/** CTOR (cross-class constants!) */
	public TccExcPBase() {
		setResize(6);
		/* get labels */
		if(labels_ == null) {
			// Labels are split on '~' once and shared by every panel; the first constructed panel
			// fixes them for the rest.
			String tmp[] = GUtil.getTokens(G.vars.getText("RULE_LABELS"),'~');
			if(tmp.length==0) {
				// An empty label list becomes seven slots with only the first five set to "",
				// which covers the indexes 0 and 1 used by onStart; getLabel also returns "" when
				// an index falls outside the array.
				tmp = new String[7];
				for(int i = 0; i< 5; i++) tmp[i]="";
			}
			labels_ = tmp;
		}

		setBackground(G.isUI(G.UI_CLASSIC)?G.COLOR_PANEL_BACKGROUND:G.COLOR_DISABLED_BACK);
		
		/* common lines */
		line = new int[10];
		// Line 0 is at 5, line 1 at 19, and every later line is 18 lower, so line[2] is 37 and
		// line[9] is 163.
		line[0] = 5;
		line[1] = 19; 
		for(int i=2; i<line.length; i++) 
			line[i]=line[i-1]+18;
		col1 = 70;
	}
	
	/** load data with field label data */
	protected void loadDataEx(GRow dr) {
		fCat.setText(dr.getText(3)); // cat
		fText.setText(dr.getText(4)); // text
		loadData(dr);
	}
	
	/** will create fCat, fText and fStop (fStop is clear to start) */
	public void onStart() {
		/* stopper */
		fStop = new GText();
		fStop.setBackground(Color.red);
		fStop.setForeground(Color.white);
		fStop.setResize(6);
		add(1,line[0]+1,cx-2,16,fStop);
		/* category */
		fCat = new GText();
		fCat.setResize(4);
		if(G.isUI(G.UI_CLASSIC)) {
			fCat.setForeground(G.COLOR_SELECTED);
			fCat.setFont(G.FONT_BOLD); 
		} else {
			fCat.setForeground(Color.blue);
		}
		fCat.setLabel(labels_[0]);
		add(col1, line[0], 120,14, fCat);
		/* text */
		fText = new GText();
		fText.setResize(4);
		fText.setForeground(Color.red);
		fText.setLabel(labels_[1]);
		add(col1, line[1], cx-75, 18, fText);
	}
	
	/* ====== Fields we keep track of ===== */
	
	/** rule associated with panel */
	private TccRule rule_ = null;
	/** category, and o/c/r text, and Stopper Text */
	protected GText fCat=null, fText=null;
	private GText fStop = null;
	private static final String ques_ = G.gs("QUE"), exc_ = G.gs("EXC");
    
    /** set the rule */
    protected void setRule(TccRule tcc) {
    	rule_ = tcc;
    }
    protected TccRule getRule() { return rule_; }
	
    /** must invoke me after onStart */
	protected void onDisplay(GRow dr) {
		String l; Color c; char t;
		// A row uses the first char of column 18, otherwise the rule's distype; 'Q' shows green
		// with the question label, and any other char shows red with the exception label. An empty
		// column 18 also falls back to the rule's distype.
		if(dr!=null && dr.getText(18).length()>0) t = dr.getText(18).charAt(0);
		else t = rule_.distype.charAt(0);
		switch(t) {
	     case 'Q': c = GREEN; l = ques_; break;
		 default: c = Color.red; l= exc_; break;
		}
		fText.setLabelc(l);
		fText.setForeground(c);
		doStop(rule_, dr);
	}
	
	/** show the hard stop text next to the category, if there is one */
	protected void doStop(TccRule rule, GRow dr) {
		boolean rc = false;
		if(rule.hasStop && dr!=null) {  // valid stopr
		 // get the text; if no text, oh well
		  String str = checkHardStop(rule_, dr);
		  if(str!=null) fStop.setText(str);
		  rc = str !=null;
		}  // end valid stopr
		if(rc) beep();
		
		// change left alignment of the title
		if(rc) {
		  String txt = fCat.getText();
		  int txtwid = stringWidth(fCat, txt);
		  // The stop text is moved to 5 pixels past the drawn end of the category text so the two
		  // do not overlap.
		  int loc = fCat.left()+txtwid+5;
		  fStop.moveTo(loc,fStop.top());
		}
		fStop.setVisible(rc);

	}
	
	
	/** return the hard stop text, or null if there is none */
	protected String checkHardStop(TccRule rule, GRow dr) {
		String str = null;
		if(dr!=null) {
		  str = TccRule.getStop(rule, dr);
		  }
		return str;
	}
	

	/** save the data into the row */
	abstract void saveData(GRow dr);

	/** load data with field label data */
	abstract void loadData(GRow dr);
	
	/** check against the rule; if isValidation, then show severe errors */
	abstract boolean onCheck(TccRule rule, GRow dr, boolean isValid);
	
	/* @return whether or not to include the row; set error on fails; if valid disabled we never return false */
	protected boolean onCheckEx(TccRule rule, GRow dr, boolean isValid) {
		 // A protected panel always includes its row, with no rule or hard stop check.
		 if(isProtected()) return true;
		 boolean rc = onCheck(rule, dr, isValid);
		 if(rc) {   // if rc, then check for hard stop
				String str = checkHardStop(rule, dr);	
				if(str!=null) {
					rc = false;
					// A hard stop sets the error flag with no field and empty text, so the caller
					// sees a failure with no message.
					setError(null, "");  // flag the error
				}
			}

	 return rc;  
	}

	
	/* return panels status (may display error state) */
	abstract String getStatus(GRow dr, TccRule rule);
	
	/** check to see if there is a hardstop */
	protected String getStatusEx(GRow dr, TccRule rule) {
		String str = getStatus(dr, rule);
		if(rule.hasStop ) {
			// A hard stop replaces whatever status the subclass returned.
			if(checkHardStop(rule, dr) !=null) str = HARDSTOP;
		}
		return str;
	}
		
	/** return label */
	protected String getLabel(int which) {
		String rc = "";
		try {
			rc = labels_[which];
		} catch(Exception e) {
			// eat it, table wrong size
		}
		return rc;
	}
	
	/** set the error flag (here for all) */
	protected void setError(GXItem i, String s) {
		errorFlag_=true; error_ = i; errorText_ = s;
	}
    /** set the  flag (here for all) */
	protected void setInfo(GXItem i, String s) {
		// This keeps the field and text but clears the error flag, so isError reports false.
		errorFlag_=false; error_ = i; errorText_ = s;
	}
	protected boolean isError() { return errorFlag_; }
	protected GXItem getEField() { return error_; }
	protected String getEText() { return errorText_; }
	
}
