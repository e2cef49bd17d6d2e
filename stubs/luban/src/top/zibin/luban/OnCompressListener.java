/* Stand-in for Luban's compress listener: a small working replacement, not the vendor's code.
 * All three are called on the main thread. */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
