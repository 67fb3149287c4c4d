/*
 * Same preparer editor, set for category "S" in its constructor.
 */
package exc.fe;

public class FePref3 extends FePref2 
{
public FePref3()
{
	prepfor_ = "S";	
}
}
