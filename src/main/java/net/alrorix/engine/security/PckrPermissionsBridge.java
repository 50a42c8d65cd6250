package net.alrorix.engine.security;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Optional bridge to {@code fabric-permissions-api} ({@code me.lucko.fabric.api.permissions.v0.
 * Permissions}). The engine never links that backend directly, so the jar loads fine on servers
 * without a permission mod installed; instead the bridge probes for a {@code Permissions.check}
 * static method at runtime and binds to it when found, otherwise
 * {@link PckrPermissions} falls back to the vanilla operator check.
 *
 * <p>The probe looks reflectively for a static {@code check(source, String, int)} returning a
 * boolean; anything that cannot be resolved to a clean boolean decides nothing and the caller
 * falls through.
 */
final class PckrPermissionsBridge {

    /** The backend's class name, probed but never linked. */
    private static final String PERMISSIONS_CLASS = "me.lucko.fabric.api.permissions.v0.Permissions";

    /** Whether the probe has run; {@code checkMethod} is the bound method, or null when absent. */
    private static volatile boolean resolved;
    /**
     * Volatile so a binding dropped by one thread is seen by other threads on their next call.
     */
    private static volatile Method checkMethod;
    /** True when the probe found no backend or the backend check misbehaved - stop using it. */
    private static volatile boolean unavailable;

    private PckrPermissionsBridge() {
    }

    /** Whether a backend was detected and bound. */
    static boolean isAvailable() {
        resolve();
        // The probe is run on demand, so the first call performs the class lookup.
        return !unavailable && checkMethod != null;
    }

    /**
     * Ask the backend for a verdict, or {@code null} when there is nothing to decide with - absent
     * backend, a missing source or node, or a throwing/non-boolean result. Never throws: authority
     * must not widen because a third-party call blew up.
     */
    static Boolean check(Object source, String node, int defaultOperatorLevel) {
        if (source == null || node == null) {
            return null;
        }
        resolve();
        // Read once into a local so a concurrent failure that nulls the field cannot cause a null
        // invoke here.
        Method method = checkMethod;
        if (unavailable || method == null) {
            return null;
        }
        try {
            Object result = method.invoke(null, source, node, defaultOperatorLevel);
            // A null or non-Boolean result is treated as no decision rather than a deny.
            return result instanceof Boolean verdict ? verdict : null;
        } catch (Throwable error) {
            // A misbehaving backend must not take command execution with it; drop the binding and
            // let the vanilla-operator fallback decide.
            unavailable = true;
            checkMethod = null;
            return null;
        }
    }

    private static void resolve() {
        // Double-checked locking: the volatile flag lets later calls skip the lock once the probe
        // has run.
        if (resolved) {
            return;
        }
        synchronized (PckrPermissionsBridge.class) {
            if (resolved) {
                return;
            }
            // Set before probing so a failing probe is never retried.
            resolved = true;
            try {
                // The class is loaded without initialisation, so probing does not run the
                // backend's static initialisers.
                Class<?> permissions = Class.forName(PERMISSIONS_CLASS, false,
                        PckrPermissionsBridge.class.getClassLoader());
                for (Method candidate : permissions.getMethods()) {
                    if ("check".equals(candidate.getName())
                            && Modifier.isStatic(candidate.getModifiers())
                            && (candidate.getReturnType() == boolean.class
                                || candidate.getReturnType() == Boolean.class)) {
                        Class<?>[] parameters = candidate.getParameterTypes();
                        // The first parameter's type is not checked, which allows any source type
                        // the backend declares.
                        if (parameters.length == 3 && parameters[1] == String.class
                                && (parameters[2] == int.class || parameters[2] == Integer.class)) {
                            candidate.setAccessible(true);
                            checkMethod = candidate;
                            return;
                        }
                    }
                }
                // Reached when the class exists but has no matching method.
                unavailable = true;
            } catch (Throwable absent) {
                unavailable = true;
            }
        }
    }

    /** Test support: forget the probe result so a fresh class load can be simulated. */
    static synchronized void resetForTesting() {
        resolved = false;
        checkMethod = null;
        unavailable = false;
    }
}
