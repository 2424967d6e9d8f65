package engine;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Test support: a RobolectricTestRunner that also loads the port's platform classes
 * (javax.microedition.*) into the sandbox. Robolectric never acquires "javax." classes, so
 * MIDlet, GameSurface and Graphics would otherwise extend the plain android-all classes.
 */
public class GameRunner extends RobolectricTestRunner {
    public GameRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        // Not instrumented, like other app classes; this also keeps the configuration, and so the
        // sandbox, apart from a plain runner's.
        b.doNotInstrumentPackage("javax.microedition.");
        return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
                b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
                b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
            @Override
            public boolean shouldAcquire(String name) {
                return name.startsWith("javax.microedition.") && !name.startsWith("javax.microedition.khronos.")
                        || super.shouldAcquire(name);
            }
        };
    }
}
