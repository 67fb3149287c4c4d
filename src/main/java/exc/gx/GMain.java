/*
 * Starts the applet: detects the Java vendor and browser security model, requests browser
 * permissions, fills the shared GUtil state with this applet and a base URL, then loads a panel by
 * name and opens it in a frame. Detection must precede super.init, and G.init runs before the
 * panel is loaded. When no Sun VM, IE or Netscape model is found, init aborts and paint shows an
 * error in the status bar.
 */
package exc.gx;

import exc.com.GUtil;

import java.applet.Applet;
import java.awt.Graphics;

public class GMain extends Applet {
  boolean sun=false;
  /**
   * Takes a start name, so it is an overload rather than an override of Applet.init().
   */
  public void init(String start) {
    GUtil.ie=false;
    GUtil.ns=false;
    sun=false;
    // An unreadable or missing vendor property is swallowed, leaving sun false.
    try {
        String s=System.getProperty("java.vendor");
        s=s.toUpperCase();
        System.out.println(s);
        sun=s.startsWith("SUN");
    } catch(Exception e) {
    }
    if(!sun) {
      // Check if IE security manager installed.
      try {
          // Class.forName throws when the class is absent, which the catch turns into ie staying
          // false.
          GUtil.ie = Class.forName( "com.ms.security.PolicyEngine" ) != null;
          if (GUtil.ie)
              com.ms.security.PolicyEngine.assertPermission(
                                      com.ms.security.PermissionID.UI );
      } catch(Throwable t) {
      }
      // Check if Netscape security manager installed.
      try {
          // Netscape is only probed when IE was not found, so at most one of the two flags is set.
          if(!GUtil.ie)
              GUtil.ns = (Class.forName( "netscape.security.PrivilegeManager" )
                                                      != null);
      } catch( Throwable t) {
      }
      //In case of Netscape, acquire privileges:
      try {
          // Every privilege must be granted; any failure aborts before super.init and the frame
          // are reached.
          if(GUtil.ns) {
              netscape.security.PrivilegeManager.enablePrivilege( "UniversalConnect" );
              netscape.security.PrivilegeManager.enablePrivilege( "UniversalPropertyRead" );
              netscape.security.PrivilegeManager.enablePrivilege( "UniversalFileAccess" );
              netscape.security.PrivilegeManager.enablePrivilege( "UniversalFdRead" );
              netscape.security.PrivilegeManager.enablePrivilege( "UniversalTopLevelWindow" );
              netscape.security.PrivilegeManager.enablePrivilege( "UniversalSystemClipboardAccess" );
              netscape.security.PrivilegeManager.enablePrivilege( "UniversalPrintJobAccess" );
          }
      } catch( Throwable t ) {
          GUtil.abort("Netscape privilege failed.");
          return;
      }
    }
    //End special processing for Netscape or IE.
    super.init();
    GUtil.app_=this;
    // An ERSINSTALLER value starting with "Y" selects the document base, anything else or none the
    // code base.
    String installer=this.getParameter("ERSINSTALLER");
    if(installer!=null && installer.startsWith("Y"))
        GUtil.url_ = getDocumentBase();
    else
        GUtil.url_ = getCodeBase();
    G.init();
    if( !sun && !GUtil.ns && !GUtil.ie) {
        GUtil.abort("Not running netscape or internet explorer");
        return;
    }

    // The loaded object must be a GPanel or the cast throws.
    GPanel gp=(GPanel)G.loadObject( start );
    new GXFrame( gp, true, true );
  }
  //-----------------------------------------------------------
  public void paint( Graphics g ) {
      if ( !sun && !GUtil.ns && !GUtil.ie ) {
        showStatus("Error: This trusted applet requires Netscape 4.0.3 and Microsoft 4.0 browser or higher. Execution terminated.");
        GUtil.beep();
      }
  }
  //-----------------------------------------------------------
}
