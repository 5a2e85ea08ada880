// Stand-in for the structure search server that CDPHelper.postMolData queries and fetchMolData
// reads from: serves the structures of a file, one "id;name;SMILES" a line, on localhost, and
// searches them for the posted molfile as a substructure with CDK.
package cdpstub;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.isomorphism.Pattern;
import org.openscience.cdk.smiles.SmilesParser;

public class SearchServer {

    record Structure(int id, String name, IAtomContainer mol) {}

    static final Aromaticity AROMATICITY = new Aromaticity(ElectronDonation.daylight(), Cycles.all());

    /** SearchServer PORT FILE */
    public static void main(String[] args) throws Exception {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Serving " + args[1] + " on http://localhost:" + server.getAddress().getPort());
    }

    /** Starts the server on localhost:port (0: any free port) with the structures of file. */
    public static HttpServer start(int port, Path file) throws Exception {
        List<Structure> structures = new ArrayList<>();
        for (String line : Files.readAllLines(file)) {
            String[] fields = line.split(";", 3);
            IAtomContainer mol = new SmilesParser(Plugin.BUILDER).parseSmiles(fields[2]);
            AROMATICITY.apply(mol);
            structures.add(new Structure(Integer.parseInt(fields[0]), fields[1], mol));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/search", exchange -> {
            // the body is postCmd, e.g. "name=", followed by the URL-encoded molfile
            String body = new String(exchange.getRequestBody().readAllBytes(), Charset.defaultCharset());
            String answer;
            try {
                IAtomContainer query = Plugin.readMolfile(
                    URLDecoder.decode(body.substring(body.indexOf('=') + 1).trim(), Charset.defaultCharset()));
                if (query.isEmpty()) throw new Exception("The query has no atoms.");
                AROMATICITY.apply(query);
                Pattern pattern = Pattern.findSubstructure(query);
                StringBuilder hits = new StringBuilder();
                int numHits = 0;
                for (Structure s : structures) {
                    if (!pattern.matches(s.mol())) continue;
                    hits.append(s.id()).append(';').append(s.name()).append('\n');
                    numHits++;
                }
                answer = numHits + "\n" + hits;
            } catch (Exception e) {
                answer = "-1\n" + e.getMessage() + "\n";
            }
            send(exchange, 200, answer);
        });
        server.createContext("/mol", exchange -> {
            for (Structure s : structures) {
                if (!("id=" + s.id()).equals(exchange.getRequestURI().getQuery())) continue;
                try {
                    send(exchange, 200, Plugin.writeMolfile(s.mol()));
                } catch (Exception e) {
                    send(exchange, 500, e + "\n");
                }
                return;
            }
            send(exchange, 404, "No such structure.\n");
        });
        server.start();
        return server;
    }

    public static void send(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(Charset.defaultCharset());
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
