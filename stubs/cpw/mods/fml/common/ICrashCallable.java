// Stand-in for FML's ICrashCallable: one labelled line of a crash report.
package cpw.mods.fml.common;

import java.util.concurrent.Callable;

public interface ICrashCallable extends Callable<String> {
    String getLabel();
}
