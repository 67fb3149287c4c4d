package exc.client;

import exc.com.GData;
import exc.com.GRow;

import java.net.URL;

/**
 * Client side request functions for the server Host Proclet.
 */
public class GHost extends WCRemoteProcletCall{
  /**
   * Used to submit a new form request.
   */
  public final static int SUBMIT = 0;
  /**
   * Used to approve an existing form request, <code>workId</code> required.
   */
  public final static int APPROVE = 1;
  /**
   * Used to reject an existing form request, <code>workId</code> required.
   */
  public final static int REJECT = 2;
  /**
   * Used to save a draft submit request.
   */
  public final static int SAVE = 3;
  /**
   * Used to drop an existing form request.
   */
  public final static int CANCEL = 4;
  /**
   * Used to delete an existing draft form.
   */
  public final static int DELETE = 5;
  /**
   * Used to create a draft form request.
   */
  public final static int PREPARE = 6;
  /**
   * Used to remind users that they've got an overdue form on thier work list.
   */
  public final static int REMIND = 7;
  /**
   * Used to save a draft form preparation.
   */
  public final static int SAVEPREP = 8;
  /**
   * Used to save a submit-for form request to a draft file. The current login user
   * will become the request prepared for user. The actual requestor will be
   * determined upon firm submission by a different logon user.
   */
  public final static int SAVESUBFOR = 9;
  /**
   * Used to unapprove an existing form request, <code>workId</code> required.
   */
  public final static int UNAPPROVE = 10;

  // request names
  private final static String APPROVE_REQUEST = "approve";
  private final static String CANCEL_REQUEST = "cancel";
  private final static String CHANGEPW_REQUEST = "changepw";
  private final static String COMPLETE_REQUEST = "complete";
  private final static String DELETE_REQUEST = "delete";
  private final static String DELETEUSER_REQUEST = "deleteuser";
  private final static String DIRSEARCH_REQUEST = "dirsearch";
  private final static String GETPREFILL_REQUEST = "getprefill";
  private final static String GETPREP_REQUEST = "getprep";
  private final static String GETPROF_REQUEST = "getprof";
  private final static String GETTAB_REQUEST = "gettable";
  private final static String GETTABLIST_REQUEST = "gettablist";
  private final static String LOCKUSER_REQUEST = "lockuser";
  private final static String LOGON_REQUEST = "logon";
  private final static String PREPAREFOR_REQUEST = "prepare";
  private final static String POSTAUDIT_REQUEST = "postaudit";
  private final static String REGISTER_REQUEST = "register";
  private final static String REJECT_REQUEST = "reject";
  private final static String REMIND_REQUEST = "remind";
  private final static String SAVEDIR_REQUEST = "savedir";
  private final static String SAVEDRAFT_REQUEST = "savedraft";
  private final static String SAVEPREP_REQUEST = "saveprep";
  private final static String SAVEPROF_REQUEST = "saveprof";
  private final static String SENDIDPW_REQUEST = "sendidpw";
  private final static String SENDMAIL_REQUEST = "sendmail";
  private final static String SUBMIT_REQUEST = "submit";
  private final static String WORKDATA_REQUEST = "workdata";
  private final static String WORKLIST_REQUEST = "worklist";
  private final static String WORKSTATUS_REQUEST = "workstatus";

  // parm names
  private final static String WORKID_PARM = "workid";
  private final static String DESC_PARM = "desc";
  private final static String DATA_PARM = "data";
  private final static String FORMTYPE_PARM = "formtype";
  private final static String WORKERS_PARM = "workers";
  private final static String PREP_PARM = "prep";
  //----------------------------
  // std request methods
  //----------------------------
  /**
   * Create a new GHost instance.
   *
   * @param codeBase run fetches code relative to this URL
   * @param serverProgram name of server proclet cgi.
   */
  public GHost(URL codeBase, String serverProgram){
    super(codeBase, serverProgram);
  }
  /**
   * Create a new GHost instance.
   *
   * @param servername server name
   * @param servicePort service port
   */
  public GHost(String servername, int servicePort){
    super(servername, servicePort);
  }

  /**
   * Server Side: Cancels an existing form.
   * <data>
   * userid = String
   * workid = String
   * </data>
   */
  public int cancelForm(String userid, String workId){
    // workId is the only required argument here. A null workId throws before any request is built.
    if(workId == null)
      throw new IllegalArgumentException(
        getClass().getName() + " cancelForm: workId is null.");
    WCProcletRequest request = new WCProcletRequest(CANCEL_REQUEST);
    // An empty or null userid is left out entirely rather than sent as a blank parameter. The same
    // rule is used in completeForm(), deleteForm() and getWorkStatus().
    if(userid!=null && userid.length() > 0) request.add("userid", userid);
    request.add(WORKID_PARM, workId);
    int rc = invoke(request);
    return rc;
  }
  /**
   * Server Side: Change current logged in user password.
   * <data>
   * password = String
   * </data>
   */
  public int changePassword(String newPassword){
    WCProcletRequest request = new WCProcletRequest(CHANGEPW_REQUEST);
    request.add("password", newPassword);
    int rc = invoke(request);
    // The stored password is updated only when the server returns 0. On failure the client keeps
    // the old password, which still matches the server.
    if(rc == 0)
      setPassword(newPassword);
    return rc;
  }
  /**
   * Server Side: Used to complete (remove work from requester work list without
   * submitting the form back to supervisor's work list.
   * <data>
   * userid = String
   * workid = String
   * </data>
   */
  public int completeForm(String userid, String workId){
    if(workId == null)
      throw new IllegalArgumentException(
        getClass().getName() + " completeForm: workId is null.");
    WCProcletRequest request = new WCProcletRequest(COMPLETE_REQUEST);
    if(userid != null && userid.length() > 0) request.add("userid", userid);
    request.add(WORKID_PARM, workId);
    int rc = invoke(request);
    return rc;
  }
  /**
   * Server Side: Used to delete a form.
   * <data>
   * userid = String
   * workid = String
   * </data>
   */
  public int deleteForm(String userid, String workId){
    if(workId == null)
      throw new IllegalArgumentException(
        getClass().getName() + " deleteForm: workId is null.");
    WCProcletRequest request = new WCProcletRequest(DELETE_REQUEST);
    if(userid != null && userid.length() > 0) request.add("userid", userid);
    request.add(WORKID_PARM, workId);
    int rc = invoke(request);
    return rc;
  }
  /**
   * Server Side: Used to delete an user profile.
   * <data>
   * userid = String
   * </data>
   */
  public int deleteUser(String userid){
    if(userid == null)
      throw new IllegalArgumentException(
        getClass().getName() + " deleteUser: userid is null.");
    WCProcletRequest request = new WCProcletRequest(DELETEUSER_REQUEST);
    request.add("userid", userid);
    int rc = invoke(request);
    return rc;
  }
  public int dirSearch(String attr, String value, int limit, String[] attrs){
    return dirSearch(attr, value, limit, attrs, null, null);
  }
  public int dirSearch(String attr, String value, int limit, String[] attrs,
      String filter){
    return dirSearch(attr, value, limit, attrs, filter, null);
  }
  public int dirSearch(String attr, String value, int limit,
      String[] attrs, String filter, GRow filterParms){
    WCProcletRequest request = new WCProcletRequest(DIRSEARCH_REQUEST);
    // The request row is positional: tag 0 holds the attribute, tag 1 the value and tag 2 the
    // limit as text. For example, a limit of 50 is sent as "50".
    GRow req = new GRow();
    req.setText(0, attr);
    req.setText(1, value);
    req.setText(2, String.valueOf(limit));
    request.add("req", req);
    if(attrs!=null){
      GRow r = new GRow();
      // Requested attribute names go into consecutive tags starting at 0, in the same order as the
      // array.
      for(int i=0; i < attrs.length; i++)
        r.setText(i, attrs[i]);
      request.add("attrs", r);
    }
    if(filter!=null){
      request.add("filter", filter);
      // filterParms is sent only together with a filter. When filter is null, filterParms is
      // dropped even if it is non-null.
      if(filterParms!=null)
        request.add("filterparms", filterParms);
    }
    int rc = invoke(request);
    return rc;
  }
  /**
   * Server Side: Call this before any operation for the server to get code
   * updates.
   * <data>
   * get = GRow requests
   * </data>
   * <response>
   * code = GRow
   * </response>
   */
  public int getCode(GRow fileList){
    // getCode() and getCodeVersion() share the "version" request name. The parameter name "get" or
    // "check" selects the operation, so exactly one of the two is sent.
    WCProcletRequest request = new WCProcletRequest("version");
    request.add("get", fileList);
    int rc = invoke(request);
    return rc;
  }
  /**
   * Server Side: Call this before any operation for the server to check client's
   * code version.
   * <response>
   * versions = GRow
   * </response>
   */
  public int getCodeVersion(){
    WCProcletRequest request = new WCProcletRequest("version");
    // An empty row is sent here; only the presence of the "check" parameter matters.
    request.add("check", new GRow());
    int rc = invoke(request);
    return rc;
  }
  /**
   * Server Side: Get form request default value for the specified logon userid.
   * <data>
   * userid = default user id
   * </data>
   */
  public int getPrefill(String userid){
    WCProcletRequest request = new WCProcletRequest(GETPREFILL_REQUEST);
    // The userid is added without a null check, unlike in getProfile().
    request.add("userid", userid);
    int rc = invoke(request);
    return rc;
  }
  /**
   * Server Side: Get form request prefill values for the specified logon userid
   * and formType in request preparation.
   * <data>
   * formtype = String - form type
   * </data>
   */
  public int getPrep(String formType){
    if(formType == null)
      throw new IllegalArgumentException(
        getClass().getName() + " getPrep: formType is null.");
    WCProcletRequest request = new WCProcletRequest(GETPREP_REQUEST);
    request.add(FORMTYPE_PARM, formType);
    int rc = invoke(request);
    return rc;
  }
  /**
   * Server Side: Get a user's profile.
   * <data>
   * userid = String
   * </data>
   */
  public int getProfile(String userid){
    if(userid == null)
      throw new IllegalArgumentException(
        getClass().getName() + " getProfile: userid is null.");
    WCProcletRequest request = new WCProcletRequest(GETPROF_REQUEST);
    request.add("userid", userid);
    int rc = invoke(request);
    return rc;
  }
  /**
   * Server Side: Get a server file by name.
   * <data>
   * parm = file name before flattening
   * </data>
   * <response>
   * data = the actual file data in byte[] format
   * </response>
   */
  public int getTable(String table){
    if(table == null)
      throw new IllegalArgumentException(
        getClass().getName() + " getTable: table is null.");
    WCProcletRequest request = new WCProcletRequest(GETTAB_REQUEST);
    // The table name is sent under "parm".
    request.add("parm", table);
    int rc = invoke(request);
    return rc;
  }
  /**
   * Server Side: Get server files in GData.
   * <data>
   * parm = table list files separated by semicolons
   * </data>
   * <response>
   * data = the actual file data in byte[] format
   * </response>
   */
  public int getTableList(String list, GRow index){
    // A null list throws, but index is optional and is sent only when it is non-null.
    if(list == null)
      throw new IllegalArgumentException(
        getClass().getName() + " getTable: table is null.");
    WCProcletRequest request = new WCProcletRequest(GETTABLIST_REQUEST);
    request.add("parm", list);
    if(index!=null)
      request.add("index", index);
    int rc = invoke(request);
    return rc;
  }
  public int getTableList(String list){
    return getTableList(list, null);
  }
  /**
   * Server Side: Gets content of a request with associated work id.
   * <data>
   * creator = String - creator userid
   * workid = unique work id
   * </data>
   * <response>
   * formid = String - unique form name
   * desc = GRow - description request container
   * data = byte[] - request contents
   * status = int
   * title = String - optional request title
   * cmt = GRow - optional comment field
   * pri = String - optional priority
   * </response>
   */
  public int getWorkData(String creatorId, String workId){
    if(creatorId == null)
      throw new IllegalArgumentException(
        getClass().getName() + " getWorkData: creatorId is null.");
    if(workId == null)
      throw new IllegalArgumentException(
        getClass().getName() + " getWorkData: workId is null.");
    WCProcletRequest request = new WCProcletRequest(WORKDATA_REQUEST);
    request.add("creator", creatorId);
    request.add(WORKID_PARM, workId);
    int rc = invoke(request);
    return rc;
  }
  /**
   * Server Side: Get Work items associated with an user.
   * <data>
   * parm = User Id
   * </data>
   * <response>
   * worklist = GRow
   * tossoutlist = GRow
   * </response>
   */
  public int getWorkList(String userid){
    if(userid == null)
      throw new IllegalArgumentException(
        getClass().getName() + " getWorkList: userid is null.");
    WCProcletRequest request = new WCProcletRequest(WORKLIST_REQUEST);
    // The userid is sent under "parm", not "userid".
    request.add("parm", userid);
    int rc = invoke(request);
    return rc;
  }
  /**
   * Server Side: Returns the status of an existing request work id.
   * <data>
   * userid = String
   * workid = String - unique work id to query the status
   * </data>
   * <response>
   * status = String
   * info = GRow
   * </response>
   */
  public int getWorkStatus(String userid, String workId){
    if(workId == null)
      throw new IllegalArgumentException(
        getClass().getName() + " getWorkStatus: workId is null.");
    WCProcletRequest request = new WCProcletRequest(WORKSTATUS_REQUEST);
    if(userid!=null && userid.length() > 0) request.add("userid", userid);
    request.add(WORKID_PARM, workId);
    int rc = invoke(request);
    return rc;
  }
  /**
   * Server Side: Used to lock an user profile (user can't logon.)
   * <data>
   * userid = String
   * locked = String, "Y" or "N"
   * </data>
   */
  public int lockUser(String userid, boolean lock){
    if(userid == null)
      throw new IllegalArgumentException(
        getClass().getName() + " deleteUser: userid is null.");
    WCProcletRequest request = new WCProcletRequest(LOCKUSER_REQUEST);
    request.add("userid", userid);
    // The boolean is sent as the text "Y" or "N".
    if(lock)
      request.add("locked", "Y");
    else
      request.add("locked", "N");
    int rc = invoke(request);
    return rc;
  }
  /**
   * Server Side: Validates user logon onto the server.
   * <data>
   * userid = String
   * password = String
   * </data>
   */
  public int logon(String userid, String password){
    if(userid == null)
      throw new IllegalArgumentException(
        getClass().getName() + " logon: userid is null.");
    if(password == null)
      throw new IllegalArgumentException(
        getClass().getName() + " logon: password is null.");
    // Credentials are stored before the call because the logon request carries no userid or
    // password parameters of its own. It relies on invoke() sending the stored credentials, so
    // these two setters must stay ahead of invoke().
    setUserid(userid);
    setPassword(password);
    WCProcletRequest request = new WCProcletRequest(LOGON_REQUEST);
    int rc = invoke(request);
    // credentials are kept on success and on return code 1123
    if(rc!=0 && rc!=1123){
      setUserid("");
      setPassword("");
    }
    return rc;
  }
  /**
   * Server Side: Validates user logon onto the server, optionally as another
   * user.
   * <data>
   * userid = String
   * password = String
   * logonas = String - optional userid to logon AS
   * </data>
   */
  public int logonAs(String userid, String password, String logonAsUserid){
    if(userid == null)
      throw new IllegalArgumentException(
        getClass().getName() + " logon: userid is null.");
    if(password == null)
      throw new IllegalArgumentException(
        getClass().getName() + " logon: password is null.");
    // As in logon(), the credentials are set before invoke() so that the request goes out with
    // them.
    setUserid(userid);
    setPassword(password);
    WCProcletRequest request = new WCProcletRequest(LOGON_REQUEST);
    if(logonAsUserid != null){
      // The logon-as userid is stored on the client and also sent in the request. When
      // logonAsUserid is null, neither happens, and any earlier stored value is left unchanged.
      setLogonAsUserid(logonAsUserid);
      request.add("logonas", logonAsUserid);
    }
    int rc = invoke(request);
    // Unlike logon(), every nonzero code here clears the credentials, including 1123. The logon-as
    // userid is cleared with them, so a failed attempt leaves no identity stored.
    if(rc != 0){
      setUserid("");
      setPassword("");
      setLogonAsUserid("");
    }
    return rc;
  }
  /**
   * Server Side: Invoke a named server functional call. No client data checking
   * is done. It can be used for handling site specific requests in addition to
   * the standard system sevice request.
   */
  public int exec(String name, GRow parm){
      // The name and parm are passed through as given, with no null checks on this side.
      WCProcletRequest request = new WCProcletRequest(name);
      request.add("parm", parm);
      int rc = invoke(request);
      return rc;
  }
  /**
   * Server Side: Stores audit info on a request.
   * <data>
   * workid = String - unique identifier
   * data = byte[] - request contents
   * cmt = GRow - optional comments
   * </data>
   */
  public int postAudit(String workId, GData data, GRow cmt){
    WCProcletRequest request = new WCProcletRequest(POSTAUDIT_REQUEST);
    request.add(WORKID_PARM, workId);
    // data must be non-null, since getDataBytes() is called on it before the request is built. The
    // workId and cmt values are added unchecked.
    request.add(DATA_PARM, data.getDataBytes());
    request.add("cmt", cmt);
    int rc = invoke(request);
    return rc;
  }
  /**
   * Server Side : Reassign a work item from one worker to another.
   * <data>
   * fromworker = String - old worker id
   * toworker = String - new worker id
   * workid = String - work id
   * data = byte[] - optional note
   * </data>
   */
  public int reassign(String oldOwner, String newOwner, String workId,
        byte[] note){
    WCProcletRequest request = new WCProcletRequest("reassign");
    request.add("fromworker",oldOwner);
    request.add("toworker",newOwner);
    request.add(WORKID_PARM, workId);
    // The note is sent only when it is non-null. The from worker, to worker and work id are always
    // added, whether or not they are null.
    if(note!=null)
      request.add("data", note);
    int rc = invoke(request);
    return rc;
  }
  /**
   * Server Side: Enter a new user into User Directory.
   * <data>
   * parm = Registration data. (tag "userid" is required)
   * </data>
   */
  public int register(GRow d){
    if(d == null)
      throw new IllegalArgumentException(
        getClass().getName() + " register: dr is null.");
    WCProcletRequest request = new WCProcletRequest(REGISTER_REQUEST);
    request.add("parm", d);
    int rc = invoke(request);
    return rc;
  }
  /**
   * Server Side: Save changes to the User Directory.
   * <data>
   * parm = Directory changes. (tag "id" and "type" is required)
   * </data>
   */
  public int saveDir(GRow dir){
    WCProcletRequest request = new WCProcletRequest(SAVEDIR_REQUEST);
    request.add("parm", dir);
    int rc = invoke(request);
    return rc;
  }
  /**
   * Server Side: Save changes to form Preparation file.
   * <data>
   * formType = String - unique form class identifier
   * prep = GRow - requestor profile; name, phone, email & org - no tags.
   * </data>
   */
  public int savePrep(String formType, GRow prepChanges){
    if(formType == null)
      throw new IllegalArgumentException(
        getClass().getName() + " savePrep: formType is null.");
    if(prepChanges == null)
      throw new IllegalArgumentException(
        getClass().getName() + " savePrep: prepChanges is null.");
    WCProcletRequest request = new WCProcletRequest(SAVEPREP_REQUEST);
    request.add(FORMTYPE_PARM, formType);
    request.add(PREP_PARM, prepChanges);
    int rc = invoke(request);
    return rc;
  }
  /**
   * Server Side: Save an user's profile.
   * <data>
   * userid = String
   * parm = User Profile Changes
   * </data>
   */
  public int saveProfile(String userid, GRow profile){
    WCProcletRequest request = new WCProcletRequest(SAVEPROF_REQUEST);
    // Here only a null userid is omitted; an empty string is still sent, unlike in cancelForm().
    if(userid!=null) request.add("userid", userid);
    request.add("parm", profile);
    int rc = invoke(request);
    return rc;
  }
  /**
   * Server Side: Send a user id and password on a server's email system.
   * @param userid String - valid user id registered in the system.
   */
  public int sendIdPassword(String userid){
    // The userid is added without a null check.
    WCProcletRequest request = new WCProcletRequest(SENDIDPW_REQUEST);
    request.add("userid", userid);
    int rc = invoke(request);
    return rc;
  }
  /**
   * Server Side: Send an e-mail via server's email system.
   * @param to String - e-mail recipiant
   * @param subject String - mail header
   * @param body String[] - mail body
   */
  public int sendNote(String to, String subject, String[] body){
    WCProcletRequest request = new WCProcletRequest(SENDMAIL_REQUEST);
    // The mail row is positional: tag 0 holds the recipient, tag 1 the subject and tag 2 the body
    // lines.
    GRow parm = new GRow();
    parm.setText(0, to);
    parm.setText(1, subject);
    parm.setArray(2, body);
    request.add("parm", parm);
    int rc = invoke(request);
    return rc;
  }
  /**
   * Server Side: Send an e-mail via server's email system. The server will
   * retrieve the contents from the server based on the @noteName passed in.
   * @param to String - e-mail recipiant
   * @param noteName String - a valid HTML file tag recognized by the server
   * @param parms String[] - substitution strings to be submitted to the server
   *   for replacing #parmN in the HTML file.
   */
  public int sendStoredNote(String to, String noteName, String[] parms){
    WCProcletRequest request = new WCProcletRequest(SENDMAIL_REQUEST);
    GRow parm = new GRow();
    // This uses the same sendmail row layout as sendNote(), with the subject left empty. Tag 3
    // carries the stored note name, and tag 2 carries the substitution strings in place of the
    // body.
    parm.setText(0, to);
    parm.setText(1, "");
    parm.setArray(2, parms);
    parm.setText(3, noteName);
    request.add("parm", parm);
    int rc = invoke(request);
    return rc;
  }
  /**
   * Server Side: Performs various actions on a form request.
   * @param action int (SUBMIT, CANCEL, etc...)
   * @param formType String - form type
   * @param workId String - request id, required for APPROVE, REJECT, CANCEL,
   *      DELETE, REMIND & UNAPPROVE; optional for the other actions.
   * @param desc GRow - static variables are depends upon site definitions,
   *          check for current existence of the server's UserData array;
   *          . "subject" : subject to be entered in Work item list
   *          . "cmt"     : comment specified by requeestor
   *          . "priority": priority string NONE/NORMAL/TIMELY/PRIORITY/URGENT
   *          . "duedate" : "DD MMM YYYY"
   *          . "due time": "HH:MM"
   *          . "password": (OPTIONAL) used by reService
   */
  public int sendRequest(int action, String formType, String workId,
      GRow desc, byte[] data, WCVector routeList){
    return sendRequest(action,formType,workId,desc,data, routeList, null, null);
  }
  public int sendRequest(int action, String formType, String workId,
      GRow desc, byte[] data, WCVector routeList, String submitFor,
      GRow prefill){
    WCProcletRequest request;
    // Each action sends only the parameters its server request uses. For example, REJECT sends the
    // workid and data but ignores routeList, formType and desc. The workId is added without a null
    // check for APPROVE, REJECT, CANCEL, DELETE, UNAPPROVE and REMIND. An action value outside 0
    // to 10 throws IllegalArgumentException before anything is sent.
    switch(action){
    case APPROVE:
      request = new WCProcletRequest(APPROVE_REQUEST);
      request.add(WORKID_PARM, workId);
      request.add(DATA_PARM, data);
      if(routeList != null)
          request.add(WORKERS_PARM, routeList);
      if(prefill != null)
        request.add("prefill", prefill);
      break;
    case REJECT:
      request = new WCProcletRequest(REJECT_REQUEST);
      request.add(WORKID_PARM, workId);
      request.add(DATA_PARM, data);
      break;
    case CANCEL:
      request = new WCProcletRequest(CANCEL_REQUEST);
      request.add(WORKID_PARM, workId);
      break;
    case DELETE:
      request = new WCProcletRequest(DELETE_REQUEST);
      request.add(WORKID_PARM, workId);
      break;
    case SAVE:
      request = new WCProcletRequest(SAVEDRAFT_REQUEST);
      request.add(FORMTYPE_PARM, formType);
      request.add(DESC_PARM, desc);
      request.add(DATA_PARM, data);
      if(workId != null)
        request.add(WORKID_PARM, workId);
      break;
    case SUBMIT:
      request = new WCProcletRequest(SUBMIT_REQUEST);
      request.add(FORMTYPE_PARM, formType);
      request.add(DESC_PARM, desc);
      request.add(DATA_PARM, data);
      // SUBMIT and PREPARE always add the workers parameter, even when routeList is null. APPROVE
      // adds it only when routeList is non-null.
      request.add(WORKERS_PARM, routeList);
      if(workId != null)
        request.add(WORKID_PARM, workId);
      if(submitFor != null)
        request.add("submitfor", submitFor);
      if(prefill != null)
        request.add("prefill", prefill);
      break;
    case UNAPPROVE:
      // UNAPPROVE uses an inline request name because the name table has no constant for it.
      request = new WCProcletRequest("unapprove");
      request.add(WORKID_PARM, workId);
      break;
    case REMIND:
      request = new WCProcletRequest(REMIND_REQUEST);
      request.add(WORKID_PARM, workId);
      break;
    case PREPARE:
      request = new WCProcletRequest(PREPAREFOR_REQUEST);
      request.add(FORMTYPE_PARM, formType);
      request.add(DESC_PARM, desc);
      request.add(DATA_PARM, data);
      request.add(WORKERS_PARM, routeList);
      if(workId != null)
        request.add(WORKID_PARM, workId);
      if(prefill != null)
        request.add("prefill", prefill);
      break;
    case SAVEPREP:
      // SAVE, SAVEPREP and SAVESUBFOR all go out as the same "savedraft" request. Only the prep
      // parameter tells them apart: it is absent for SAVE, "Y" for SAVEPREP and "S" for
      // SAVESUBFOR.
      request = new WCProcletRequest(SAVEDRAFT_REQUEST);
      request.add(FORMTYPE_PARM, formType);
      request.add(DESC_PARM, desc);
      request.add(DATA_PARM, data);
      request.add(PREP_PARM, "Y");
      if(workId != null)
        request.add(WORKID_PARM, workId);
      break;
    case SAVESUBFOR:
      request = new WCProcletRequest(SAVEDRAFT_REQUEST);
      request.add(FORMTYPE_PARM, formType);
      request.add(DESC_PARM, desc);
      request.add(DATA_PARM, data);
      request.add(PREP_PARM, "S");
      if(workId != null)
        request.add(WORKID_PARM, workId);
      break;
    default:
      throw new IllegalArgumentException(
          getClass().getName() + " sendRequest: Unsupported action="+
          action+".");
    }
    int rc = invoke(request);
    return rc;
  }
  /**
   * Server Side: Retrieve site configuration from the server.
   * @param userid String - logged in user.
   * @param langCode String - request language (EN_default, FR_french)
   * @param inventory GRow - list of user assets
   * @param profList String[] - profile entry tags requested.
   */
  public int getConfig(String userid, String langCode,
                GRow inventory, String[] profList){
    WCProcletRequest request = new WCProcletRequest("config");
    // Each optional argument is sent only when it is non-null.
    if(userid!=null) request.add("userid", userid);
    if(langCode!=null) request.add("langcode", langCode);
    if(inventory!=null) request.add("inventory", inventory);
    if(profList!=null){
      // The profile tags are wrapped in a row with the array at tag 0, because the request takes a
      // row rather than a String array.
      GRow wrapper = new GRow();
      wrapper.setArray(0, profList);
      request.add("proflist", wrapper);
    }
    int rc = invoke(request);
    return rc;
  }
  /**
   * Server Side: Retrieve configuration tables via the "configtbl" request.
   */
  public int getConfigTables(GRow fileList){
      // This is a plain exec() call, so fileList is sent as "parm" without any checks.
      return exec("configtbl", fileList);
  }
  /**
  * Retrieve the saved accum block for the specific userid and semantic
  * type.
  * @param userid must not be null
  * @param semanticType the optional semantic type of the accum rows to return.
  * @return standard proclet return code.
  */
  public int getAccum(String userid, String semanticType)
  {
      if (userid == null)
          throw new IllegalArgumentException(
              toString() + ": getAccum() userid is null.");

      WCProcletRequest request;
      request = new WCProcletRequest("workaccum");
      request.add("action", "GET");
      request.add("userid", userid);
      // When semanticType is null, no type is sent.
      if (semanticType != null)
        request.add("type", semanticType);

      return invoke(request);
  }
  /**
  * Set the accumulation values for the specific userid.
  * @param userid must not be null
  * @param accumRows a GRow of accumulation rows to set.
  * @return the standard proclet return code.
  */
  public int setAccum(String userid, GRow accumRows)
  {
      if (userid == null)
          throw new IllegalArgumentException(
              toString() + ": setAccum() userid is null.");
      if (accumRows == null)
          throw new IllegalArgumentException(
              toString() + ": setAccum() accumRows is null.");

      WCProcletRequest request;
      request = new WCProcletRequest("workaccum");
      // getAccum() and setAccum() share the "workaccum" request name and are told apart by the
      // action parameter, "GET" or "SET".
      request.add("action", "SET");
      request.add("userid", userid);
      request.add("accum", accumRows);

      return invoke(request);
  }
  //----------------------------
  // utility methods
  //----------------------------
  /**
  * convenience method used to extract the prvilege information from the
  * GRow containing the company group lists.
  * @param companyGroups the root GRow of the assignedGroups return value
  *   from the logon proclet, generally the read/write structure is required.
  * @param priv string to search for, not case sensitive, should not be empty
  *   but can be null.
  * @return true if the specified priv is asigned, false if not found or some
  *   paramater is invalid.
  */
  public boolean hasPrivilege(GRow companyGroups, String priv)
  {
      if (companyGroups != null && priv != null)
      {
          // The search walks three levels: company groups, then the group lists inside each, then
          // the privilege rows inside each list. It returns false when companyGroups or priv is
          // null, or when nothing matches.
          for (int c=0; c<companyGroups.count(); c++)
          {
              GRow gl = companyGroups.getRow(c);
              for (int i=0; i<gl.count(); i++)
              {
                  GRow privs = gl.getRow(i);
                  for (int p=0; p<privs.count(); p++)
                  {
                      // PRIVILEGE - tag 3
                      if (privs.getRow(p).getText(3).equalsIgnoreCase(priv))
                          return true;
                  }
              }
          }
      }
      return false;
  }
}
