// The browser page's part: hosts CDPHelperAppSimple as a browser does (parameter ID, status bar)
// and runs a script of calls on it, as the page's script would.
package midetec.cdp;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BiFunction;
import java.util.function.Consumer;

public class Page {

    /** Creates and starts the applet with parameter ID (null: none); each status text goes to status. */
    public static CDPHelperAppSimple open(String id, Consumer<String> status) {
        // The context proxy acts only on showStatus, handing its text to status; every other
        // context call gets null as its answer.
        AppletContext context = proxy(AppletContext.class, (name, args) -> {
            if (name.equals("showStatus")) status.accept((String) args[0]);
            return null;
        });
        CDPHelperAppSimple applet = new CDPHelperAppSimple();
        // The stub gives id for parameter "ID" and null for any other name, and hands out the
        // context above. It is set before init and start so that parameter and status requests
        // made while the applet starts reach these proxies.
        applet.setStub(proxy(AppletStub.class, (name, args) -> switch (name) {
            case "getParameter" -> "ID".equals(args[0]) ? id : null;
            case "getAppletContext" -> context;
            default -> null;
        }));
        applet.init();
        applet.start();
        return applet;
    }

    /**
     * Builds a dynamic proxy of the interface that answers each call from the method name and
     * arguments alone. Overloads of one name therefore get the same answer, and args is null for
     * methods without parameters.
     */
    static <T> T proxy(Class<T> type, BiFunction<String, Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(Page.class.getClassLoader(), new Class<?>[] {type},
            (proxy, method, args) -> answer.apply(method.getName(), args)));
    }

    /** Page SCRIPT [ID]: one call a line, "method arg...", to the applet or else to its helper. */
    public static void main(String[] args) throws Exception {
        // The second argument, the peer ID, is optional. Status texts are printed with a "status:
        // " prefix.
        CDPHelperAppSimple applet = open(args.length > 1 ? args[1] : null, s -> System.out.println("status: " + s));
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            // Blank lines and lines starting with # are skipped.
            if (line.isBlank() || line.startsWith("#")) continue;
            // The method name is split from the rest at the first space, so "putMolData
            // @examples/phenol.mol" gives the name "putMolData" and the argument text
            // "@examples/phenol.mol".
            String[] words = line.trim().split(" ", 2);
            call(applet, words[0], words.length > 1 ? words[1] : "");
        }
    }

    static void call(CDPHelperAppSimple applet, String name, String rest) throws Exception {
        // The applet is searched before its mCDPHelper, and the first public method with a
        // matching name is used whatever its parameter count. Among overloads, the choice follows
        // the order that getMethods returns, which is unspecified.
        for (Object target : new Object[] {applet, applet.mCDPHelper}) {
            for (Method method : target.getClass().getMethods()) {
                if (!method.getName().equals(name)) continue;
                Class<?>[] types = method.getParameterTypes();
                // The limit makes the last parameter take the rest of the line, spaces included:
                // with three parameters, "a b c d" gives "a", "b" and "c d". With fewer words than
                // parameters, texts[i] throws ArrayIndexOutOfBoundsException.
                String[] texts = rest.split(" ", types.length);
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    // An argument "@path" is replaced by that file's contents. Only int parameters
                    // are converted; every other parameter gets the String, so invoke rejects
                    // methods that need other types.
                    String text = texts[i].startsWith("@") ? Files.readString(Path.of(texts[i].substring(1))) : texts[i];
                    values[i] = types[i] == int.class ? Integer.valueOf(text) : text;
                }
                Object result = method.invoke(target, values);
                // Hit arrays are shown as one "id;name" line per hit, because an array's toString
                // does not show its elements.
                if (result instanceof HitInfo[] hits) {
                    StringBuilder lines = new StringBuilder();
                    for (HitInfo hit : hits) lines.append('\n').append(hit.mMolID).append(';').append(hit.mMolName);
                    result = lines;
                }
                // Void methods print nothing. A null result prints as "name -> null".
                if (method.getReturnType() != void.class) System.out.println(name + " -> " + result);
                return;
            }
        }
        // Reached only when neither the applet nor its helper has a public method of that name.
        throw new NoSuchMethodException(name);
    }
}
