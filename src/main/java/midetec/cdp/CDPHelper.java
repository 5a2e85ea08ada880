/*
 * Wraps a native library that holds molecule data in several formats and reports formula,
 * analysis, molecular weight and exact mass for a selection. Each public wrapper resolves the
 * external ID to a native peer ID through getPeer, calls the matching synchronized native method,
 * and turns any exception into a showError message with a null or 0.0 result. postMolData exports
 * the Mol data, posts it to a URL and parses the reply into mHitInfo and mNumHits; fetchMolData
 * downloads Mol text and replaces the peer's contents with it. Subclasses decide how errors and
 * query progress appear.
 */
package midetec.cdp;

import java.io.DataInputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public abstract class CDPHelper {

    public static final int kSelectionAll = 0;
    public static final int kSelectionLassoed = 1;
    
    /**
     * Plugin codes pick the data format for getData and putData; postMolData and fetchMolData
     * always use kPluginMol.
     */
    public static final int kPluginCDX = 0; 
    public static final int kPluginMol = 1; 
    public static final int kPluginSMILES = 2; 
    
    /**
     * Status codes reach showQueryStatus in the order Openning, Sending (postMolData only),
     * Retrieving, then Done or Failed.
     */
    public static final int kStatusOpenning = 0; 
    public static final int kStatusSending = 1; 
    public static final int kStatusRetrieving = 2; 
    public static final int kStatusDone = 3; 
    public static final int kStatusFailed = 4; 

    protected abstract void showError(String message);
    protected abstract void showQueryStatus(int status);
    
    // mExternalID is the ID handed in from outside, as in:
    //    CDPHelper cdpHelper = new CDPHelper(id);
    // mPeerID is the native peer looked up from it before each native call;
    // 0 means no valid peer.
    int mExternalID;    
    int mPeerID;
    
    //----------------------------------------------------------------------
    
    private void validatePeerID() throws Exception{
        // The peer is looked up again before every call, so each call uses whatever getPeer
        // returns now; a result of 0 stops the call here, before any native method gets that ID.
        mPeerID = getPeer(mExternalID);
        if (mPeerID == 0) throw new Exception("Invalid peer ID.");
    }

    public CDPHelper(int inID) {
        try{
            // An IncompatibleClassChangeError from this call is ignored, so the library load below
            // still happens when the scope-permission call cannot be linked.
            SecurityManager.setScopePermission();
        }catch(java.lang.IncompatibleClassChangeError err){
        }

        try{
            // The native methods at the end of the class all depend on this load; a caught
            // Exception is only printed, and construction carries on.
            System.loadLibrary("CDPHelper");
        } catch (Exception e) {
            System.out.println(e);
        }

        try{
            SecurityManager.resetScopePermission();
        }catch(java.lang.IncompatibleClassChangeError err){
        }

        mExternalID = inID;
        mPeerID = 0;   
    }

    //----------------------------------------------------------------------
    
    public void clear() {
        try {
            validatePeerID();
            clear(mPeerID);
        } catch (Exception e) {
            showError("Exception occured: " + e);
        }
    }

    //----------------------------------------------------------------------
    
    public String getFormula(int selection) {
        try {
            validatePeerID();
            return getFormula(mPeerID, selection);
        } catch (Exception e) {
            showError("Exception occured: " + e);
            return null;
        }
    }
    
    //----------------------------------------------------------------------
    
    public String getData(int plugin) {
        try {
            validatePeerID();
            return getData(this.mPeerID, plugin);
        } catch (Exception e) {
            showError("Exception occured: " + e);
            return null;
        }
    }
    
    //----------------------------------------------------------------------
    
    public void putData(int plugin, String s) {

        try {
            validatePeerID();
            putData(this.mPeerID, plugin, s);
        } catch (Exception e) {
            showError("Exception occured: " + e);
        }
    }

    //----------------------------------------------------------------------

    public void postMolData(String url, String postCmd) {
        try {
            validatePeerID();
            String molData = getData(mPeerID, kPluginMol);

	        // Old hits are cleared before the null check, so a null export leaves getHits
	        // returning null and getNumHits 0, with no status shown.
	        mNumHits = 0;
	        mHitInfo = null;
            if(molData == null) return;
 
 	        // The request body is postCmd with the URL-encoded Mol text appended, sent as one line
 	        // by println below.
 	        postCmd += URLEncoder.encode(molData);
 
		    URL u = new URL(url);
		    showQueryStatus(kStatusOpenning);
		    URLConnection urlConn = u.openConnection();
		
		    urlConn.setDoOutput(true);
		    showQueryStatus(kStatusSending);
		    PrintStream ps = new PrintStream(urlConn.getOutputStream());
 		    ps.println(postCmd);
 		    ps.close();

            showQueryStatus(kStatusRetrieving);
		    DataInputStream dis = new DataInputStream(urlConn.getInputStream());
		    try {
            // The first reply line is the hit count; a non-number, or an empty reply giving null,
            // throws here, the finally closes the stream and the outer catch reports Failed.
            int numHits = Integer.valueOf(dis.readLine()).intValue();
            // A negative count means every following line is error text, shown as one message
            // before the Failed status.
            if (numHits < 0) {		        
 		        // get error message from server
 		        String error = "";
 		        String readLine;
 		        while ((readLine = dis.readLine()) != null)
 		            error += readLine + "\n";
 		        showError(error);
            } else {
	        
		        mHitInfo = new HitInfo[0];
		        String readLine;
		        // The read happens before the count test, so once numHits hits are stored one
		        // further line is still consumed; if the server sends fewer lines the loop ends at
		        // end of stream.
		        while (((readLine = dis.readLine()) != null) && mNumHits < numHits) {
                    ensureHitCapacity(mNumHits + 1, numHits);
                    addOneHit(mNumHits, readLine);
		            mNumHits++;
		        }
		        // Keeps getHits().length equal to getNumHits(): with numHits 5 but only 3 hit
		        // lines, capacity grows 1, 2, 4 and is trimmed to 3.
		        if (mHitInfo.length != mNumHits) {
		            HitInfo[] trimmed = new HitInfo[mNumHits];
		            System.arraycopy(mHitInfo, 0, trimmed, 0, mNumHits);
		            mHitInfo = trimmed;
		        }
		    
		        // A non-null line here means more lines followed the announced count; they are
		        // read and dropped until end of stream.
		        if (readLine != null)
		            // still had more lines - must've been too many
		        while (dis.readLine() != null) {}            
            }
 		    
            showQueryStatus(numHits < 0 ? kStatusFailed : kStatusDone);
		    } finally {
	        dis.close();
		    }
        } catch (Exception e) {
            showError("Exception occured: " + e);
            showQueryStatus(kStatusFailed);
            return;
        }
    }

    //----------------------------------------------------------------------

    private void ensureHitCapacity(int needed, int max) {
        // Grows mHitInfo by doubling, capped at max: from length 4 with needed 5 and max 5, size
        // is min(5, max(5, 8)) = 5. New slots stay null until addOneHit fills them.
        if (mHitInfo.length >= needed) return;
        int size = Math.min(max, Math.max(needed, mHitInfo.length * 2));
        HitInfo[] grown = new HitInfo[size];
        System.arraycopy(mHitInfo, 0, grown, 0, mHitInfo.length);
        mHitInfo = grown;
    }

    //----------------------------------------------------------------------

    protected void addOneHit(int index, String hit) throws Exception{
        // Parses a hit line of the form ID;name, so "12;Benzene" gives ID 12 and name "Benzene";
        // everything after the first ';' is the name.
        try{
            // split the hit into molecule ID and name at the ';' separator

            int semicolon = hit.indexOf(';');
            // A missing ';' (index -1) or one at the start (index 0, no ID) is rejected; a
            // non-numeric ID throws from Integer.valueOf, and either error is rewrapped below,
            // ending the whole query as Failed.
            if (semicolon <= 0) throw new Exception("Bad hit info: " + 
                "no valid separator");

            mHitInfo[index] = new HitInfo(
                Integer.valueOf(hit.substring(0, semicolon)).intValue(),
                hit.substring(semicolon + 1));

        }catch(Exception e){
            throw new Exception("Bad hit info: " + e);
        }
    }

    //----------------------------------------------------------------------

    public void fetchMolData(String addr) {

        try {
 	        validatePeerID(); 		    
		    URL u = new URL(addr);
		    showQueryStatus(kStatusOpenning);
		    URLConnection urlConn = u.openConnection();
		    showQueryStatus(kStatusRetrieving);
		    DataInputStream dis = new DataInputStream(urlConn.getInputStream());

		    // read lines of data one by one and assign them to molData buffer
		    String molData = "";
		    try {
		    String readLine;
		    while ((readLine = dis.readLine()) != null)
		        // add a new line character after each line read
		        // (lost after readLine())
		        molData += readLine + "\n";
		    
		    } finally {
		    dis.close();
		    }
 		    // The peer is cleared and refilled only after the whole reply has been read, so a
 		    // failed download leaves its previous contents in place.
 		    clear(mPeerID);
 		    putData(mPeerID, kPluginMol, molData);
            showQueryStatus(kStatusDone);

        } catch (Exception e) {
            showError("Exception occured: " + e);
            showQueryStatus(kStatusFailed);
        }
    }

    //----------------------------------------------------------------------

    public String getAnalysis(int selection) {
        try {
            validatePeerID();
            return getAnalysis(mPeerID, selection);
        } catch (Exception e) {
            showError("Exception occured: " + e);
            return null;
        }
    }

    
    //----------------------------------------------------------------------

    public double getMolWeight(int selection) {
        try {
            validatePeerID();
            return getMolWeight(mPeerID, selection);
        } catch (Exception e) {
            showError("Exception occured: " + e);
            return 0.0;
        }
    }
    
	//----------------------------------------------------------------------
	       
	public double getExactMass(int selection) {
	    try {
	        validatePeerID();
	        return getExactMass(mPeerID, selection);
	    } catch (Exception e) {
	        showError("Exception occured: " + e);
	        return 0.0;
	    }
	}

	//----------------------------------------------------------------------

    public HitInfo[] getHits() {
        // Returns the array itself, not a copy; it is null before the first postMolData and after
        // a null export.
        return mHitInfo;
    }

    //----------------------------------------------------------------------
    
    public int getNumHits() {
        return mNumHits;
    }
            
    //----------------------------------------------------------------------
    
    protected HitInfo[] mHitInfo;
    protected int mNumHits;
 
    //----------------------------------------------------------------------
    
    // These two are native methods. No need for validatePeerID.
 
    public synchronized native int getPeer(int externalID);
    public synchronized native void clear(int peerID);
    
    //----------------------------------------------------------------------
    
    
    public synchronized native String getData(int peerID, int plugin);
    /**
     * Declared synchronized, so native calls on one instance never run at the same time from
     * different threads.
     */
    public synchronized native void putData(int peerID, int plugin, String s);
    public synchronized native String getFormula(int peerID, int selection);
    public synchronized native String getAnalysis(int peerID, int selection);
    public synchronized native double getMolWeight(int peerID, int selection);
    public synchronized native double getExactMass(int peerID, int selection);

    //----------------------------------------------------------------------
   
   
}
