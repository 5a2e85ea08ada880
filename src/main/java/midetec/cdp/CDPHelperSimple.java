/*
 * Shows the helper's error messages and query progress as text in an applet's status bar, sleeping
 * 50 ms after each message so the display can update.
 */
package midetec.cdp;

import java.applet.Applet;

public class CDPHelperSimple extends CDPHelper {
    
    //----------------------------------------------------------------------
   
    protected void showQueryStatus(int status) {

        String s = "";

        // A status code outside the five constants leaves s empty, so the status bar is cleared
        // rather than left unchanged.
        switch(status){
            case kStatusOpenning: s = "Openning connection...";
                break;
            case kStatusSending: s = "Sending query command...";
                break;
            case kStatusRetrieving: s = "Retrieving results...";
                break;
            case kStatusDone: s = "Query completed ok.";
                break;
            case kStatusFailed: s = "Query failed.";
                break;
        }

        if(s != null) {
            mApplet.showStatus(s);
            try{
                java.lang.Thread.sleep(50); 
                    // for display update
            }catch(Exception e){
            }
        }
    }

    //----------------------------------------------------------------------

    CDPHelperSimple(int cdpID, Applet contextApplet) {
        // The superclass constructor loads the native library before the applet is stored.
        super(cdpID);
        mApplet = contextApplet;
    }

    //----------------------------------------------------------------------
    
    protected void showError(String error) {
        // The message is shown as given; an interrupted sleep is ignored and simply ends the pause
        // early.
        mApplet.showStatus(error);
        try{
            java.lang.Thread.sleep(50); 
                // for display update
        }catch(Exception e){
        }
    }

    //----------------------------------------------------------------------

    java.applet.Applet mApplet;
}
