// Stand-in for the CDP plug-in, the structure-drawing browser plug-in that the native library
// CDPHelper reaches: one instance a peer ID, each holding one structure; chemistry by CDK. It has no
// lasso tool, so the lassoed selection is always empty.
package cdpstub;

import static midetec.cdp.CDPHelper.*;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IChemObjectBuilder;
import org.openscience.cdk.interfaces.IMolecularFormula;
import org.openscience.cdk.io.IChemObjectReader;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.io.MDLV2000Writer;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;
import org.openscience.cdk.smiles.SmilesParser;
import org.openscience.cdk.tools.manipulator.MolecularFormulaManipulator;

public class Plugin {

    static final IChemObjectBuilder BUILDER = SilentChemObjectBuilder.getInstance();
    static final Map<Integer, Plugin> PEERS = new HashMap<>();

    IAtomContainer mol;
    String cdx;

    public static synchronized int getPeer(int id) {
        if (id <= 0) return 0;
        PEERS.putIfAbsent(id, new Plugin());
        return id;
    }

    public static synchronized void clear(int peer) {
        PEERS.put(peer, new Plugin());
    }

    public static synchronized void putData(int peer, int plugin, String s) throws Exception {
        Plugin p = new Plugin();
        switch (plugin) {
            case kPluginCDX -> p.cdx = s; // no served package reads CDX: the text is kept as given
            case kPluginMol -> p.mol = readMolfile(s);
            case kPluginSMILES -> p.mol = new SmilesParser(BUILDER).parseSmiles(s);
            default -> throw new IllegalArgumentException("Unknown plugin " + plugin);
        }
        PEERS.put(peer, p);
    }

    public static synchronized String getData(int peer, int plugin) throws Exception {
        Plugin p = PEERS.get(peer);
        if (plugin == kPluginCDX) return p.cdx;
        if (p.mol == null) return null;
        return plugin == kPluginMol ? writeMolfile(p.mol) : new SmilesGenerator(SmiFlavor.Default).create(p.mol);
    }

    public static synchronized String getFormula(int peer, int selection) {
        IMolecularFormula f = formula(peer, selection);
        return f == null ? "" : MolecularFormulaManipulator.getHillString(f);
    }

    public static synchronized double getMolWeight(int peer, int selection) {
        IMolecularFormula f = formula(peer, selection);
        return f == null ? 0.0 : MolecularFormulaManipulator.getMass(f, MolecularFormulaManipulator.MolWeight);
    }

    public static synchronized double getExactMass(int peer, int selection) {
        IMolecularFormula f = formula(peer, selection);
        return f == null ? 0.0 : MolecularFormulaManipulator.getMass(f, MolecularFormulaManipulator.MonoIsotopic);
    }

    /** Mass percent of each element, in Hill order: "C, 76.57; H, 6.43; O, 17.00". */
    public static synchronized String getAnalysis(int peer, int selection) {
        IMolecularFormula f = formula(peer, selection);
        if (f == null) return "";
        double total = MolecularFormulaManipulator.getMass(f, MolecularFormulaManipulator.MolWeight);
        StringJoiner analysis = new StringJoiner("; ");
        Matcher m = Pattern.compile("([A-Z][a-z]*)(\\d*)").matcher(MolecularFormulaManipulator.getHillString(f));
        while (m.find()) {
            IMolecularFormula element = MolecularFormulaManipulator.getMolecularFormula(m.group(1), BUILDER);
            int count = m.group(2).isEmpty() ? 1 : Integer.parseInt(m.group(2));
            double mass = count * MolecularFormulaManipulator.getMass(element, MolecularFormulaManipulator.MolWeight);
            analysis.add(String.format(Locale.ROOT, "%s, %.2f", m.group(1), 100 * mass / total));
        }
        return analysis.toString();
    }

    static IMolecularFormula formula(int peer, int selection) {
        IAtomContainer mol = PEERS.get(peer).mol;
        if (selection != kSelectionAll || mol == null || mol.isEmpty()) return null;
        return MolecularFormulaManipulator.getMolecularFormula(mol);
    }

    public static IAtomContainer readMolfile(String s) throws Exception {
        try (MDLV2000Reader reader = new MDLV2000Reader(new StringReader(s), IChemObjectReader.Mode.STRICT)) {
            return reader.read(BUILDER.newAtomContainer());
        }
    }

    public static String writeMolfile(IAtomContainer mol) throws Exception {
        StringWriter out = new StringWriter();
        try (MDLV2000Writer writer = new MDLV2000Writer(out)) {
            writer.write(mol);
        }
        return out.toString();
    }
}
