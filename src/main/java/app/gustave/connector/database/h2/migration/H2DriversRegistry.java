/*
 * Reference-counts one shared set of H2 drivers: the bundled current driver plus two
 * former-version drivers, each loaded from its own resource directory through
 * UrlClassPathFirstClassLoader. The first getH2Drivers call loads them, and every call returns a
 * new H2Drivers handle. Closing a handle decrements the count, and the last close calls each
 * former driver's static unload and drops the shared set. Callers must close each handle, e.g.
 * with try-with-resources, and stop using its drivers afterwards.
 */
package app.gustave.connector.database.h2.migration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.sql.Driver;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.ToString;

public class H2DriversRegistry {

    /**
     * Counts handles returned and not yet closed: drivers load when it goes from 0 to 1 and unload
     * when it goes from 1 to 0.
     */
    private static final AtomicInteger OPEN_INSTANCES_COUNT = new AtomicInteger(0);

    private static SingletonH2Drivers singletonH2Drivers = null;

    public static boolean areH2DriversLoaded() {
        return OPEN_INSTANCES_COUNT.get() > 0 && singletonH2Drivers != null;
    }

    public static synchronized H2Drivers getH2Drivers() {
        // Example: the first call sees 0, loads, and leaves 1. A second call before any close sees
        // 1 and shares the same driver instances.
        if (OPEN_INSTANCES_COUNT.get() == 0) {
            loadDrivers();
        }
        OPEN_INSTANCES_COUNT.incrementAndGet();
        return new H2Drivers(
                singletonH2Drivers.currentDriver(),
                singletonH2Drivers.v21Driver(),
                singletonH2Drivers.v1Driver(),
                () -> {
                    // Drivers are unloaded once the last open instance is closed, under the
                    // getter's lock so that no handle is opened meanwhile
                    synchronized (H2DriversRegistry.class) {
                        int count = OPEN_INSTANCES_COUNT.decrementAndGet();
                        if (count == 0) {
                            unloadDrivers();
                        }
                    }
                }
        );
    }

    private static void loadDrivers() {
        final var currentDriver = new org.h2.Driver();
        var v21Driver = loadFormerVersionDriver("v21");
        var v1Driver = loadFormerVersionDriver("v1");
        singletonH2Drivers = new SingletonH2Drivers(currentDriver, v21Driver, v1Driver);
    }

    private static void unloadDrivers() {
        unloadDriver(singletonH2Drivers.v21Driver().getClass());
        unloadDriver(singletonH2Drivers.v1Driver().getClass());
        singletonH2Drivers = null;
    }

    /**
     * unload is looked up as a public method and invoked with a null receiver, so it must be
     * static. Lookup or invocation failures become a RuntimeException.
     */
    private static void unloadDriver(Class<? extends Driver> driverClass) {
        try {
            Method unloadMethod = driverClass.getMethod("unload");
            unloadMethod.invoke(null);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * h2version selects the resource directory "h2/<h2version>/" on the context class loader, e.g.
     * "v1" gives "h2/v1/".
     */
    private static Driver loadFormerVersionDriver(String h2version) {
        final var classLoader = Thread.currentThread().getContextClassLoader();
        final var h2ClassesDirectory = classLoader.getResource("h2/" + h2version + "/");
        final var urlClassPathFirstClassLoader = new UrlClassPathFirstClassLoader(
                new URL[]{h2ClassesDirectory},
                classLoader);
        try {
            // Load the driver class
            final var driverClass = urlClassPathFirstClassLoader.loadClass("org.h2.Driver");
            // Takes whichever public constructor comes first and calls it with no arguments.
            final var constructor = driverClass.getConstructors()[0];
            return (Driver) constructor.newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Holds the drivers while at least one handle is open; null otherwise.
     */
    private record SingletonH2Drivers(
            Driver currentDriver,
            Driver v21Driver,
            Driver v1Driver
    ){}

    @EqualsAndHashCode
    @ToString
    @AllArgsConstructor(access = AccessLevel.PRIVATE)
    public static class H2Drivers implements AutoCloseable {
        private final Driver currentDriver;
        private final Driver v21Driver;
        private final Driver v1Driver;
        private final Runnable closeHandler;

        public Driver currentDriver() {
            return currentDriver;
        }

        public Driver v21Driver() {
            return v21Driver;
        }

        public Driver v1Driver() {
            return v1Driver;
        }

        /**
         * Maps a detected version to the driver that opened it. The switch names all three
         * constants, so no default branch is needed.
         */
        public Driver driverForVersion(H2Version version) {
            return switch (version) {
                case CURRENT -> currentDriver();
                case V21 -> v21Driver();
                case V1 -> v1Driver();
            };
        }

        @Override
        public void close() {
            closeHandler.run();
        }
    }
}
