package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCDate;
import exc.fe.FeList;
import exc.gx.G;
import exc.gx.GVar;
import exc.gx.GVarFilter;

import java.util.Hashtable;

/**
 * Base class for TEA rules.
 */
class TccRule {
  protected static final boolean trace = false;

  /*
   * ************* locals ***********************
   */

  /* static vector for keeping routes */
  private static GVector route_ = new GVector();

  private GVector actions = new GVector();

  protected String ruleid = null; // rule ID

  protected String rule = null; // rule name

  protected char freq; // rule frequency

  protected String fdata = null; // frequency data: user qualifier or form data

  protected String distype; // 'Q' Query, 'E' Exception, space = none

  protected char disid = ' '; // interaction type

  protected int diswho = 0; // bits of who applies

  protected String diswhy = null; // why reject string

  protected String[] dislist = null; // reject list

  protected String dislistname = null; // list name

  protected String label = null; // issue label

  protected String text = null; // issue text

  protected String policy = null; // policy

  protected boolean hasStop = false; // true if any stop commands present

  protected String panName_ = null;

  private GRow grExps_ = null; // All expense rows

  private GRow grExp_ = null; // Expense row if expense rule

  private GRow grPar_ = null; // Parent expense row if expense rule

  protected String[] user_ = null; // user rule names when freq is 'U'

  /* static row */
  private static GRow grExcepts = null; // EXC row

  /* static for rule writers */
  private static GRow grOut_ = null; // Gather returned exceptions here

  /* static stuff */
  private static Hashtable lists_ = new Hashtable(); // hashed lists for Y/N rules.

  private static StringBuffer sb_ = new StringBuffer();
  private static GVector revObjectsEx_ = new GVector(40); // The list of enabled rules

  private static Hashtable revHash_ = new Hashtable(40); // hashed rules

  private static String sstop = G.vars.getText("RULE_STOP"); // stop message

  protected static boolean hasQ = false; // any queries?

  protected static boolean hasE = false; // any exceptions?

  protected static int whoE_ = 0; // holds applies who bitset

  protected static final int RULE = 0;

  protected static final int WHOE = 1;

  private static final int PRE = 2;

  private static final int POST = 3;

  private static final int WFL = 4;

  private static GRow lastExc_ = null; // last set of exceptions

  // ------------------------------------
  // used by subclasses
  public static final int EMPID = 0;

  public static final int FIRST = 1;

  public static final int MIDDLE = 2;

  public static final int LAST = 3;

  public static final int ROLE = 4;

  public static final int ORDER = 5;

  public static final int WHO = 6;

  /* --------------- local variables ------------------- */

  private String stempre_ = null;

  private GVarFilter filter_ = null;

  private String[] ulabs_ = null;

  /** True if a Receipt or Exception has been set */
  public boolean fired_ = false;

  static Class tccRuleClass;

  /**
   * Default constructor.
   */
  public TccRule() {
    if (grExcepts == null) {
      grExcepts = G.data.getRow("EXC");
    }
  }

  /**
   * The override for the run method.
   *
   * @param grExps
   *          Rows for the report
   */
  public void run(GRow grExps, GRow grExp, GRow grPar) {
  }

  public void run(GRow grExps, GRow grExp, GRow grPar, GRow grOld) {
    run(grExps, grExp, grPar);
  }

  /**
   * The system wrapper for the run method call
   *
   * @param grExps
   *          Rows for the report
   * @param code
   *          The form code of grExp
   */
  protected void runEx(int forWho, int phase, GRow grExps, GRow grExp, GRow grPar, String code, GRow grOut,
      GRow grOld, GVarFilter filter) {

    // if user determines rule, return..
    if (freq == 'U') {
      return;
    }

    // any filters?
    if (filter == null || filter_ == null) {
      if (filter != null) {
        if (filter.isExact()) {
          return;
        }
      } else {
        if (filter_.isExact()) {
          return;
        }
      }
    } else if (!filter_.applies(filter)) {
      return;
    }

    // if the system doesn't want us to run, return...
    if (phase == RULE && freq != 'O' || phase > RULE && freq == 'O') {
      return;
    }

    // does the form match on which we're running?
    if (fdata != null && !fdata.equals("*")) {
      StringBuffer sb = sb_;
      sb.setLength(0);
      sb.append('/');
      sb.append(code);
      sb.append('/');
      if (fdata.indexOf(new String(sb)) == -1) {
        return;
      }
    }

    // setup publics and do it
    grOut_ = grOut;
    grExps_ = grExps;
    grExp_ = grExp;
    grPar_ = grPar;
    boolean hasD = false; // has a D action type
    for (int i = actions.size() - 1; i >= 0; i--) {
      TccAction ta = (TccAction) actions.elementAt(i);
      // Bit 0x100 is the 'D' receipt action. It is found before run so that, if the rule produced
      // nothing, the receipt keyed "D:"+ruleid left by an earlier run is deleted.
      if ((ta.type & 0x100) > 0) {
        hasD = true;
        break;
      }
    }
    // Reset before run because createException sets fired_ to true whenever the subclass raises
    // something.
    fired_ = false;
    run(grExps, grExp, grPar, grOld);

    if (hasD) { // Has a D receipt action
      if (!fired_) { // framework had no use for it.
        TccBase.deleteReceipt("D:" + ruleid, grExp_); // remove old
      }
    }
  }

  /**
   * Set up the constraints for the exception.
   *
   * @param parts
   *          The constraint values from the preference store, split into sub-strings.
   */
  protected boolean setValues(GVarFilter filter, String key, String[] parts) {
    try {
      stempre_ = "D:RULE." + key + ":";
      filter_ = filter;

      String[] sa;

      ruleid = parts[0];
      rule = parts[1];

      // ----------------------------------------------
      // Run when... and Frequency
      // ----------------------------------------------

      String s = getOverride("3", parts[2]);
      this.freq = s.charAt(0);
      // The frequency string is one character, a separator, then data. For example "U^ab^cd" gives
      // freq 'U', fdata "ab^cd" and user_ {"ab","cd"}.
      if (s.length() > 2) {
        this.fdata = s.substring(2);
        if (this.freq == 'U') {
          this.user_ = GUtil.getTokens(this.fdata, '^');
        }
      }

      // ----------------------------------------------
      // Who to run for, list id and custom panel
      // ----------------------------------------------

      sa = GUtil.getTokens(getOverride("1", parts[3]), '^');

      s = sa[0];
      int len = s.length();
      if (len > 0) {
        this.diswho = G.letters2int(s);
      }

      this.distype = " ";
      // Second token: 'E' or 'Q', then the interaction type. Types '4' and '5' take a list name
      // from index 3, optionally followed by "`" and the why characters. For example "E4xNAME`AB"
      // gives list "NAME" and diswhy "AB".
      if (sa.length > 1) {
        s = sa[1];
        char c = s.charAt(0);
        if ("EQ".indexOf(c) == -1) {
          throw new Exception("Not E or Q");
        }
        len = s.length();
        if (len == 1) {
          throw new Exception("No Interaction type");
        }

        // if Queries or query/exception
        this.distype = s.substring(0, 1);
        this.disid = s.charAt(1);

        if ("45".indexOf(this.disid) != -1) { // reject
          if (len < 4) {
            throw new Exception("Missing list");
          }
          s = s.substring(3);
          int k = s.indexOf('`');
          if (k != -1) {
            this.diswhy = s.substring(k + 1);
            s = s.substring(0, k);
          }
          this.dislist = getList(s);
          // Lists are cached by name in the static lists_ table, so each rule that uses the same
          // list shares one array, loaded once through G.getList.
          if (this.dislist == null) { // not cached yet?
            GRow gr = G.getList(s);
            int count = gr.count();
            this.dislist = new String[count];
            for (int j = 0; j < count; j++) { // copy it in
              this.dislist[j] = gr.getRow(j).getText(0);
            }
            setList(s, this.dislist);
          }
          this.dislistname = s; // List name
        } else if (this.disid == 'U') {
          if (len < 4) {
            throw new Exception("Missing custom class");
          }
          String nam = s.substring(3);
          this.panName_ = nam;
        }

        // see if user labels are present
        if (sa.length > 2) {
          s = G.vars.getText("RULE_LABELS" + sa[2]);
          if (s.length() > 0) {
            this.ulabs_ = GUtil.getTokens(s, '~');
          }
        }
      }

      // ----------------------------------------------
      // Action
      // ----------------------------------------------
      sa = GUtil.getTokens(getOverride("2", parts[4]), '^');

      for (int i = 0; i < sa.length; i++) {
        s = sa[i];
        if (s.length() == 0) {
          continue;
        }
        char first = s.charAt(0);
        String cond = null;
        String wtext = null;
        String[] condParts = null;
        int k = s.indexOf('`');
        if (k != -1) { // has condition?
          condParts = GUtil.getTokens(s, '`');
        }

        TccAction ta = null;

        // Action bits: 1 stop (H), 2 X flag (RX/BX), 4 U flag (RU/BU), 8 exception (E), 16 RA, 32
        // RC/BC, 64 BA, 128 user interaction (U), 256 D receipt. The conditions use "`" as
        // separator, and condParts[1] or condParts[2] compare against column 20 of the exception
        // row.
        switch (first) {
        case 'E':
          if (condParts != null) {
            cond = condParts[1];
          }
          ta = new TccAction(8, cond, null, wtext);
          break;
        case 'R':
          if (s.length() > 1) {
            char c = s.charAt(1);
            if (condParts != null) {
              cond = condParts[1];
            }
            int type = 0;
            switch (c) {
            case 'C':
              type = 32;
              break;
            case 'A':
              // first is always 'R' in this case, so RA always maps to 16.
              if (first == 'R') {
                type = 16;
              } else {
                type = 64;
              }
              break;
            case 'X':
              type = 2;
              break;
            case 'U':
              type = 4;
              break;
            }
            if (type > 0) {
              ta = new TccAction(type, cond, s.length() > 2 ? s.substring(2) : null, null);
            }
          }
          break;
        case 'B':
          if (s.length() > 1) {
            char c = s.charAt(1);
            if (condParts != null) {
              cond = condParts[1];
            }
            int type = 0;
            switch (c) {
            case 'C':
              type = 32;
              break;
            case 'A':
              // first is always 'B' in this case, so BA always maps to 64.
              if (first == 'R') {
                type = 16;
              } else {
                type = 64;
              }
              break;
            case 'X':
              type = 2;
              break;
            case 'U':
              type = 4;
              break;
            }
            if (type > 0) {
              ta = new TccAction(type, cond, s.length() > 2 ? s.substring(2) : null, null);
            }
          }
          break;
        case 'H':
          wtext = sstop;
          this.hasStop = true;
          if (condParts != null) {
            if (condParts.length > 1) {
              if (condParts[1].length() > 0) {
                wtext = condParts[1];
              }
            }
            if (condParts.length > 2) {
              cond = condParts[2];
            }
          }
          ta = new TccAction(1, cond, null, wtext);
          break;
        case 'U':
          if (s.length() > 1) {
            String extra;
            if (k == -1) { // no condition
              extra = s.substring(1);
            } else {
              extra = s.substring(1, k);
            }
            if (condParts != null) {
              cond = condParts[1];
            }
            ta = new TccAction(128, cond, extra, wtext);
          }
          break;
        case 'D':
          wtext = G.gs("EA105");
          // For 'D' the third condition part is the receipt stop flag, "H" by default.
          // createException treats only a null value or "Y" as stop.
          String hstop = "H";
          if (condParts != null) {
            if (condParts.length > 1) {
              if (condParts[1].length() > 0) {
                wtext = condParts[1];
              }
            }
            if (condParts.length > 2) {
              cond = condParts[2];
            }
            if (condParts.length > 3) {
              hstop = condParts[3];
            }
          }
          ta = new TccAction(256, cond, hstop, wtext);
          break;
        }

        if (ta != null) {
          this.actions.addElement(ta);
        }
      }

      // ----------------------------------------------
      // Labels
      // ----------------------------------------------

      if (parts.length < 6) { // no label entry

        // this allows the user to override labels. Since there is no
        // seed passed for the label, we assume we want it empty.
        s = getOverride("4", "");

        if (s.length() == 0) {
          this.text = "";
          this.label = "";
          return true; // and get the heck out of here.
        }

      } else { // label entry present, check user label override
        s = getOverride("4", parts[5]);
      }

      sa = GUtil.getTokens(s, '^');
      this.label = sa[0];
      this.text = sa.length > 1 ? sa[1] : "";

      // ----------------------------------------------
      // Policy
      // ----------------------------------------------
      if (parts.length < 7) { // no policy entry
        return true; // null for no policy
      }
      // Policy override key is stage 0. A policy value that starts with '@' names a variable whose
      // text is used instead.
      s = G.vars.getText(this.stempre_ + '0'); // user override?
      if (s.length() > 0) {
        this.policy = s;
      } else if (parts.length >= 7) { // no override
        s = parts[6];
        if (s.length() > 0 && s.charAt(0) == '@') {
          s = G.vars.getText(s.substring(1));
        }
        this.policy = s;
      }
      return true;
    } catch (Exception e) {
      // Any parsing failure, including missing parts or bad characters, rejects the rule, and
      // loadRules leaves it out.
      System.out.println("Rule " + parts[1] + " creation failed. msg=" + e.getMessage());
      return false;
    }
  }

  private String parms2string(String[] sa) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < sa.length; i++) {
      sb.append(sa[i]);
      sb.append(':');
    }
    return new String(sb);
  }

  /** Sets a Gen Exception using default label and rule id */
  protected void setGenException() {
    setGenException(null, null);
  }

  /**
   * Sets a Gen Exception using default rule id
   *
   * @param sa
   *          Fill-in parameters for message (optional)
   */
  protected void setGenException(String[] sa) {
    setGenException(sa, null);
  }

  /**
   * Sets a Gen Exception using default label and rule id
   *
   * @param sa
   *          Fill-in parameters for message
   * @param rid
   *          Optional replacement rule ID
   */
  protected void setGenException(String[] sa, String rid) {
    String r = (rid != null) ? rid : ruleid;
    // Column 17 holds the rule id, so a rule that raises again updates its existing row instead of
    // adding a duplicate.
    GRow gr = grExcepts.findRow(17, r);
    G.data.getRow("EXC");

    boolean isNew;
    if (isNew = (gr == null)) {
      gr = new GRow();
    }

    createException(gr, sa, r);
    if (isNew) {
      grExcepts.add(gr);
    }
    if (grOut_ != null) {
      grOut_.add(gr);
    }
  }

  /** Sets an Exp exception using the default label and rule ID */
  protected void setExpException() {
    setExpException(null);
  }

  /**
   * Sets an Exp exception using the default label and rule ID.
   *
   * @param sa1
   *          The message parameters (optional).
   */
  protected void setExpException(String[] sa1) {
    setExpException(sa1, null);
  }

  /**
   * Sets an Exp exception using the default label and rule ID.
   *
   * @param sa1
   *          The message parameters, if any.
   * @param rid
   *          Optional replacement rule ID
   */
  protected void setExpException(String[] sa1, String rid) {
    String r = (rid != null) ? rid : ruleid;
    String[] sa;
    if (sa1 != null) {
      sa = new String[3 + sa1.length];
    } else {
      sa = new String[3];
    }

    // place the first 3 labels
    sa[0] = grExp_.getText(1);
    sa[1] = G.format(grExp_.number(3));
    sa[2] = WCDate.getMDY(grExp_.getDate(2));
    for (int i = 3; i < sa.length; i++) {
      sa[i] = sa1[i - 3];
    }
    GRow grExpExc = grExp_.getRow(44);
    GRow gr = grExpExc.findRow(17, r);
    boolean isNew;
    if (isNew = (gr == null)) {
      gr = new GRow();
    }

    createException(gr, sa, r);

    gr.setObject(7, grExp_); // parent

    // Level 1 is for a top-level expense and level 2 is for a child that has a parent.
    gr.setNumber(19, (grPar_ == null) ? 1 : 2); // level

    if (grOut_ != null) {
      grOut_.add(gr);
    }
    if (isNew) {
      grExpExc.add(gr);
    }
  }

  /**
   * Returns true if the user has set a command as specified in the argument
   *
   * @param gr
   *          The exc row with excctext 20
   * @param mask
   *          One or more of the commands
   */
  private boolean hasActions(GRow gr, int mask) {
    TccAction ta;
    for (int i = this.actions.size() - 1; i >= 0; i--) {
      ta = (TccAction) this.actions.elementAt(i);
      // An action counts when any of its bits is in mask and it is either unconditional or its
      // condition equals column 20 of the row.
      if ((ta.type & mask) > 0) {
        if (ta.cond == null) {
          return true;
        }
        if (ta.cond.equals(gr.getText(20))) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns the action if the user has set a command as specified in the argument
   *
   * @param gr
   *          The exc row
   * @param mask
   *          One or more of the commands
   *
   * @return A GVector of actions.
   */
  private GVector getActions(GRow gr, int mask) {
    TccAction ta;
    GVector v = new GVector(this.actions.size());
    for (int i = this.actions.size() - 1; i >= 0; i--) {
      ta = (TccAction) this.actions.elementAt(i);
      if ((ta.type & mask) > 0) {
        if (ta.cond == null) {
          v.addElement(ta);
        } else if (ta.cond.equals(gr.getText(20))) {
          v.addElement(ta);
        }
      }
    }
    return v;
  }

  /**
   * Returns the user command strings
   *
   * @param gr
   *          The exc row
   * @param mask
   *          The masks for which actions to return
   *
   * @return The array of user commands
   */
  private String[] getCommands(GRow gr, int mask) {
    GVector acts = getActions(gr, mask);
    GVector v = new GVector(acts.size());
    for (int i = acts.size() - 1; i >= 0; i--) {
      TccAction ta = (TccAction) acts.elementAt(i);
      v.addElement(ta.getCommand());
    }
    return v.toStringArray();
  }

  /**
   * Returns the stop text if a stop is set
   *
   * @param tr
   *          The rule to query
   * @param gr
   *          The exc row to query
   *
   * @return the stop HTML text. Null if no stop
   */
  protected static String getStop(TccRule tr, GRow gr) {
    if (tr.hasStop) {
      GVector acts = tr.actions;
      for (int i = acts.size() - 1; i >= 0; i--) {
        TccAction ta = (TccAction) acts.elementAt(i);
        if ((ta.type & 1) > 0) {
          if (ta.cond == null || ta.cond.equals(gr.getText(20))) { // null or match?
            return ta.wtext;
          }
        }
      }
    }
    return null;
  }

  /**
   * Set the type flag depending on the button which was set(E or tr.distype).
   *
   * @param gr
   *          EXC Row
   */
  protected void setFlag(GRow gr) {
    gr.setText(18, (hasActions(gr, 8)) ? "E" : this.distype);
  }

  /**
   * Sets the route and false flags according to what was set in the user code.
   *
   * @param gr
   *          The exc row
   */
  protected void setFlags(GRow gr) {
    String s;
    GRow gra = gr.getRow(16);
    // 246 is 2|4|16|32|64|128, which covers the routing, flag and user actions. getCommands(240)
    // leaves out the X and U flag bits and keeps only the command strings.
    if (hasActions(gr, 246)) {
      if (hasActions(gr, 2)) {
        gra.setText(2, "X");
      }
      if (hasActions(gr, 4)) {
        gra.setText(3, "X");
      }
      gra.setArray(4, getCommands(gr, 240));
    }
    s = (hasActions(gr, 8)) ? "E" : this.distype;

    gr.setText(18, s);
    // The who bits are recorded only for exceptions. sumRule ORs them into whoE_.
    if (s.equals("E")) { // set who
      gra.setNumber(1, this.diswho);
    }
  }

  /**
   * Get the tea expense object from the Expense row. Note, this is only useful if the rule is an expense rule.
   *
   * @return The TccExp object or null.
   */
  protected TccExp getExpense() {
    if (this.grExp_ == null) {
      return null;
    }
    return TccBase.exp.get(this.grExp_.getText(0));
  }

  /**
   * Set and Get lists
   *
   * @param name
   *          The list name
   * @param list
   *          The list
   */
  private void setList(String name, String[] list) {
    lists_.put(name, list);
  }

  private String[] getList(String name) {
    return (String[]) lists_.get(name);
  }

  /*
   * ************ static methods ****************
   */

  /**
   * Load the rules from the preference store. Note that this only loads the rules, it does not run them.
   */
  protected static void loadRules() {
    GVar[] vars;
    TccRule r;
    String[] sa;
    revObjectsEx_.removeAllElements();
    revHash_.clear();

    /* --------------------------------- */
    /* Process exception and query rules */
    /* --------------------------------- */

    vars = G.vars.getVars("RULE");
    // The extra setSize(0) has no further effect after removeAllElements.
    revObjectsEx_.setSize(0);
    for (int i = 0; i < vars.length; i++) {
      sa = GUtil.getTokens((String) vars[i].getValue(), '~');
      // The class name is built from the second '~' token, the rule name. An unknown class or one
      // that is not a TccRule is skipped silently.
      r = createRule("exc.tea.TeaRule" + sa[1]); // Create rule for this entry
      if (r != null) {
        if (r.setValues(vars[i].getFilter(), vars[i].getKey(), sa)) {
          revObjectsEx_.addElement(r);
          revHash_.put(r.ruleid, r);
        }
      }
    }
  }

  /**
   * Returns true if a given rule name exists.
   *
   * @param rule
   *          The rule name
   * @return true if the rule exists
   */
  protected static boolean hasRuleName(String rule) {
    return hasRuleName(rule, null);
  }

  /**
   * Returns true if a given rule name exists. If code is not null, the rule in question must also apply to that form.
   *
   * @param rule
   *          The rule name
   * @param code
   *          The form code to test. Null means all forms
   *
   * @return true if the rule exists
   */
  protected static boolean hasRuleName(String rule, String code) {
    String search = null;
    if (code != null) {
      StringBuffer sb = sb_;
      sb.setLength(0);
      sb.append('/');
      sb.append(code);
      sb.append('/');
      search = new String(sb);
    }

    TccRule r;
    GVector v = revObjectsEx_;
    for (int i = v.size() - 1; i >= 0; i--) {
      r = (TccRule) v.elementAt(i);
      if (r.rule.equals(rule)) {
        if (search == null) {
          return true;
        } // don't care about form
        if (r.fdata == null || r.fdata.equals("*")) {
          return true;
        } // Applies to all
        if (r.fdata.indexOf(search) != -1) {
          return true;
        } // applies to the specific form
      }
    }
    return false;
  }

  /**
   * Attempt to instantiate a rule given its path.
   *
   * @param name
   *          The rule path
   * @return The rule object or null if failure.
   */
  private static TccRule createRule(String name) {
    Class cls;
    TccRule rule = null;
    try {
      cls = Class.forName(name);
      // Lazily caches the TccRule Class object, then checks the loaded class extends it before
      // instantiating.
      if ((tccRuleClass == null ? (tccRuleClass = loadClass("exc.tea.TccRule")) : tccRuleClass).isAssignableFrom(cls)) {
        try {
          rule = (TccRule) cls.newInstance();
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }
      }
    } catch (ClassNotFoundException e) {
    }
    return rule;
  }

  /**
   * Run the loaded rules in order for the given phase.
   *
   * @param forWho
   *          The who bit pattern of who to run for.
   * @param phase
   *          0 for report rules, 1 for expenses, 2 for child expenses
   * @param grExps
   *          The expense rows
   * @param grExp
   *          The current row or null
   * @param grPar
   *          The parent row of grExp or null
   * @param grOut
   *          Gathers the returned exceptions
   * @param grOld
   *          The old row
   * @param filter
   *          The filter being used
   */
  protected static void runRules(int forWho, int phase, GRow grExps, GRow grExp, GRow grPar, GRow grOut, GRow grOld,
      GVarFilter filter) {
    int count = revObjectsEx_.size();
    String code = null;
    if (grExp != null) {
      code = grExp.getText(0); // is expense => has parent
    }

    for (int i = 0; i < count; i++) {
      TccRule r = (TccRule) revObjectsEx_.elementAt(i);
      r.runEx(forWho, phase, grExps, grExp, grPar, code, grOut, grOld, filter); // go for it!...
    }
  }

  /**
   * Returns an object which contains the exc, excc, qry and qryc rows for which this user has permission.
   *
   * @param grOut
   *          The returned object, if any
   * @param grExc
   *          The exceptions which were flagged by the rule engine
   * @param forWho
   *          The who bit pattern or -1
   *
   * @return The filtered list of exceptions
   *
   */
  protected static GRow getApplies(GRow grOut, GRow grExc, int forWho) {
    int count = grExc.count();
    hasE = false;
    hasQ = false;
    for (int i = 0; i < count; i++) {
      GRow grTemp = grExc.getRow(i);
      TccRule tr = getRule(grTemp);
      if (tr == null) { // from db?
        tr = (TccRule) revHash_.get(grTemp.getText(17));
        if (tr == null) { // some other type - ignore it
          continue;
        }
        setRule(grTemp, tr);
      }
      // A row counts only if its rule's who bits overlap forWho. Rows restored from storage have
      // no rule object, so it is looked up by id in column 17 and attached for later calls.
      if ((forWho & tr.diswho) != 0) { // does this rule apply to this who?
        char c = grTemp.getText(18).charAt(0);

        if (c == 'E') {
          hasE = true;
        } else if (c == 'Q') {
          hasQ = true;
        }
        if (grOut != null) { // want whole grOut?
          grOut.add(grTemp);
        } else if (hasE && hasQ) { // do we want all of the rows?
          return grOut; // no, have both
        }
      }
    }
    return grOut;
  }

  /**
   * Returns a row with all the routing in it. Call sumRules first where the rules were run. Each entry is in the
   * form:<br>
   * <br>
   * RsEmp/ID#/BlockID <br>
   * If there is a RC or RA entry whose ID matches a block entry with the same id, it is ignored.
   *
   * @param profile
   *          The profile row for first/last
   *
   * @return The row of everyone involved in routing.
   */
  protected static GRow getRouting(GRow profile) {
    GRow grOut = new GRow();
    String[] sa = route_.toStringArray();

    // RA approvals are skipped when a matching BA block exists. RC approvals are skipped when a
    // matching RA exists, unless a BA also exists, which lets them through.
    extractRoute(grOut, profile, sa, "RA", "BA", null, 0x02);
    extractRoute(grOut, profile, sa, "RC", "RA", "BA", 0x08);

    return grOut;
  }

  /**
   * Sort out the routings based on the rule action commands
   */
  private static void extractRoute(GRow grOut, GRow profile, String[] sa, String ra, String rablock,
      String blockOverride, int role) {
    String[] sa1;
    GRow gra;
    GRow out = new GRow(); // sorted out jcouserIds
    for (int i = 0; i < sa.length; i++) {
      if (sa[i].startsWith(ra)) { // require approval
        gra = null;

        sa1 = GUtil.getTokens(sa[i], '/');
        int ln = sa1.length;
        int order = 0;
        String who = "";

        if (ln > 1) {
          who = sa1[1];
          order = 1;
        }
        if (ln > 2) {
          // Order defaults to 1 and is kept at 1 or more. For example "RA/X/0" gives order 1 and
          // "RA/X/3" gives order 3.
          order = (int) Math.max(1, GUtil.str2num(sa1[2]));
        }

        int k = GUtil.startsWith(sa, rablock + who);
        if (k != -1) {
          if (blockOverride == null) {
            continue;
          } // ignore it, it's blocked

          // does the block override?
          k = GUtil.startsWith(sa, blockOverride + who);
          if (k == -1) { // doesn't block override
            continue;
          }
        }

        if (who.length() == 0) { // 1st/last
          gra = new GRow();
          gra.setText(0, profile.getText(7));
          gra.setText(1, profile.getText(8));
          gra.setText(2, profile.getText(9));
          gra.setText(3, profile.getText(10));
          gra.setNumber(ORDER, order); // save it

        } else {
          // A named approver's variable must hold exactly "id^name". Any other format is skipped.
          sa1 = GUtil.getTokens(G.vars.getText(who), '^');
          if (sa1.length == 2) { // ok format ?
            gra = new GRow();
            gra.setText(0, sa1[0]); // jcouserId
            gra.setText(1, sa1[1]); // name
            gra.setText(2, ""); // no phone
            gra.setText(3, ""); // no email
            gra.setNumber(ORDER, order); // save it
          }
        }
        if (gra != null) { // found?
          gra.setNumber(4, role); // role & who
          gra.setNumber(6, 0x02); // approval
          out.addRow(gra);
        }
      }
    }

    // Sorts by column 4, which holds the role, so all rows from one call share one key.
    out.sort(4, true); // sort by n4

    // export the rows
    int cnt = out.count();
    for (int i = 0; i < cnt; i++) {
      grOut.addRow(out.getRow(i));
    }
  }

  /**
   * Collects all of the flags for all of the rules.
   */
  protected static void sumRules() {
    String[] flags = new String[2];
    flags[1] = flags[0] = "";
    GVector v = new GVector();
    route_.removeAllElements(); // we get this when ready for it.
    int[] whoBits = new int[1];
    whoBits[0] = 0;
    sumRule(G.data.getRow("EXC"), flags, v, whoBits);

    // sum expenses
    GRow grExp = G.data.getRow("EXP");
    GRow grExc, grChilds;
    for (int i = grExp.count() - 1; i >= 0; i--) {
      grExc = grExp.getRow(i);
      sumRule(grExc.getRow(44), flags, v, whoBits);
      grChilds = grExc.getRow(46);
      for (int j = grChilds.count() - 1; j >= 0; j--) {
        sumRule(grChilds.getRow(j).getRow(44), flags, v, whoBits);
      }
    }

    // set results. Flags are X or empty.
    GRow gr = G.data.getRow("CLM");
    gr.setText(54, flags[0]);
    gr.setText(55, flags[1]);
    String s = "";
    if (v.size() > 0) {
      // final '/' needed!!
      s = "/" + GUtil.join(v.toStringArray(), "/") + "/";
    }

    gr.setText(59, s);
    whoE_ = whoBits[0];
  }

  /**
   * Calculations done in three places, so a single call is used.
   */
  private static void sumRule(GRow gr, String[] flags, GVector v, int[] whoBits) {
    GRow grExc, grTemp;
    for (int i = gr.count() - 1; i >= 0; i--) {
      grExc = gr.getRow(i);
      grTemp = grExc.getRow(16);
      if (grTemp.getText(2).equals("X")) {
        flags[0] = "X";
      }
      if (grTemp.getText(3).equals("X")) {
        flags[1] = "X";
      }
      String[] sa = grTemp.getArray(4);
      for (int j = 0; j < sa.length; j++) {
        boolean found = false;
        // Commands that start with "U" are collected into the user-interaction list. Any other
        // command is a routing entry for getRouting. Both lists are kept free of duplicates.
        if (sa[j].startsWith("U")) { // a user interaction
          for (int k = v.size() - 1; k >= 0; k--) {
            String s = (String) v.elementAt(k);
            if (s.equals(sa[j])) {
              found = true;
              break;
            }
          }
          if (!found) {
            v.addElement(sa[j]);
          }
        } else {
          for (int k = route_.size() - 1; k >= 0; k--) {
            String s = (String) route_.elementAt(k);
            if (s.equals(sa[j])) {
              found = true;
              break;
            }
          }
          if (!found) {
            route_.addElement(sa[j]);
          }
        }
      }
      whoBits[0] |= (int) grTemp.getNumber(1);
    }
  }

  /**
   * Refresh the cached EXC row.
   *
   */
  protected static void freeRes() {
    grExcepts = G.data.getRow("EXC");
  }

  /**
   * Called from user rule classes to set/delete a system receipt.
   *
   * @param add
   *          if true, adds or updates the receipt, otherwise -> deletes.
   * @param desc
   *          An array for fill-ins parameters. Null if none
   */
  protected void setReceipt(boolean add, String[] desc) {
    if (add) {
      TccBase.setReceipt(this.ruleid, desc, this.hasStop, this.grExp_);
    } else {
      TccBase.deleteReceipt(this.ruleid, this.grExp_);
    }
  }

  /**
   * Get the user runtime currency entry. All runtime values are indexed 5-9.
   *
   * @param i
   *          a value from 0 to 4
   *
   * @return The currency value currently set.
   */
  protected double getCurrency(int i) {
    return G.vars.getCurrency(this.stempre_ + (i + 5));
  }

  /**
   * Get the user runtime text entry. All runtime values are text indexed 5-9
   *
   * @param i
   *          a value from 0 to 4
   * @return The Text value currently set.
   */
  protected String getText(int i) {
    return G.vars.getText(this.stempre_ + (i + 5));
  }

  /**
   * Get the user runtime number entry. All runtime values are numbers indexed 5-9
   *
   * @param i
   *          a value from 0 to 4
   * @return The number value currently set.
   */
  protected double getNumber(int i) {
    return G.vars.getNumber(this.stempre_ + (i + 5));
  }

  /**
   * Returns the label array if specified for custom labels
   *
   * @return the array of labels
   */
  protected String[] getLabels() {
    return this.ulabs_;
  }

  /**
   * Run the rules manually and fill grOut with exceptions in the standard format.
   *
   * @param grIn
   *          The rows to run the rules on.
   * @param grOut
   *          The GRow to add the exceptions to.
   * @param f
   *          The filter being used
   */
  protected static void checkRules(GRow grIn, GRow grOut, GVarFilter f) {
    GRow gre = new GRow();
    runRules(GUtil.getWho(), 0, grIn, null, null, gre, null, f);
    grOut.setSize(0);
    getApplies(grOut, gre, GUtil.getWho());
  }

  /**
   * Return the filter used for the rule.
   *
   * @return The filter
   */
  protected GVarFilter getFilter() {
    return this.filter_;
  }

  /* ---------------------------------------------- */
  /* Private methods to support the abstract rules */
  /* ---------------------------------------------- */

  /**
   * Get the overrides for the user defaults and generic setting out of the properties file. stages are: 0 = policy, 1
   * = who and type, 2 = actions, 3 = freq and form, 4 = labels
   *
   * @param pre
   *          The property part being overridden
   * @param defaultValue
   *          The default value of vars to use
   */
  private String getOverride(String pre, String defaultValue) {
    String s = this.stempre_ + pre;
    if (G.vars.exists(s)) {
      defaultValue = G.vars.getText(s);
    }
    return defaultValue;
  }

  /*
   * Resolves a class by name, rethrowing a missing class as NoClassDefFoundError.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Returns true if any Exception or Query in the row applies to the given who
   *
   * @param gr
   *          Who exception field row
   *
   * @return true if one rule uses the user
   */
  protected static boolean anyApply(GRow gr, int forWho) {
    TccRule tr;
    int cnt = 0;
    for (int i = gr.count() - 1; i >= 0; i--) {
      GRow grTemp = gr.getRow(i);
      tr = getRule(grTemp);
      if (tr == null) {
        tr = (TccRule) revHash_.get(grTemp.getText(17));
      }
      if (tr != null) {
        if ((forWho & tr.diswho) != 0) { // does who apply?
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Run a single user rule name
   *
   * @param s
   *          The user rule name
   */
  protected static void runUserRule(String s) {
    runUserRule(new String[] { s });
  }

  /**
   * Run any rule that has a name which matches any the names in the sa1 parameter
   *
   * @param sa1
   *          The user rule names
   */
  protected static GRow runUserRule(String[] sa1) {
    GVarFilter fl;
    int count = revObjectsEx_.size();
    boolean go = false;

    int who = GUtil.getWho();

    // setup output
    if (grOut_ == null) {
      // Output is shared through the static grOut_, so exceptions raised by the matched rules
      // during run land here. The call to run bypasses runEx, so phase, form and filter exactness
      // are not checked.
      grOut_ = new GRow();
    }
    GRow grOut = grOut_;
    grOut.setSize(0);

    fl = G.vars.getFilter();
    for (int i = 0; i < count; i++) {
      TccRule r = (TccRule) revObjectsEx_.elementAt(i);
      String[] sa = r.user_;

      if (sa == null) {
        continue;
      } // not user defined?

      for (int j = sa1.length - 1; j >= 0; j--) { // check for a hit
        for (int k = sa.length - 1; k >= 0; k--) {
          // A rule runs when one of its user names matches, ignoring case, and its filter accepts
          // the current filter.
          go = sa1[j].equalsIgnoreCase(sa[k]) && r.filter_.applies(fl);
          if (go) {
            break;
          }
        }
        if (go) {
          break;
        }
      }

      if (go) { // matches the user pref
        r.run(null, null, null);
      }
    }

    return getApplies(new GRow(), grOut, who);
  }

  /*
   * set and get rule methods
   */
  /**
   * Returns the rule
   *
   * @param gr
   *          The Q or Exc
   * @return the rule
   */
  public static TccRule getRule(GRow gr) {
    return (TccRule) gr.getRow(16).getObject(0);
  }

  /**
   * Set the rule value
   */
  private static void setRule(GRow gr, TccRule r) {
    gr.getRow(16).setObject(0, r);
  }

  /**
   * Create an exception row. The columns of the row are set according to the rule constraints.
   *
   * @return The created row
   */
  protected GRow createException(String[] sa) {
    GRow gr = createException(new GRow(), sa, null);
    if (grOut_ != null) {
      grOut_.add(gr);
    }
    return gr;
  }

  /**
   * Fills the given row as an exception row for this rule.
   *
   * @return The filled row
   */
  private GRow createException(GRow gr, String[] sa, String rid) {
    gr.setText(0, this.rule);
    gr.setText(2, "F");
    // if sa missing, assume no expansions wanted
    gr.setText(3, (sa == null) ? this.label : GUtil.parseText(this.label, sa));
    gr.setText(4, (sa == null) ? this.text : GUtil.parseText(this.text, sa));
    // Column 15 keeps the fill-ins as "a:b:", each value followed by ':'.
    gr.setText(15, (sa == null) ? "" : parms2string(sa));

    GRow gra = gr.getRow(16);
    gra.setObject(0, this); // store rule
    gr.setText(17, rid != null ? rid : this.ruleid);

    setFlags(gr);

    // Marks the rule as fired so that runEx does not delete its D receipt.
    this.fired_ = true; // must have done one or it wouldn't have fired

    /* Receipts */
    if (hasActions(gr, 256)) {
      GVector v = getActions(gr, 256);
      String amt;
      if (this.grExp_ == null) {
        amt = "";
      } else {
        amt = G.format(this.grExp_.getNumber(3));
      }
      for (int i = v.size() - 1; i >= 0; i--) {
        TccAction ta = (TccAction) v.elementAt(i);
        String wtext = ta.wtext;
        if (sa != null) {
          wtext = GUtil.parseText(wtext, sa);
        }
        // A missing stop flag counts as "Y".
        boolean hstop = ta.extra == null || (ta.extra != null && ta.extra.equals("Y")); // null means Y
        TccBase.setReceipt("D:" + this.ruleid, new String[] { wtext, amt }, hstop, this.grExp_);
      }
    }

    return gr;
  }

  /**
   * Re-run the expense rules for a single expense and copy the applying exceptions to grOut. New rows added are
   * reported using createException.
   *
   * @param grOut
   *          output
   * @param grExps
   *          All of the expenses global
   * @param grExp
   *          The expense being checked
   * @param grOld
   *          The old row
   * @param grPar
   *          The parent which may be null
   */
  protected static void checkExp(GRow grOut, GRow grExps, GRow grExp, GRow grOld, GRow grPar) {
    GRow grTemp;

    /*
     * mark the rows created by earlier rule runs
     */
    GRow gre = grExp.getRow(44);
    // Stale-marking step: rows left at "F" by an earlier run become "X"; a rule that fires again
    // reuses its row through findRow and createException rewrites column 2 to "F", so only rows no
    // rule re-raised are still "X" at cleanup.
    for (int i = gre.count() - 1; i >= 0; i--) {
      grTemp = gre.getRow(i);
      if (grTemp.getText(2).equals("F")) {
        grTemp.setText(2, "X");
      }
    }

    /* Run the rules which apply to expenses */
    runRules(GUtil.getWho(), 1, grExps, grExp, grPar, null, grOld, G.vars.getFilter());

    /* Clean up */
    for (int i = gre.count() - 1; i >= 0; i--) { // Cleanup
      // Anything still marked "X" was not re-raised by this run and is dropped. Deleting while
      // walking backwards keeps the remaining indexes valid.
      if (gre.getRow(i).getText(2).equals("X")) {
        gre.delete(i); // remove it
      }
    }

    /* Copy the queries and exceptions to grOut */
    grOut.setSize(0);
    getApplies(grOut, gre, GUtil.getWho());
  }

  /**
   * Returns true if the answer in field 14 satisfies the rule's interaction type and no stop applies.
   */
  protected static boolean isOk(TccRule tr, GRow gr) {
    boolean rc = true;
    char c = tr.disid;
    String value = gr.getText(14);
    boolean empty = value.length() == 0;
    switch (c) {
    case '3':
      if (empty) { // we must have an answer
        rc = false;
      }
      break;
    case '4':
    case '5': {
      if (empty) { // we must have an answer
        rc = false;
        break;
      }
      if (tr.diswhy != null) {
        // For '4' and '5', an answer whose value is listed between slashes in the why string fails
        // unless a reason is given in column 21, as TccExcPStd shows and checks it.
        if (tr.diswhy.indexOf("/" + value + "/") != -1) { // a 'why' flag set?
          if (gr.isBlank(21)) { // no overriding reason?
            rc = false;
          }
        }
      }
      break;
    }
    case '6':
    case '7':
    case '8':
      if (empty) { // we must have an answer
        rc = false;
      }
      // '7' rejects a NO answer and '8' rejects a YES answer unless a reason is given. '6' only
      // requires an answer.
      if (c == '6' || !value.equals(c == '7' ? GUtil.NO : GUtil.YES)) {
        break;
      }
      if (gr.isBlank(21)) { // no overriding reason?
        rc = false; // then not OK
      }
      break;
    }

    // a stop must always result in a rejection..
    rc &= getStop(tr, gr) == null;

    return rc;
  }

  /*
   * ***************** preference rules handling **************************
   */

  /**
   * Returns a bit string representing who rules apply for.
   *
   * @return The who in an int
   */
  protected static int getWhoE() {
    sumRules();
    int w = whoE_;
    // A who value of -1 is taken from FeList instead.
    if (w == -1) {
      w = ((FeList) G.getObject("exc.fe.FeList")).getWhoE();
    }
    return w;
  }

  /**
   * Run all enabled preference rules for the current user with the current filter.
   *
   * @return The grOut Returned internally sorted GRow containing the exceptions
   *
   * @see #runRuleEx(int, boolean, String[], GVarFilter)
   */
  protected static GRow runRules() {
    return runRuleEx(GUtil.getWho(), true, null, G.vars.getFilter());
  }

  /**
   * Run the rule engine and return the filtered results based on a filter.
   *
   * @param filter
   *          The filter
   *
   * @return The grOut Returned internally sorted GRow containing the exceptions
   *
   * @see #runRuleEx(int, boolean, String[], GVarFilter)
   */
  protected static GRow runRules(GVarFilter filter) {
    return runRuleEx(GUtil.getWho(), true, null, filter);
  }

  /**
   * Run the rules and return only the specified rule id.
   *
   * @param id
   *          An id of a rule to run
   *
   * @return the returned row
   *
   * @see #runRuleEx(int, boolean, String[], GVarFilter)
   */
  protected static GRow runRules(String id) {
    return runRules(new String[] { id });
  }

  /**
   * Run the rules and return only the specified rule ids.
   *
   * @param ids
   *          The ids of the rules or null
   *
   * @return the returned row
   *
   * @see #runRuleEx(int, boolean, String[], GVarFilter)
   */
  protected static GRow runRules(String[] ids) {
    return runRuleEx(GUtil.getWho(), true, ids, G.vars.getFilter());
  }

  /**
   * Launches the expense preference exceptions with all filters. Return values in grOut are EXC rows.
   *
   * @param forWho
   *          For who are we running?
   * @param all
   *          If false, queries are dropped
   * @param ids
   *          The ids of specific rules to return, or null for all.
   * @param filter
   *          The filter being used
   *
   * @return The grOut Returned internally sorted GRow containing the exceptions
   */
  protected static GRow runRuleEx(int forWho, boolean all, String[] ids, GVarFilter filter) {
    TccRule t = null; // internal busines rule
    // 0x20 and 0x40 are the who values that enable the synthetic rule rows below.
    boolean fExcept = GUtil.getWho() == 0x20;
    boolean fAudit = GUtil.getWho() == 0x40;

    // set up for CM and audit report
    if (fExcept || fAudit) {
      t = new TccRule();
      // Synthetic rule: id "-1", name "_EX", frequency 'O' (runs only in phase RULE), who letters
      // "*" and type "E1", no actions and a blank label. It is never added to revObjectsEx_.
      t.setValues(null, "", new String[] { "-1", "_EX", "O", "*^E1", "", "^" });
    }

    /* Set the rules up for just PreRule, and then run */
    GRow grOut = new GRow();

    GRow grExceptions = G.data.getRow("EXC"); // general exceptions
    int count = grExceptions.count();
    for (int i = count - 1; i >= 0; i--) { // set pre or cm
      GRow grTemp = grExceptions.getRow(i);
      // Same mark-and-sweep as checkExp: fired rows go to "X" here and are either revived to "F"
      // by createException or deleted in cleanUp after the run.
      if (grTemp.getText(2).equals("F")) {
        grTemp.setText(2, "X");
      } else if (fExcept || fAudit) { // needed for CM and audit
        grTemp.setText(18, "E");
        grTemp.setText(19, "1");
        setRule(grTemp, t);
        grOut.add(grTemp);
      }
    }

    /* Handle the pre-rules for the expenses */

    GRow grExpenses = G.data.getRow("EXP");
    count = grExpenses.count();
    GRow grExpExc;
    GRow grTemp1;
    GRow grExpenses1 = null;
    GRow grTemp = null;
    // k == 0 handles the expense itself. k == 1 walks its children in column 46. When k is 1,
    // grTemp is switched to each child, so the parent set at column 7 is the row that owns the
    // exception list.
    for (int i = 0; i < count; i++)
      for (int k = 0; k < 2; k++) {
        grTemp = grExpenses.getRow(i);
        int countn = 1;
        if (k == 1) {
          grExpenses1 = grTemp.getRow(46);
          countn = grExpenses1.count();
        }
        for (int n = 0; n < countn; n++) {
          if (k == 1) {
            grTemp = grExpenses1.getRow(n);
          }

          grExpExc = grTemp.getRow(44);
          int count1 = grExpExc.count();
          for (int j = count1 - 1; j >= 0; j--) {
            grTemp1 = grExpExc.getRow(j);
            if (grTemp1.getText(2).equals("F")) {
              grTemp1.setText(2, "X");
            } else if (fExcept || fAudit) { // needed for CM and Audit
              grOut.add(grTemp1);
              grTemp1.setObject(7, grTemp); // set parent
            }
          }
        }
      }

    // ----------------------------------------------------------------
    // Pre
    runRules(forWho, 0, grExpenses, null, null, grOut, null, filter);
    // ----------------------------------------------------------------

    // ----------------------------------------------------------------
    // Normal rules, exclude PreRules
    GVarFilter fl1 = filter.copy(); // make fresh
    // Phase 1 runs once per expense and phase 2 once per child, each with the filter date set to
    // that row's date. A rule whose frequency is 'O' runs only in phase 0, and every other rule
    // only in phases 1 and 2.
    for (int i = 0; i < count; i++) {
      GRow gr = grExpenses.getRow(i);
      fl1.setDate(gr.getDate(2)); // set the date
      runRules(forWho, 1, grExpenses, gr, null, grOut, gr, fl1);
      if (gr.hasField(46)) {
        GRow gra = gr.getRow(46);
        int counta = gra.count();
        for (int j = 0; j < counta; j++) {
          GRow grb = gra.getRow(j);
          fl1.setDate(grb.getDate(2)); // set the date
          runRules(forWho, 2, grExpenses, grb, gr, grOut, grb, fl1);
        }
      }
    }
    // ----------------------------------------------------------------

    /*
     * Filter out non-applies rows and count what's in there.
     */
    filterOut(grOut, forWho, all, ids);

    /*
     * Clean up the old rows or F's
     */
    cleanUp(forWho);

    // Save last for later use
    lastExc_ = grOut;

    return grOut;
  }

  /**
   * Get the last full rule engine run for use later, say to query for stops etc...
   *
   * @return The GRow of all of the Exceptions and Queries
   */
  protected static GRow getResult() {
    return lastExc_ != null ? lastExc_ : new GRow();
  }

  /**
   * Filter out rows which do not meet our criteria. There are various reasons why a row does not meet the criteria,
   * such as who setting and explicit naming of rules to run. Queries are removed unless all is set.
   *
   * @param grOut
   *          The row to be processed
   * @param forWho
   *          The who bit
   * @param all
   *          If true, queries are kept.
   * @param ids
   *          The rule ids or null
   */
  protected static void filterOut(GRow grOut, int forWho, boolean all, String[] ids) {
    int count = grOut.count();
    for (int i = count - 1; i >= 0; i--) {
      GRow grTemp = grOut.getRow(i);
      // Comment rows are always kept and typed as "E". Every other row must carry a rule object,
      // which the code reads without a null check.
      if (grTemp.getText(2).equals("C")) { // an comment
        grTemp.setText(18, "E"); // always an E!
        continue;
      }
      char c = grTemp.getText(18).charAt(0); // get the type
      TccRule tr = getRule(grTemp);
      if ((forWho & tr.diswho) == 0 // not for who applies
          || (c == 'Q' && !all) // queries only when all
          || (ids != null && // name check
          GUtil.find(ids, grTemp.getText(17)) == -1)) {
        grOut.delete(i);
      }
    }
  }

  /**
   * Clean up the rules from this run leaving only those that have been flagged as Qs or Es
   */
  private static void cleanUp(int forWho) {
    // clean up the rows in the general exceptions
    GRow grTemp;
    GRow grExceptions = G.data.getRow("EXC");
    int count = grExceptions.count();
    for (int i = count - 1; i >= 0; i--) {
      grTemp = grExceptions.getRow(i);
      if (grTemp.getText(2).equals("X")) {
        grExceptions.delete(i);
      }
    }

    /* Clean up expense rows */
    cleanUpExp(G.data.getRow("EXP"), true);
  }

  /**
   * This cleanup is used for main and child rows
   *
   * @param grExp
   *          The rows to be cleaned up
   * @param recurse
   *          If true, do the child as well. False if being called for a child
   */
  private static void cleanUpExp(GRow grExp, boolean recurse) {
    GRow grExpExc;
    GRow grTemp;
    GRow grTemp1;
    int count = grExp.count();
    for (int i = 0; i < count; i++) {
      grTemp = grExp.getRow(i);

      // if an expense, remove X's in exceptions
      grExpExc = grTemp.getRow(44);
      int count1 = grExpExc.count();
      for (int j = count1 - 1; j >= 0; j--) {
        grTemp1 = grExpExc.getRow(j);
        if (grTemp1.getText(2).equals("X")) {
          grExpExc.delete(j);
        }
      }

      // If a main row, do the children
      if (recurse && !grTemp.isBlank(46)) {
        cleanUpExp(grTemp.getRow(46), false); // recurse down one level
      }
    }
  }
}
