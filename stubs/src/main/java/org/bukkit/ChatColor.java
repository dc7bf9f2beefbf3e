// Stand-in for the host's chat colours: the colours the plugin names, and '&' codes turned into them.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
	DARK_AQUA('3'), DARK_RED('4'), GOLD('6'), GRAY('7'), GREEN('a'), AQUA('b'), RED('c'), YELLOW('e'), WHITE('f'), ITALIC('o');

	private static final String CODES = "([0-9a-fk-orA-FK-OR])";
	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}

	public static String translateAlternateColorCodes(char altColorChar, String text) {
		return text.replaceAll(Pattern.quote(String.valueOf(altColorChar)) + CODES, "\u00a7$1");
	}

	/** Used by the console server, which prints text without its colour codes. */
	public static String stripColor(String text) {
		return text.replaceAll("\u00a7" + CODES, "");
	}
}
