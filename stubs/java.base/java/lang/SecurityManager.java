// Compile-time stand-in for the browser VM's java.lang.SecurityManager: only the two static methods
// that CDPHelper calls. Used by javac's --patch-module alone; a standard JVM keeps its own class.
package java.lang;

public class SecurityManager {
    public static void setScopePermission() {
    }

    public static void resetScopePermission() {
    }
}
