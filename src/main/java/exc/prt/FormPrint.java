package exc.prt;

/**
 * Interface for Programmer defined Form level printing.
 */
public interface FormPrint
{
	/**
	 * Called with no arguments, so the implementing form must hold whatever state it needs to
	 * print.
	 */
	public void print ();
}
