package exc.gx;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import exc.com.GUtil;

import java.awt.Frame;
import java.awt.Image;

import netscape.security.PrivilegeManager;

/**
 * Opens a class by name in its own GXFrame, polls until it closes, then re-enables the parent and
 * sends msg.
 */
class GXPopFrame implements Runnable
{
    GPanel p_ = null;
    int msg_ = -1, popmsg_ = -1;
    GPanel appStart_ = null;

    public GXPopFrame(String className, GPanel p, int msg, int popmsg) throws Exception
    {
        p_ = p;
        msg_ = msg;
        popmsg_ = popmsg;
        // A class that cannot be created makes the constructor throw, so run() never sees a null
        // app.
        appStart_ = G.createObject(className);
        if(appStart_ == null)
        {
            throw(new Exception());
        }
    }

    public void run()
    {
        Frame fParent = G.getFrame(p_.getPanel());
        fParent.setEnabled(false);

        try {
            // if MS Internet Explorer
            if (GUtil.ie)
            {
                // get the UI credential from com.ms.security package,
                // then depending on that, call the appropriate API...
                PolicyEngine.assertPermission(
                    PermissionID.UI);
            } else if (GUtil.ns) {
                // via Netscape Navigator
                PrivilegeManager.enablePrivilege(
                    "UniversalTopLevelWindow");
            }
        }
        catch (Throwable e) { fParent.setEnabled(true); return; }

        Frame appFrame = new GXFrame(appStart_, false);

        // popmsg of -1 means no notification before the child opens.
        if(popmsg_ != -1)
        {
            p_.onChange(popmsg_);
        }
        // the child frame might add new frames before we are done.
        appStart_.onOpenP();
        appStart_ = null;
        appFrame.toFront();

        // poll until the child frame is closed
        do
        {
            // Polls once a second, so the parent learns of the close up to a second late.
            GUtil.sleep(1000);
        }
        while(appFrame.isVisible());

        // assume parent frame is now top
        Frame fTop = G.getFrame(p_.getPanel());
        // The parent frame becomes the main frame again after the child is gone.
        G.setFrame(fTop);       // make the new top the main frame for sure
        if(G.isOS(3))
        {
            System.out.println(".");
        }
        fParent.setEnabled(true);
        p_.onChange(msg_);

        // release the icon image and dispose of the frame
        Image iconImage = appFrame.getIconImage();
        if(iconImage != null)
        {
            iconImage.flush();
        }
        appFrame.dispose();
    }
}

// end of file
