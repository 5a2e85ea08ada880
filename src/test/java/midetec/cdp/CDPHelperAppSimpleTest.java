package midetec.cdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CDPHelperAppSimpleTest {

    final List<String> status = new ArrayList<>();

    CDPHelperAppSimple phenol() throws Exception {
        return phenol("1", status);
    }

    /**
     * Static so that SearchTest can load phenol under its own peer ID and status list.
     */
    static CDPHelperAppSimple phenol(String id, List<String> status) throws Exception {
        CDPHelperAppSimple applet = Page.open(id, status::add);
        applet.putMolData(Files.readString(Path.of("examples/phenol.mol")));
        return applet;
    }

    @Test
    public void startWithoutIdShowsInvalidPeer() {
        // Without an ID, the applet shows exactly one exception text in the status bar, and
        // getFormula gives null.
        assertNull(Page.open(null, status::add).getFormula(CDPHelper.kSelectionAll));
        assertEquals(List.of("Exception occured: java.lang.Exception: Invalid peer ID."), status);
    }

    @Test
    public void exchangesMolCdxAndSmiles() throws Exception {
        CDPHelperAppSimple applet = phenol();
        String mol = applet.getMolData();
        // The molfile counts line: phenol has 7 heavy atoms (6 C, 1 O) and 7 bonds (6 in the ring,
        // 1 C–O), with hydrogens implicit.
        assertTrue(mol, mol.contains("  7  7  0  0  0  0  0  0  0  0999 V2000"));
        applet.putCDXData("VjCD0100 cdx");
        assertEquals("VjCD0100 cdx", applet.getCDXData());
        applet.putData(CDPHelper.kPluginSMILES, "CCO");
        // Putting SMILES "CCO" replaces phenol with ethanol: 3 atoms and 2 bonds.
        assertTrue(applet.getMolData().contains("  3  2  0  0  0  0  0  0  0  0999 V2000"));
        assertEquals("CCO", applet.getData(CDPHelper.kPluginSMILES));
        // None of these exchanges may show a status text.
        assertEquals(List.of(), status);
    }

    @Test
    public void clearEmptiesTheStructure() throws Exception {
        CDPHelperAppSimple applet = phenol();
        applet.clear();
        assertNull(applet.getMolData());
        // After clear, the molfile is null but the formula is an empty string, not null.
        assertEquals("", applet.getFormula(CDPHelper.kSelectionAll));
    }

    @Test
    public void formulaOfAllAndOfTheEmptyLasso() throws Exception {
        CDPHelperAppSimple applet = phenol();
        assertEquals("C6H6O", applet.getFormula(CDPHelper.kSelectionAll));
        assertEquals("", applet.getFormula(CDPHelper.kSelectionLassoed));
    }

    @Test
    public void molWeight() throws Exception {
        // 94.11 = 6 × 12.011 + 6 × 1.008 + 15.999 = 94.113, within the 0.005 tolerance.
        assertEquals(94.11, phenol().getMolWeight(CDPHelper.kSelectionAll), 0.005);
    }

    @Test
    public void exactMass() throws Exception {
        // The monoisotopic mass is 6 × 12 + 6 × 1.007825 + 15.994915 = 94.041865.
        assertEquals(94.0419, phenol().getExactMass(CDPHelper.kSelectionAll), 0.00005);
    }

    @Test
    public void analysis() throws Exception {
        // Each value is that element's share of 94.113. For carbon, 72.066 / 94.113 gives 76.57.
        assertEquals("C, 76.57; H, 6.43; O, 17.00", phenol().getAnalysis(CDPHelper.kSelectionAll));
    }

    @Test
    public void unreadableMolfileShowsAnError() throws Exception {
        CDPHelperAppSimple applet = phenol();
        applet.putMolData("no molfile");
        // A molfile that cannot be read leaves exactly one status text, the exception report.
        assertEquals(1, status.size());
        assertTrue(status.get(0), status.get(0).startsWith("Exception occured: "));
    }
}
