package midetec.cdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import cdpstub.SearchServer;

public class SearchTest {

    static HttpServer searchServer, fixedServer;
    static String searchUrl, fixedUrl, fixedBody;

    final List<String> status = new ArrayList<>();

    @BeforeClass
    public static void startServers() throws Exception {
        searchServer = SearchServer.start(0, Path.of("stubs/structures.txt"));
        searchUrl = "http://localhost:" + searchServer.getAddress().getPort();
        // Port 0 takes any free port; the chosen port is read back through getAddress.
        fixedServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fixedServer.createContext("/", exchange -> {
            // The request body is read in full before the answer is sent.
            exchange.getRequestBody().readAllBytes();
            SearchServer.send(exchange, 200, fixedBody);
        });
        fixedServer.start();
        // The context "/" matches every path, so fixedUrl's own path is never checked.
        fixedUrl = "http://localhost:" + fixedServer.getAddress().getPort() + "/";
    }

    @AfterClass
    public static void stopServers() {
        searchServer.stop(0);
        fixedServer.stop(0);
    }

    CDPHelperAppSimple phenol() throws Exception {
        return CDPHelperAppSimpleTest.phenol("3", status);
    }

    String lastStatus() {
        return status.get(status.size() - 1);
    }

    @Test
    public void queryFindsTheStructuresThatContainIt() throws Exception {
        CDPHelper helper = phenol().mCDPHelper;
        // "name=" is the post command that goes before the molfile. The test expects two
        // structures to contain phenol: id 2, phenol itself, and then aspirin.
        helper.postMolData(searchUrl + "/search", "name=");
        assertEquals(2, helper.getNumHits());
        assertEquals(2, helper.getHits()[0].mMolID);
        assertEquals("phenol", helper.getHits()[0].mMolName);
        assertEquals("aspirin", helper.getHits()[1].mMolName);
        // The status texts must appear in this order and with this spelling.
        assertEquals(List.of("Openning connection...", "Sending query command...", "Retrieving results...",
            "Query completed ok."), status);
    }

    @Test
    public void fetchReplacesTheStructureAndAFailureKeepsIt() throws Exception {
        CDPHelperAppSimple applet = phenol();
        // id 6 must give aspirin, C9H8O4. id 99 gets a 404, which shows "Query failed." and leaves
        // aspirin in place.
        applet.mCDPHelper.fetchMolData(searchUrl + "/mol?id=6");
        assertEquals("C9H8O4", applet.getFormula(CDPHelper.kSelectionAll));
        applet.mCDPHelper.fetchMolData(searchUrl + "/mol?id=99");
        assertEquals("Query failed.", lastStatus());
        assertEquals("C9H8O4", applet.getFormula(CDPHelper.kSelectionAll));
    }

    CDPHelper post(CDPHelper helper, String body) {
        fixedBody = body;
        // Clearing the status list first makes lastStatus and the index checks refer to this
        // request only.
        status.clear();
        helper.postMolData(fixedUrl, "name=");
        return helper;
    }

    @Test
    public void hitLinesAreCountedUpToTheFirstLine() throws Exception {
        CDPHelper helper = phenol().mCDPHelper;
        // The first line is the count, but reading also stops when the lines run out: "3" with two
        // hit lines gives 2 hits, and "1" with three lines gives 1.
        assertEquals(2, post(helper, "3\n1;a\n2;b\n").getHits().length);
        assertEquals(2, helper.getNumHits());
        assertEquals(1, post(helper, "1\n1;a\n2;b\n3;c\n").getHits().length);
        assertEquals("Query completed ok.", lastStatus());
        // A hit with an empty name gets the name "Unnamed".
        assertEquals("Unnamed", post(helper, "1\n5;\n").getHits()[0].mMolName);
    }

    @Test
    public void badAnswersFailOrShowTheServersError() throws Exception {
        CDPHelper helper = phenol().mCDPHelper;
        // A count of -1 shows the next line, newline included, as a status before "Query failed.",
        // and clears the hits to 0 and null.
        post(helper, "-1\nbad query\n");
        assertEquals("bad query\n", status.get(status.size() - 2));
        assertEquals("Query failed.", lastStatus());
        assertEquals(0, helper.getNumHits());
        assertNull(helper.getHits());
        // A hit line without ';' fails, and so does a count that is not a number.
        post(helper, "1\nno separator\n");
        assertEquals("Query failed.", lastStatus());
        post(helper, "many\n");
        assertEquals("Query failed.", lastStatus());
    }
}
