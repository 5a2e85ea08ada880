/*
 * Applet front end that reads its numeric ID parameter in init, builds a CDPHelperSimple bound to
 * itself for status output, and forwards each call to it. Every forwarding method needs init to
 * have run first, since mCDPHelper is null until then.
 */
package midetec.cdp;

import java.applet.Applet;

public class CDPHelperAppSimple extends Applet {

    public void init() {
        // falls back to ID 0 when the "ID" parameter is missing or not a number
        int tempID = 0;
        String idAsString = getParameter("ID");
        try{
            tempID = Integer.valueOf(idAsString).intValue();
        }catch(Exception e){
        }
        // Passing this applet lets the helper write errors and query progress to the applet's
        // status bar.
        mCDPHelper = new CDPHelperSimple(tempID, this);
    }

    //----------------------------------------------------------------------

    public double getExactMass(int selection) {
        // Returns 0.0 when the helper reports an error.
        return mCDPHelper.getExactMass(selection);       
    }

    //----------------------------------------------------------------------

    public double getMolWeight(int selection) {
        return mCDPHelper.getMolWeight(selection);       
    }

    //----------------------------------------------------------------------

    public String getAnalysis(int selection) {
        return mCDPHelper.getAnalysis(selection);
    }
   
    //----------------------------------------------------------------------

    public String getFormula(int selection) {
        return mCDPHelper.getFormula(selection);        
    }

    //----------------------------------------------------------------------

    public void putCDXData(String s) {       
    	// The CDX and Mol variants only fix the plugin code and go through putData, so any change
    	// there affects both.
    	putData(CDPHelper.kPluginCDX, s);        
    }
    
    //----------------------------------------------------------------------

    public void putMolData(String s) {        
    	putData(CDPHelper.kPluginMol, s);
    }

    //----------------------------------------------------------------------

    public void putData(int plugin, String s) {        
            mCDPHelper.putData(plugin, s);        
    }

    //----------------------------------------------------------------------
    
    public void clear() {
        mCDPHelper.clear();        
    }
 
    //----------------------------------------------------------------------
    
    public String getCDXData() {
            // Returns null when the helper reports an error, so callers must check for it.
            return getData(CDPHelper.kPluginCDX);
    }
    
    //----------------------------------------------------------------------
    
    public String getMolData() {
    	return getData(CDPHelper.kPluginMol);
    }

    //----------------------------------------------------------------------
    
    public String getData(int plugin) {
        return mCDPHelper.getData(plugin);
    }
    
    
    //----------------------------------------------------------------------
    
    protected CDPHelperSimple mCDPHelper;
}
