// Stand-in for Luban (top.zibin.luban) in this project: only what the app calls.
package top.zibin.luban;

import java.io.File;

/**
 * Reports one compression. Every call comes on the main thread.
 */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
