package host;

import java.io.InputStream;
import java.net.URL;
import org.microemu.app.classloader.ClassPreprocessor;
import org.microemu.app.classloader.InstrumentationConfig;

/**
 * The tests' system class loader (surefire sets java.system.class.loader): it defines the
 * program's classes itself, rewritten by MicroEmulator's ClassPreprocessor as MicroEmulator's own
 * MIDlet class loader does, so that a MIDlet's Class.getResourceAsStream reads the MIDlet's
 * resources. Test classes in the same packages are defined unchanged, so they see the same classes.
 */
public class MidletClassLoader extends ClassLoader {
    public MidletClassLoader(ClassLoader parent) {
        super(parent);
    }

    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // Only the two package roots are defined here; other classes come from the parent, so JDK
        // and library classes stay shared.
        if (!name.startsWith("bratetia.") && !name.startsWith("app.")) return super.loadClass(name, resolve);
        // The lock and findLoadedClass check keep a name from being defined twice, which
        // defineClass rejects with LinkageError.
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                // The parent only supplies the bytes; it never defines these classes itself.
                URL url = getParent().getResource(name.replace('.', '/') + ".class");
                if (url == null) throw new ClassNotFoundException(name);
                try (InputStream in = url.openStream()) {
                    byte[] b = url.getPath().contains("/test-classes/") ? in.readAllBytes()
                            : ClassPreprocessor.instrument(in, new InstrumentationConfig());
                    c = defineClass(name, b, 0, b.length);
                } catch (java.io.IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }
}
