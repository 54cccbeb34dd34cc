/*
 * Robolectric calls createClassLoaderConfig once per test method, and the stock configuration is
 * wrapped in an Acquiring copy. The copy carries the same nine settings, read out by reflection,
 * and differs only in shouldAcquire, which claims the game's platform packages before deferring to
 * the stock rules.
 */
package com.minozo.dark3;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric never loads classes named javax.* inside its sandbox, so the game's own
 * javax.microedition and javax.wireless classes would load outside it, against an Activity that is
 * not the sandbox's. This runner acquires them too.
 */
public final class MidletTestRunner extends RobolectricTestRunner {
    public MidletTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new Acquiring(super.createClassLoaderConfig(method));
    }

    static final class Acquiring extends InstrumentationConfiguration {
        @SuppressWarnings("unchecked")
        Acquiring(InstrumentationConfiguration config) {
            // The arguments follow the superclass constructor's parameter order; most share the
            // type Collection<String>, so two swapped lists would still compile and quietly trade
            // roles.
            super((Map<String, String>) get(config, "classNameTranslations"), (Collection) get(config, "interceptedMethods"),
                    (Collection<String>) get(config, "instrumentedPackages"), (Collection<String>) get(config, "instrumentedClasses"),
                    (Collection<String>) get(config, "classesToNotAcquire"), (Collection<String>) get(config, "packagesToNotAcquire"),
                    (Collection<String>) get(config, "classesToNotInstrument"), (Collection<String>) get(config, "packagesToNotInstrument"),
                    (String) get(config, "classesToNotInstrumentRegex"));
        }

        @Override
        public boolean shouldAcquire(String name) {
            // A name such as javax.microedition.graphics.Image is acquired at once, while any
            // other, like javax.swing.JFrame, is left to the stock rules.
            return name.startsWith("javax.microedition.") || name.startsWith("javax.wireless.") || super.shouldAcquire(name);
        }

        private static Object get(InstrumentationConfiguration config, String name) {
            try {
                Field field = InstrumentationConfiguration.class.getDeclaredField(name);
                field.setAccessible(true);
                // If the private field is renamed or missing, NoSuchFieldException surfaces here
                // and is rethrown unchecked, which fails the runner before any test runs.
                return field.get(config);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
