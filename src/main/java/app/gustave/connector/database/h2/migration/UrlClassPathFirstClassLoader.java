package app.gustave.connector.database.h2.migration;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Child-first class loader: classes found in its own URLs win over the parent's, so a former H2
 * version's org.h2.Driver is loaded instead of the current one on the application class path.
 */
public class UrlClassPathFirstClassLoader extends URLClassLoader {

    public UrlClassPathFirstClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // The same per-name lock ClassLoader.loadClass takes, so concurrent loads of one name do
        // not define it twice.
        synchronized (getClassLoadingLock(name)) {
            Class<?> loadedClass = findLoadedClass(name);
            if (loadedClass == null) {
                try {
                    // Own URLs first; only classes missing there, such as java.* and other JDK
                    // classes, come from the parent.
                    loadedClass = findClass(name);
                } catch (ClassNotFoundException e) {
                    // resolve is passed as false because resolution is done below for both paths.
                    loadedClass = super.loadClass(name, false);
                }
            }
            if (resolve) {
                resolveClass(loadedClass);
            }
            return loadedClass;
        }
    }
}
