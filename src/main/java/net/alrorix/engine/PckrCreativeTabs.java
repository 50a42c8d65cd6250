/*
 * Adds items to a creative tab through whichever Fabric event API is on the classpath, found only
 * by reflection. add tries each API in order and looks up its static event accessor by tab key. It
 * reads the callback interface from that accessor's generic return type and registers a dynamic
 * proxy of it. When the event fires, the proxy feeds every stored entry to the callback's last
 * argument. compatibleMethod does the name-and-parameter lookups for both the accessor and the
 * output's accept method.
 */
package net.alrorix.engine;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

/** Creative-tab integration across Fabric's modify-output and modify-entries APIs. */
public final class PckrCreativeTabs {
    /**
     * Each pair is an API class name and its static event accessor, tried top to bottom; the first
     * class that loads wins.
     */
    private static final String[][] API_CANDIDATES = {
            {"net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents", "modifyOutputEvent"},
            {"net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents", "modifyEntriesEvent"}
    };

    private PckrCreativeTabs() {}

    public static void add(Object tabKey, Object... entries) {
        Objects.requireNonNull(tabKey, "tabKey");
        // Copying the varargs array means later changes to the caller's array cannot alter what
        // the callback adds.
        Object[] safeEntries = Arrays.copyOf(Objects.requireNonNull(entries, "entries"), entries.length);
        for (Object entry : safeEntries) {
            Objects.requireNonNull(entry, "creative tab entry");
        }
        for (String[] candidate : API_CANDIDATES) {
            try {
                Class<?> api = Class.forName(candidate[0]);
                Method eventMethod = compatibleMethod(api, candidate[1], tabKey);
                // Invoked with a null receiver, so the accessor must be static; it returns the
                // event object for this tab key.
                Object event = eventMethod.invoke(null, tabKey);
                // For a return type such as Event<Callback>, the single type argument is taken as
                // the callback interface.
                Class<?> callbackType = resolveCallbackType(eventMethod).orElseThrow(() -> new NoSuchMethodException(
                        "Could not determine the creative-tab callback interface for " + candidate[0]));
                Method register = Arrays.stream(event.getClass().getMethods())
                        .filter(method -> method.getName().equals("register") && method.getParameterCount() == 1)
                        .findFirst()
                        .orElseThrow();
                // Without this, invoking a public method found on a non-public runtime class can
                // be refused by reflection.
                register.setAccessible(true);
                Object callback = Proxy.newProxyInstance(
                        callbackType.getClassLoader(),
                        new Class<?>[]{callbackType},
                        (proxy, method, arguments) -> {
                            // Object methods are answered locally; equals uses identity, so a
                            // proxy equals only itself.
                            if (method.getDeclaringClass() == Object.class) {
                                return switch (method.getName()) {
                                    case "toString" -> "PCKR creative-tab compatibility callback";
                                    case "hashCode" -> System.identityHashCode(proxy);
                                    case "equals" -> proxy == arguments[0];
                                    default -> null;
                                };
                            }
                            // The output is assumed to be the callback's last argument, and accept
                            // is looked up again for each entry on each call.
                            if (arguments != null && arguments.length > 0) {
                                Object output = arguments[arguments.length - 1];
                                for (Object entry : safeEntries) {
                                    Method accept = compatibleMethod(output.getClass(), "accept", entry);
                                    accept.setAccessible(true);
                                    accept.invoke(output, entry);
                                }
                            }
                            return null;
                        });
                register.invoke(event, callback);
                // Only the first API that registers successfully is used.
                return;
            } catch (ClassNotFoundException ignored) {
                // This API is not present; try the next candidate.
            } catch (ReflectiveOperationException | RuntimeException exception) {
                throw new PckrCompatibilityException(
                        "Unable to register creative-tab entries through " + candidate[0],
                        exception);
            }
        }
        // Reached only when none of the candidate classes could be loaded.
        throw new PckrCompatibilityException("No supported Fabric creative-tab API is present");
    }

    private static Optional<Class<?>> resolveCallbackType(Method eventMethod) {
        Type returnType = eventMethod.getGenericReturnType();
        // A raw return type or an argument that is not an interface class yields empty, which add
        // turns into a failure.
        if (returnType instanceof ParameterizedType parameterized) {
            Type[] typeArguments = parameterized.getActualTypeArguments();
            if (typeArguments.length == 1
                    && typeArguments[0] instanceof Class<?> callbackClass
                    && callbackClass.isInterface()) {
                return Optional.of(callbackClass);
            }
        }
        return Optional.empty();
    }

    private static Method compatibleMethod(Class<?> owner, String name, Object argument)
            throws NoSuchMethodException {
        // Picks the first public one-parameter method with this name that accepts the argument's
        // runtime class; argument must be non-null.
        return Arrays.stream(owner.getMethods())
                .filter(method -> method.getName().equals(name) && method.getParameterCount() == 1)
                .filter(method -> method.getParameterTypes()[0].isAssignableFrom(argument.getClass()))
                .findFirst()
                .orElseThrow(() -> new NoSuchMethodException(owner.getName() + "." + name));
    }
}
