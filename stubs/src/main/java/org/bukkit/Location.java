// Stand-in for a place in the game world; the console server has no world, so it holds nothing.
package org.bukkit;

public class Location {
}
