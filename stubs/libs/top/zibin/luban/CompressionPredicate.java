// Stand-in for Luban (top.zibin.luban) in this project: only what the app calls.
package top.zibin.luban;

/**
 * Says whether the file at a path should be compressed; false passes it through unchanged.
 */
public interface CompressionPredicate {
    boolean apply(String path);
}
