/*
 * Polls GUtil.getError every two seconds until it returns a message or the thread is interrupted.
 * On an error it prints the reason, asks for window permission through the Microsoft or Netscape
 * security API, shows the message in a GXFrame, waits ten seconds, calls G.shutdown and stops. If
 * the permission request throws, it first calls GUtil.abort and G.shutdown, then still shows the
 * message.
 */
package exc.gx;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import exc.com.GUtil;

import netscape.security.PrivilegeManager;

class GXAbort implements Runnable {

    public void run() {

        for (;;) {
            try {
                // sleep is static, so this pauses the current thread; an interrupt ends polling
                // without shutting down.
                Thread.currentThread().sleep(2000L);
            } catch (InterruptedException e) {
                break;
            }
            String s = GUtil.getError();
            if (s != null) {
                System.out.println("Abort reason=" + s);
                try {
                    if (GUtil.ie) {
                        PermissionID mp = PermissionID.UI;
                        PolicyEngine.assertPermission(mp);
                    } else if (GUtil.ns) {
                        PrivilegeManager.enablePrivilege("UniversalTopLevelWindow");
                    }
                } catch (Throwable e) {
                    GUtil.abort(s);
                    G.shutdown();
                }
                GMessage mp = new GMessage("Severe Error: " + s + "||Applet will end in 10 seconds", 280);
                GXFrame fr = new GXFrame(mp);
                fr.setTitle("Terminating execution");
                GUtil.sleep(10000L);
                G.shutdown();
                break;
            }
        }
    }
}
