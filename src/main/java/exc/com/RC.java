/*
 * Integer result codes kept as shared constants: GOOD is 0 and FAILED is -1, and the rest name
 * specific conditions. Each value is distinct, so a code maps back to exactly one name.
 */
package exc.com;

public class RC
{
public static final int FAILED   = -1;
public static final int GOOD     = 0;
public static final int CONN_REFUSED = 2;
public static final int DIR_PASSWORD_EXPIRED = 1123;
public static final int CANCEL   = 1;
public static final int CORRUPT_BUFFER  = 3;
public static final int UNKNOWN_ROLE = 4; // local role - profile data not found

public static final int DATE_TOO_LARGE = 500;
public static final int TRANS_IO_ERROR = 1250;
// custom error codes
public static final int EMPNO_NOT_FOUND = 5004;
public static final int ACCT_INVALID = 5001;

public static final int DIR_INVALID_PASSWORD = 1114;
public static final int DIR_UNKNOWN_USER = 1115; 

public static final int PREFILL_SUBMIT_ERROR = 3511;
public static final int ITEM_ACCT_INVALID = 5002;
}
