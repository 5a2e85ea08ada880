package midetec.cdp;

public class HitInfo {

    public int mMolID;
    public String mMolName;
    
    /**
     * An empty name is stored as "Unnamed"; a null name throws NullPointerException.
     */
    public HitInfo(int mol, String name) {
        mMolID = mol;
        // in case of unnamed molecules (unlikely)
        if (name.length() > 0)
            mMolName = name;
        else
            mMolName = "Unnamed";
    }
}
