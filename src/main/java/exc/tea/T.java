/*
 * Holds only shared constants. There is a table of twenty-one six-character codes, four one-letter
 * codes and twenty-two short String tags, followed by many groups of int constants. Each int group
 * shares a name prefix and counts up from zero with no gaps, so a name picks out one position
 * within its group. Sixteen of those prefixes match a String tag of the same text. The numbering
 * is the rule to keep: within a group each value is unique, and existing values should stay where
 * they are for any code already built on them.
 */
package exc.tea;

/**
 * No instance fields and no constructor are declared. The implicit public no-argument constructor
 * exists, but an instance carries no state, so every member is read through the class name, as in
 * T.EXP_DESCR.
 */
public class T {

    /**
     * Twenty-one codes, each six characters starting with GEN; the last five differ only in a
     * final digit from 1 to 5. Their positions are fixed by this literal, so index 0 is GENCHG and
     * index 20 is GENOP5. Inserting a code anywhere but the end moves every later code to a new
     * index.
     */
    public static final String[] genCodes_ = {"GENCHG", "GENSPO", "GENINT", "GENADV", "GENCAD", "GENPAY",
            "GENCAR", "GENSAT", "GENCRD",
            "GENAIR", "GENREL", "GENGOV", "GENPRE", "GENPER", "GENVAT", "GENDIE", "GENOP1", "GENOP2", "GENOP3", "GENOP4",
            "GENOP5"};
    /**
     * Four one-letter codes, all distinct. As compile-time String constants they can be switch
     * case labels. Compare a string read or built at run time against them with equals, since such
     * a string need not be the same object as the literal.
     */
    public static final String EMPLOYEE = "E";
    public static final String PREPARER = "P";
    public static final String SUBFOR = "S";
    public static final String DATAENTRY = "D";
    /**
     * Each tag's value repeats its name, except BLOB. CLM, EMP, ACT, AAL, ADV, ATT, CMT, EXP, EXC,
     * MIS, CCR, PDM, PDX, CRD, REC and VAT also name a prefix of an int group below. CARD, EVT,
     * LOC, DET, BLOB and ADVMOD have no such group, and the ACU group below has no tag.
     */
    public static final String CARD = "CARD";
    public static final String CLM = "CLM";
    public static final String EMP = "EMP";
    public static final String ACT = "ACT";
    public static final String AAL = "AAL";
    public static final String ADV = "ADV";
    public static final String ATT = "ATT";
    public static final String CMT = "CMT";
    public static final String EVT = "EVT";
    public static final String EXP = "EXP";
    public static final String EXC = "EXC";
    public static final String MIS = "MIS";
    public static final String CCR = "CCR";
    public static final String LOC = "LOC";
    public static final String DET = "DET";
    /**
     * The only tag whose value differs from its name. Code matching on the value must use FRM, and
     * a search of data for the text BLOB will not find it.
     */
    public static final String BLOB = "FRM";
    public static final String PDM = "PDM";
    public static final String PDX = "PDX";
    public static final String CRD = "CRD";
    public static final String REC = "REC";
    public static final String VAT = "VAT";
    /**
     * The value begins with the text of ADV, so a prefix test such as startsWith(ADV) matches both
     * tags, while equals keeps them apart.
     */
    public static final String ADVMOD = "ADVMOD";
    // expense fields
    public static final int EXP_EXPCODE = 0;
    public static final int EXP_DESCR = 1;
    public static final int EXP_EXPDATE = 2;
    /**
     * Here each plain amount at 3, 5, 7 and 9 is followed by its USD partner, so for these four
     * the partner of X is X + 1; for example, EXP_AMTTAX is 9 and EXP_AMTTAXUSD is 10. The step
     * does not hold for every amount: EXP_AMTUNALLOWUSD at 78 has no plain partner before it.
     */
    public static final int EXP_AMTEXP = 3;
    public static final int EXP_AMTEXPUSD = 4;
    public static final int EXP_AMTORIG = 5;
    public static final int EXP_AMTORIGUSD = 6;
    public static final int EXP_AMTSPOUSE = 7;
    public static final int EXP_AMTSPOUSEUSD = 8;
    public static final int EXP_AMTTAX = 9;
    public static final int EXP_AMTTAXUSD = 10;
    public static final int EXP_CHANGEDBY = 11;
    public static final int EXP_REIMBURSETEXT = 12;
    public static final int EXP_REIMBURSECODE = 13;
    public static final int EXP_AMTOVER = 14;
    public static final int EXP_PREFILLKEY = 15;
    public static final int EXP_RECREQ = 16;
    public static final int EXP_RECSUB = 17;
    public static final int EXP_LEDGERACT = 18;
    public static final int EXP_RESERVED = 19;
    public static final int EXP_PAYTEXT = 20;
    public static final int EXP_PAYCODE = 21;
    public static final int EXP_VENDOR = 22;
    public static final int EXP_VENDORCODE = 23;
    public static final int EXP_ACTNAME = 24;
    public static final int EXP_CURCODE = 25;
    public static final int EXP_CURRENCY = 26;
    public static final int EXP_EXRATE = 27;
    public static final int EXP_LOWRATE = 28;
    public static final int EXP_HIGHRATE = 29;
    public static final int EXP_LOCATION = 30;
    public static final int EXP_STATE = 31;
    public static final int EXP_COUNTRY = 32;
    public static final int EXP_CATEGORY = 33;
    public static final int EXP_PURPOSE = 34;
    public static final int EXP_AIRCODE = 35;
    public static final int EXP_AIRCITY = 36;
    public static final int EXP_LOC_MIS = 37;
    public static final int EXP_PREPAY = 38;
    public static final int EXP_PREPAYDATE1 = 39;
    public static final int EXP_PREPAYDATE2 = 40;
    public static final int EXP_REASONMISSING = 41;
    public static final int EXP_REASONNOCARD = 42;
    /**
     * Values 43 to 46 have names ending in the tags ATT, EXC, CMT and EXP, and EXP_PDM, EXP_VAT
     * and EXP_REC follow at 79, 103 and 106. They are int positions in this group, not the tag
     * strings, so tag matching still uses the String constants above.
     */
    public static final int EXP_ATT = 43;
    public static final int EXP_EXC = 44;
    public static final int EXP_CMT = 45;
    public static final int EXP_EXP = 46;
    /**
     * The numbered fields form contiguous runs: OPENIND1 to 6 at 47 to 52, OPENDATE1 to 2 at 53 to
     * 54, OPENNUM1 to 10 at 55 to 64 and OPENTEXT1 to 10 at 65 to 74. So EXP_OPENNUMn is 54 + n
     * and EXP_OPENTEXTn is 64 + n, and a loop over one run can start at its first constant and
     * step by one.
     */
    public static final int EXP_OPENIND1 = 47;
    public static final int EXP_OPENIND2 = 48;
    public static final int EXP_OPENIND3 = 49;
    public static final int EXP_OPENIND4 = 50;
    public static final int EXP_OPENIND5 = 51;
    public static final int EXP_OPENIND6 = 52;
    public static final int EXP_OPENDATE1 = 53;
    public static final int EXP_OPENDATE2 = 54;
    public static final int EXP_OPENNUM1 = 55;
    public static final int EXP_OPENNUM2 = 56;
    public static final int EXP_OPENNUM3 = 57;
    public static final int EXP_OPENNUM4 = 58;
    public static final int EXP_OPENNUM5 = 59;
    public static final int EXP_OPENNUM6 = 60;
    public static final int EXP_OPENNUM7 = 61;
    public static final int EXP_OPENNUM8 = 62;
    public static final int EXP_OPENNUM9 = 63;
    public static final int EXP_OPENNUM10 = 64;
    public static final int EXP_OPENTEXT1 = 65;
    public static final int EXP_OPENTEXT2 = 66;
    public static final int EXP_OPENTEXT3 = 67;
    public static final int EXP_OPENTEXT4 = 68;
    public static final int EXP_OPENTEXT5 = 69;
    public static final int EXP_OPENTEXT6 = 70;
    public static final int EXP_OPENTEXT7 = 71;
    public static final int EXP_OPENTEXT8 = 72;
    public static final int EXP_OPENTEXT9 = 73;
    public static final int EXP_OPENTEXT10 = 74;
    public static final int EXP_DET_MIS = 75;
    public static final int EXP_PDMAPPLYIND = 76;
    public static final int EXP_UNALLOWIND = 77;
    public static final int EXP_AMTUNALLOWUSD = 78;
    public static final int EXP_PDM = 79;
    public static final int EXP_AMTREDUCEUSD = 80;
    public static final int EXP_GRPKEY = 81;
    public static final int EXP_PFDATES = 82;
    public static final int EXP_CREDITCARDNO = 83;
    public static final int EXP_PCTVAT = 84;
    public static final int EXP_AMTVAT = 85;
    public static final int EXP_WORK = 86;
    public static final int EXP_AMTRESUSD = 87;
    public static final int EXP_RESTYPE = 88;
    public static final int EXP_RESFOUND = 89;
    public static final int EXP_FLAGS = 90;
    public static final int EXP_EDESC = 91;
    public static final int EXP_EKEY = 92;
    /**
     * COM1 to COM10 sit at 93 to 102, so EXP_COMn is 92 + n.
     */
    public static final int EXP_COM1 = 93;
    public static final int EXP_COM2 = 94;
    public static final int EXP_COM3 = 95;
    public static final int EXP_COM4 = 96;
    public static final int EXP_COM5 = 97;
    public static final int EXP_COM6 = 98;
    public static final int EXP_COM7 = 99;
    public static final int EXP_COM8 = 100;
    public static final int EXP_COM9 = 101;
    public static final int EXP_COM10 = 102;
    public static final int EXP_VAT = 103;
    public static final int EXP_CATCODE = 104;
    public static final int EXP_CITY = 105;
    public static final int EXP_REC = 106;
    public static final int EXP_BILLDATE = 107;
    public static final int EXP_AMTBILL = 108;
    public static final int EXP_BILLCURR = 109;
    public static final int EXP_BILLRATE = 110;
    public static final int EXP_AMTQRY = 111;
    public static final int EXP_VATAMTOVER = 112;
    public static final int EXP_VATRECREQ = 113;
    public static final int EXP_VATRECSUB = 114;
    public static final int EXP_ADVKEY = 115;
    public static final int EXP_VATNUMREQ = 116;
    public static final int EXP_VATNUMSUB = 117;
    public static final int EXP_VATADJUST = 118;
    public static final int EXP_AMTVATCALC = 119;
    public static final int EXP_AMTVATCALCUSD = 120;
    public static final int EXP_MAN_PCT = 121;
    /**
     * Each group restarts at 0, so one number names different fields in different groups: 0 is
     * EXP_EXPCODE above and PDM_PDMDATE here. An int alone does not show its group; it must be
     * kept with its group's tag or used only in code for one group. This group holds 28 values, 0
     * to 27.
     */
    public static final int PDM_PDMDATE = 0;
    public static final int PDM_LODGING = 1;
    public static final int PDM_MEALS = 2;
    public static final int PDM_CITY_CODE = 3;
    public static final int PDM_CITY = 4;
    public static final int PDM_STATE = 5;
    public static final int PDM_COUNTRY = 6;
    public static final int PDM_COUNTRY_CODE = 7;
    public static final int PDM_LODGING_MTH = 8;
    public static final int PDM_MEALS_MTH = 9;
    public static final int PDM_REDUCE_PCT = 10;
    public static final int PDM_REDUCE_AMT = 11;
    /**
     * OPENIND1 to 5 sit at 12 to 16, OPENDATE1 to 5 at 17 to 21 and OPENNUM1 to 5 at 22 to 26, so
     * PDM_OPENDATEn is 16 + n.
     */
    public static final int PDM_OPENIND1 = 12;
    public static final int PDM_OPENIND2 = 13;
    public static final int PDM_OPENIND3 = 14;
    public static final int PDM_OPENIND4 = 15;
    public static final int PDM_OPENIND5 = 16;
    public static final int PDM_OPENDATE1 = 17;
    public static final int PDM_OPENDATE2 = 18;
    public static final int PDM_OPENDATE3 = 19;
    public static final int PDM_OPENDATE4 = 20;
    public static final int PDM_OPENDATE5 = 21;
    public static final int PDM_OPENNUM1 = 22;
    public static final int PDM_OPENNUM2 = 23;
    public static final int PDM_OPENNUM3 = 24;
    public static final int PDM_OPENNUM4 = 25;
    public static final int PDM_OPENNUM5 = 26;
    public static final int PDM_MIS = 27;
    /**
     * Six values, 0 to 5, with PDX_MIS closing the group.
     */
    public static final int PDX_PDXDATE = 0;
    public static final int PDX_PDXCODE = 1;
    public static final int PDX_AMTPDXUSD = 2;
    public static final int PDX_OPENIND1 = 3;
    public static final int PDX_OPENIND2 = 4;
    public static final int PDX_MIS = 5;
    /**
     * Sixty values, 0 to 59. Several names repeat ones in the CRD group with other numbers:
     * CLM_AMTTOCARD is 13 where CRD_AMTTOCARD is 1, and CLM_AMTCARDADJ is 28 where CRD_AMTCARDADJ
     * is 2. Copying between the two groups must therefore map name to name, never number to
     * number.
     */
    public static final int CLM_RPTKEY = 0;
    public static final int CLM_RPTTYPE = 1;
    public static final int CLM_RPTDESC = 2;
    public static final int CLM_RPTNAME = 3;
    public static final int CLM_RPTPURPOSE = 4;
    public static final int CLM_STARTDATE = 5;
    public static final int CLM_ENDDATE = 6;
    public static final int CLM_VERSION = 7;
    public static final int CLM_AMTRPT = 8;
    public static final int CLM_AMTRPTORIG = 9;
    public static final int CLM_AMTADV = 10;
    public static final int CLM_AMTNONRE = 11;
    public static final int CLM_AMTNET = 12;
    public static final int CLM_AMTTOCARD = 13;
    public static final int CLM_AMTTOPUR = 14;
    public static final int CLM_AMTTOEMP = 15;
    public static final int CLM_AMTTOCOMP = 16;
    public static final int CLM_TOEMPMETHOD = 17;
    public static final int CLM_AMTPAIDCARD = 18;
    public static final int CLM_AMTPAIDPUR = 19;
    public static final int CLM_AMTPAIDEMP = 20;
    public static final int CLM_PAIDEMPMETHOD = 21;
    public static final int CLM_AMTADVCLEARED = 22;
    public static final int CLM_AMTSPOUSE = 23;
    public static final int CLM_AMTCOMPANYPAID = 24;
    public static final int CLM_AMTNONALLOW = 25;
    public static final int CLM_AMTEXPENSES = 26;
    public static final int CLM_AMTCREDITS = 27;
    public static final int CLM_AMTCARDADJ = 28;
    public static final int CLM_PREPARETYPE = 29;
    public static final int CLM_RECREQNUM = 30;
    public static final int CLM_RECSUBNUM = 31;
    public static final int CLM_INDICATORS = 32;
    public static final int CLM_RPTSTATUS = 33;
    public static final int CLM_PROCRSN = 34;
    public static final int CLM_ACTTYPE = 35;
    public static final int CLM_OPENDATE1 = 36;
    public static final int CLM_OPENDATE2 = 37;
    public static final int CLM_OPENDATE3 = 38;
    public static final int CLM_OPENNUM1 = 39;
    public static final int CLM_OPENNUM2 = 40;
    public static final int CLM_OPENNUM3 = 41;
    public static final int CLM_OPENNUM4 = 42;
    public static final int CLM_OPENNUM5 = 43;
    public static final int CLM_OPENTEXT1 = 44;
    public static final int CLM_OPENTEXT2 = 45;
    public static final int CLM_OPENTEXT3 = 46;
    public static final int CLM_OPENTEXT4 = 47;
    public static final int CLM_OPENTEXT5 = 48;
    public static final int CLM_OPENTEXT6 = 49;
    public static final int CLM_OPENTEXT7 = 50;
    public static final int CLM_OPENTEXT8 = 51;
    /**
     * CLM_MIS is not last, since seven more values follow it up to 59. In ATT, CMT, CCR, PDM and
     * PDX the _MIS name does close the group, so an _MIS value cannot stand in for a group's
     * length.
     */
    public static final int CLM_MIS = 52;
    public static final int CLM_RPTCATEGORY = 53;
    public static final int CLM_PREFLAG = 54;
    public static final int CLM_POSTFLAG = 55;
    public static final int CLM_COMPID = 56;
    public static final int CLM_REFNUM = 57;
    public static final int CLM_RPTCATCODE = 58;
    public static final int CLM_UFLAGS = 59;
    /**
     * Twenty-eight values. The OPENTEXT run covers 2 to 21, so ACT_OPENTEXTn is n + 1, and WORK1
     * to WORK5 follow at 23 to 27.
     */
    public static final int ACT_DATE = 0;
    public static final int ACT_ACTNAME = 1;
    public static final int ACT_OPENTEXT1 = 2;
    public static final int ACT_OPENTEXT2 = 3;
    public static final int ACT_OPENTEXT3 = 4;
    public static final int ACT_OPENTEXT4 = 5;
    public static final int ACT_OPENTEXT5 = 6;
    public static final int ACT_OPENTEXT6 = 7;
    public static final int ACT_OPENTEXT7 = 8;
    public static final int ACT_OPENTEXT8 = 9;
    public static final int ACT_OPENTEXT9 = 10;
    public static final int ACT_OPENTEXT10 = 11;
    public static final int ACT_OPENTEXT11 = 12;
    public static final int ACT_OPENTEXT12 = 13;
    public static final int ACT_OPENTEXT13 = 14;
    public static final int ACT_OPENTEXT14 = 15;
    public static final int ACT_OPENTEXT15 = 16;
    public static final int ACT_OPENTEXT16 = 17;
    public static final int ACT_OPENTEXT17 = 18;
    public static final int ACT_OPENTEXT18 = 19;
    public static final int ACT_OPENTEXT19 = 20;
    public static final int ACT_OPENTEXT20 = 21;
    public static final int ACT_COA = 22;
    public static final int ACT_WORK1 = 23;
    public static final int ACT_WORK2 = 24;
    public static final int ACT_WORK3 = 25;
    public static final int ACT_WORK4 = 26;
    public static final int ACT_WORK5 = 27;
    /**
     * Unlike every other group, these seven are not final. They are not compile-time constants, so
     * they cannot be switch case labels, and each use reads the field's current value at run time
     * instead of a copied literal.
     */
    public static int AAL_EXPDATE = 0, AAL_DEFIND = 1, AAL_ACTNAME = 2, AAL_PERCENT = 3, AAL_AMTEXPENSE = 4, AAL_AMTCREDIT = 5, AAL_CREDITCARDNO = 6;
    /**
     * Fourteen values. ADV_MIS at 11 is followed by ADV_AMTSRC and ADV_CURCODE, and ADV_CURCODE is
     * 13 where EXP_CURCODE is 25.
     */
    public static final int ADV_TYPE = 0;
    public static final int ADV_AMT = 1;
    public static final int ADV_ADVDATE = 2;
    public static final int ADV_NUM = 3;
    public static final int ADV_LOCOBTAINED = 4;
    public static final int ADV_CLEARED = 5;
    public static final int ADV_CLEARCODE = 6;
    public static final int ADV_OPENTEXT1 = 7;
    public static final int ADV_OPENTEXT2 = 8;
    public static final int ADV_OPENTEXT3 = 9;
    public static final int ADV_OPENTEXT4 = 10;
    public static final int ADV_MIS = 11;
    public static final int ADV_AMTSRC = 12;
    public static final int ADV_CURCODE = 13;
    /**
     * Ten values, 0 to 9; ATT_OPENNUM1 at 4 comes before the four OPENTEXT names at 5 to 8.
     */
    public static final int ATT_DATE = 0;
    public static final int ATT_NAME = 1;
    public static final int ATT_TITLE = 2;
    public static final int ATT_COMPANY = 3;
    public static final int ATT_OPENNUM1 = 4;
    public static final int ATT_OPENTEXT1 = 5;
    public static final int ATT_OPENTEXT2 = 6;
    public static final int ATT_OPENTEXT3 = 7;
    public static final int ATT_OPENTEXT4 = 8;
    public static final int ATT_MIS = 9;
    /**
     * Eight values, 0 to 7.
     */
    public static final int CMT_SUBJECT = 0;
    public static final int CMT_NAME = 1;
    public static final int CMT_COMMENTS = 2;
    public static final int CMT_OPENTEXT1 = 3;
    public static final int CMT_OPENTEXT2 = 4;
    public static final int CMT_OPENTEXT3 = 5;
    public static final int CMT_OPENTEXT4 = 6;
    public static final int CMT_MIS = 7;
    /**
     * Twenty-six values. The six BLANK names fill 8 to 13 and occupy positions like any other, so
     * they count toward the group's length of 26 and sit between EXC_EXPENSE at 7 and EXC_ANSWER
     * at 14.
     */
    public static final int EXC_EXCRULE = 0;
    public static final int EXC_POLICY = 1;
    public static final int EXC_TYPE = 2;
    public static final int EXC_CATEGORY = 3;
    public static final int EXC_TEXT = 4;
    public static final int EXC_AMT1 = 5;
    public static final int EXC_AMT2 = 6;
    public static final int EXC_EXPENSE = 7;
    public static final int EXC_BLANK1 = 8;
    public static final int EXC_BLANK2 = 9;
    public static final int EXC_BLANK3 = 10;
    public static final int EXC_BLANK4 = 11;
    public static final int EXC_BLANK5 = 12;
    public static final int EXC_BLANK6 = 13;
    public static final int EXC_ANSWER = 14;
    public static final int EXC_PARMS = 15;
    public static final int EXC_OBJ = 16;
    public static final int EXC_ID = 17;
    public static final int EXC_EQFLAG = 18;
    public static final int EXC_ITEM = 19;
    public static final int EXC_CONDITION = 20;
    public static final int EXC_OPENTEXT1 = 21;
    public static final int EXC_OPENTEXT2 = 22;
    public static final int EXC_OPENTEXT3 = 23;
    public static final int EXC_OPENTEXT4 = 24;
    public static final int EXC_OPENTEXT5 = 25;
    /**
     * Twenty-one values, 0 to 20.
     */
    public static final int CCR_VIN = 0;
    public static final int CCR_VEHDESC = 1;
    public static final int CCR_YEAR = 2;
    public static final int CCR_RATE = 3;
    public static final int CCR_STARTODO = 4;
    public static final int CCR_ENDODO = 5;
    public static final int CCR_TOTALMILES = 6;
    public static final int CCR_BUSMILES = 7;
    public static final int CCR_PERSMILES = 8;
    public static final int CCR_AMTTOTAL = 9;
    public static final int CCR_AMTBUS = 10;
    public static final int CCR_AMTPERS = 11;
    public static final int CCR_OPENDATE1 = 12;
    public static final int CCR_OPENDATE2 = 13;
    public static final int CCR_OPENNUM1 = 14;
    public static final int CCR_OPENNUM2 = 15;
    public static final int CCR_OPENNUM3 = 16;
    public static final int CCR_OPENTEXT1 = 17;
    public static final int CCR_OPENTEXT2 = 18;
    public static final int CCR_OPENTEXT3 = 19;
    public static final int CCR_MIS = 20;
    /**
     * Fifty-five values, 0 to 54. The OPENTEXT names are split into two runs: 1 to 8 at 22 to 29,
     * and 9 to 20 at 43 to 54. A loop stepping by one from EMP_OPENTEXT1 therefore reaches EMP_MIS
     * at 30 after eight steps, not EMP_OPENTEXT9.
     */
    public static final int EMP_EMAIL = 0;
    public static final int EMP_EMPID = 1;
    public static final int EMP_EMPNO = 2;
    public static final int EMP_EMPSSNO = 3;
    public static final int EMP_EMPFIRST = 4;
    public static final int EMP_EMPMIDDLE = 5;
    public static final int EMP_EMPLAST = 6;
    public static final int EMP_PHONENUMBER = 7;
    public static final int EMP_BANKROUTING = 8;
    public static final int EMP_BANKACCOUNT = 9;
    public static final int EMP_BANKACCTTYPE = 10;
    public static final int EMP_CORPCARDIND = 11;
    public static final int EMP_COMPCARIND = 12;
    public static final int EMP_EXECUTIVEIND = 13;
    public static final int EMP_CREDITCARDNO = 14;
    public static final int EMP_PURCARDNO = 15;
    public static final int EMP_VIN = 16;
    public static final int EMP_ORG = 17;
    public static final int EMP_ORGCODE = 18;
    public static final int EMP_ORGTEXT = 19;
    public static final int EMP_OPENDATE1 = 20;
    public static final int EMP_OPENNUM1 = 21;
    public static final int EMP_OPENTEXT1 = 22;
    public static final int EMP_OPENTEXT2 = 23;
    public static final int EMP_OPENTEXT3 = 24;
    public static final int EMP_OPENTEXT4 = 25;
    public static final int EMP_OPENTEXT5 = 26;
    public static final int EMP_OPENTEXT6 = 27;
    public static final int EMP_OPENTEXT7 = 28;
    public static final int EMP_OPENTEXT8 = 29;
    public static final int EMP_MIS = 30;
    public static final int EMP_PCUR = 31;
    public static final int EMP_ORGID = 32;
    /**
     * ORG1 to ORG5 sit at 33 to 37, so EMP_ORGn is 32 + n, which is EMP_ORGID plus n.
     */
    public static final int EMP_ORG1 = 33;
    public static final int EMP_ORG2 = 34;
    public static final int EMP_ORG3 = 35;
    public static final int EMP_ORG4 = 36;
    public static final int EMP_ORG5 = 37;
    public static final int EMP_CTYID = 38;
    public static final int EMP_PAYID = 39;
    public static final int EMP_COA = 40;
    public static final int EMP_COASEGS = 41;
    public static final int EMP_WORKLOC = 42;
    public static final int EMP_OPENTEXT9 = 43;
    public static final int EMP_OPENTEXT10 = 44;
    public static final int EMP_OPENTEXT11 = 45;
    public static final int EMP_OPENTEXT12 = 46;
    public static final int EMP_OPENTEXT13 = 47;
    public static final int EMP_OPENTEXT14 = 48;
    public static final int EMP_OPENTEXT15 = 49;
    public static final int EMP_OPENTEXT16 = 50;
    public static final int EMP_OPENTEXT17 = 51;
    public static final int EMP_OPENTEXT18 = 52;
    public static final int EMP_OPENTEXT19 = 53;
    public static final int EMP_OPENTEXT20 = 54;
    /**
     * Thirteen values, 0 to 12.
     */
    public static final int MIS_RECNAME = 0;
    public static final int MIS_RECNUM = 1;
    public static final int MIS_SEGNUM = 2;
    public static final int MIS_OPENDATE1 = 3;
    public static final int MIS_OPENDATE2 = 4;
    public static final int MIS_OPENNUM1 = 5;
    public static final int MIS_OPENNUM2 = 6;
    public static final int MIS_OPENNUM3 = 7;
    public static final int MIS_OPENTEXT1 = 8;
    public static final int MIS_OPENTEXT2 = 9;
    public static final int MIS_OPENTEXT3 = 10;
    public static final int MIS_OPENTEXT4 = 11;
    public static final int MIS_OPENTEXT5 = 12;
    /**
     * Eight values, 0 to 7. A CREDITCARDNO name occurs in four groups with four values: 0 here, 6
     * in AAL, 14 in EMP and 83 in EXP.
     */
    public static final int CRD_CREDITCARDNO = 0;
    public static final int CRD_AMTTOCARD = 1;
    public static final int CRD_AMTCARDADJ = 2;
    public static final int CRD_AMTPAIDCARD = 3;
    public static final int CRD_AMTORIG = 4;
    public static final int CRD_OPENNUM1 = 5;
    public static final int CRD_OPENNUM2 = 6;
    public static final int CRD_NEGIND = 7;
    /**
     * Seventeen values, 0 to 16. The last four names, VATADJUST, AMTVATCALC, AMTVATCALCUSD and
     * MAN_PCT at 13 to 16, also end the EXP group at 118 to 121, so for those four the EXP value
     * is the VAT value plus 105. The percentage is VAT_PCT at 4 here but EXP_PCTVAT at 84 there.
     */
    public static final int VAT_ID = 0;
    public static final int VAT_DESC = 1;
    public static final int VAT_CTY = 2;
    public static final int VAT_REGION = 3;
    public static final int VAT_PCT = 4;
    public static final int VAT_RECREQ = 5;
    public static final int VAT_DISORD = 6;
    public static final int VAT_AMTEXP = 7;
    public static final int VAT_AMTVAT = 8;
    public static final int VAT_AMTVATUSD = 9;
    public static final int VAT_OPENTEXT1 = 10;
    public static final int VAT_PCTRECLAIM = 11;
    public static final int VAT_METHOD = 12;
    public static final int VAT_VATADJUST = 13;
    public static final int VAT_AMTVATCALC = 14;
    public static final int VAT_AMTVATCALCUSD = 15;
    public static final int VAT_MAN_PCT = 16;
    /**
     * Thirteen values, 0 to 12. Many names match EXP names at other numbers, for example
     * REC_EXPCODE 7 against EXP_EXPCODE 0, REC_EXPDATE 3 against EXP_EXPDATE 2, and REC_VATRECREQ
     * 9 against EXP_VATRECREQ 113.
     */
    public static final int REC_ID = 0;
    public static final int REC_RECSUB = 1;
    public static final int REC_RECREQ = 2;
    public static final int REC_EXPDATE = 3;
    public static final int REC_AMTEXP = 4;
    public static final int REC_CURCODE = 5;
    public static final int REC_DESCR = 6;
    public static final int REC_EXPCODE = 7;
    public static final int REC_REASONMISSING = 8;
    public static final int REC_VATRECREQ = 9;
    public static final int REC_VATRECSUB = 10;
    public static final int REC_VATNUMREQ = 11;
    public static final int REC_VATNUMSUB = 12;
    /**
     * Thirty values with no String tag of the same text above. Numbered names are not in numeric
     * order: ACU_DATA at 9 sits between ACU_OPENTEXT1 and ACU_OPENTEXT2. ACU_OPENNUM6 to 10 come
     * after ACU_OPENTEXT10, at 19 to 23, so ACU_OPENNUM6 is 19, not ACU_OPENNUM5 + 1 (which would
     * be 8).
     */
    public static final int ACU_TYPE = 0;
    public static final int ACU_ID = 1;
    public static final int ACU_DATE = 2;
    public static final int ACU_OPENNUM1 = 3;
    public static final int ACU_OPENNUM2 = 4;
    public static final int ACU_OPENNUM3 = 5;
    public static final int ACU_OPENNUM4 = 6;
    public static final int ACU_OPENNUM5 = 7;
    public static final int ACU_OPENTEXT1 = 8;
    public static final int ACU_DATA = 9;
    public static final int ACU_OPENTEXT2 = 10;
    public static final int ACU_OPENTEXT3 = 11;
    public static final int ACU_OPENTEXT4 = 12;
    public static final int ACU_OPENTEXT5 = 13;
    public static final int ACU_OPENTEXT6 = 14;
    public static final int ACU_OPENTEXT7 = 15;
    public static final int ACU_OPENTEXT8 = 16;
    public static final int ACU_OPENTEXT9 = 17;
    public static final int ACU_OPENTEXT10 = 18;
    public static final int ACU_OPENNUM6 = 19;
    public static final int ACU_OPENNUM7 = 20;
    public static final int ACU_OPENNUM8 = 21;
    public static final int ACU_OPENNUM9 = 22;
    public static final int ACU_OPENNUM10 = 23;
    public static final int ACU_OPENDATE1 = 24;
    public static final int ACU_OPENDATE2 = 25;
    /**
     * The group ends at ACU_XFER_USERID, 29, so a value appended here takes 30 and leaves every
     * existing number unchanged.
     */
    public static final int ACU_RPTKEY = 26;
    public static final int ACU_LAST_USER = 27;
    public static final int ACU_LAST_UPDATE = 28;
    public static final int ACU_XFER_USERID = 29;

}
