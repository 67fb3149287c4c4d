package exc.tea;

/* ============================================================================
 * Class TccRev
 * 
 * Holds the who, rule, label and text of one entry and any further opens.
 */

public class TccRev
{
/* ----------------------------------------------------------------------------
 * Variables
 */
  protected String who;
  protected String rule    = null;
  protected String label   = null;    // Button label
  protected String text    = null;   // Title text
  protected String[] open  = null;    // Parts after the fourth, if any


/* -----------------------------------------------------------------------------
 * Construct
 * 
 *  Builds the entry from its parts; rule "OK" makes the entry SA's
 */

  public TccRev(String[]parts)
  {
    // Needs at least four parts, or the fixed indexes below throw.
    who = parts[0];
    rule = parts[1];
    // Rule "OK" overrides whatever who was given with "SA".
    if (rule.equals("OK"))
    {
      who = "SA";
    }
    label = parts[2];
    text = parts[3];
    // Example: six parts give count 2, so open holds parts 4 and 5; exactly four parts leave open
    // null.
    int count = parts.length - 4;
    if (count > 0)
    {
      open = new String[count];
      for (int ix = 0; ix < count; ++ix)
      {
        open[ix] = parts[4 + ix];
      }
    }
  }
}
