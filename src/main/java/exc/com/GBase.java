/*
 * Constants shared across the package: two byte codes named for reading and writing, and a set of
 * int flags. Each flag is a distinct power of two, so several can be combined into one mask with
 * bitwise OR and tested with bitwise AND.
 */
package exc.com;

public class GBase {

	public static final byte READ	= 0;
	public static final byte WRITE 	= 1;

	/**
	 * NONE is the empty mask, with no flag bits set.
	 */
	public static final int NONE = 0x00;
	public static final int EMPLOYEE = 0x01;
	public static final int APPROVER = 0x02;
	public static final int PREPARER = 0x04;
	public static final int REVIEWER = 0x08;
	public static final int DATAENTRY = 0x10;
	public static final int EXCEPTION_PROCESSOR = 0x20;
	public static final int POST_AUDITOR = 0x40;
	public static final int RECEIPT_PROCESSOR = 0x80;
	public static final int CHECK_APPROVER = 0x100;
	public static final int TECH_ADMIN = 0x200;
	public static final int TABLE_ADMIN = 0x400;
	public static final int CHECK_FINAL_APPROVER = 0x800;
	public static final int REPORT_ADMIN = 0x1000;
	public static final int SYSTEM_ADMIN = 0x2000;
	public static final int SUBFOR = 0x4000;
	public static final int BYPASS = 0x8000;
	public static final int RELO_PLAN_ADMIN = 0x10000;
	public static final int POOLID = 0x20000;

	/**
	 * FORCEPRF belongs to a separate flag set; its value equals EMPLOYEE, so it must not be mixed
	 * into the same mask.
	 */
	public static final int FORCEPRF = 0x1;


}
