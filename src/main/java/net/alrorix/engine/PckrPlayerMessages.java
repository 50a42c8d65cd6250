/*
 * Sends a chat component to a player either as a normal system message or as an overlay, finding
 * the player method by reflection at call time. Each call first looks for a one-argument sender
 * and then for a two-argument display method that takes the overlay flag. It returns false when
 * neither method exists and wraps access or invocation failures in PckrCompatibilityException.
 */
package net.alrorix.engine;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public final class PckrPlayerMessages {
  private PckrPlayerMessages() {
  }

  public static boolean system(Player player, Component message) {
    return invoke(player, message, false, "sendSystemMessage", "displayClientMessage");
  }

  public static boolean overlay(Player player, Component message) {
    return invoke(player, message, true, "sendOverlayMessage", "displayClientMessage");
  }

  private static boolean invoke(
      Player player,
      Component message,
      boolean overlay,
      String directName,
      String fallbackName) {
    Objects.requireNonNull(player, "player");
    Objects.requireNonNull(message, "message");
    try {
      // getMethod searches only public methods, inherited ones included, on the player's runtime
      // class.
      Method direct = find(player.getClass(), directName, Component.class);
      if (direct != null) {
        direct.invoke(player, message);
        return true;
      }
      Method fallback =
          find(player.getClass(), fallbackName, Component.class, boolean.class);
      if (fallback == null) {
        return false;
      }
      // The flag is false when called from system and true when called from overlay.
      fallback.invoke(player, message, overlay);
      return true;
    } catch (IllegalAccessException | InvocationTargetException exception) {
      throw new PckrCompatibilityException(
          "Minecraft rejected player message dispatch", exception);
    }
  }

  private static Method find(Class<?> type, String name, Class<?>... parameters) {
    try {
      return type.getMethod(name, parameters);
    } catch (NoSuchMethodException ignored) {
      // A missing method is a normal outcome: null lets invoke try the fallback or report false.
      return null;
    }
  }
}
