// Stand-in for the host's sounds: the names that the plugin's config.yml uses.
package org.bukkit;

public enum Sound {
	ENTITY_PLAYER_LEVELUP, ENTITY_VILLAGER_NO, BLOCK_ANVIL_LAND
}
