// Stand-in: marks a class whose @EventHandler methods the plugin manager calls.
package org.bukkit.event;

public interface Listener {
}
