/*
 * Holds one process-wide flag, false until some code sets it.
 */
package unnamed;

public class AppState {
    public static boolean isActive = false;
}
