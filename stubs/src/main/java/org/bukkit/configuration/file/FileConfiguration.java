// Stand-in for a configuration kept in a file: falls back on its defaults and saves as YAML through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Unlike Bukkit, where FileConfiguration is abstract, this stub is a concrete class over a map it
 * is given.
 */
public class FileConfiguration extends ConfigurationSection {

	private FileConfiguration defaults;
	private boolean copyDefaults;

	public FileConfiguration(Map<String, Object> map) {
		super(map);
	}

	@Override
	public Object get(String path) {
		Object value = super.get(path);
		return value == null && defaults != null ? defaults.get(path) : value;
	}

	public void setDefaults(FileConfiguration defaults) {
		this.defaults = defaults;
	}

	/** The options live on the configuration itself. */
	public FileConfiguration options() {
		return this;
	}

	/** When true, save writes the defaults too, under the values that are set. */
	public FileConfiguration copyDefaults(boolean copyDefaults) {
		this.copyDefaults = copyDefaults;
		return this;
	}

	public void save(File file) throws IOException {
		file.getAbsoluteFile().getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			new Yaml(options).dump(copyDefaults && defaults != null ? merge(defaults.map, map) : map, writer);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> merge(Map<String, Object> base, Map<String, Object> values) {
		Map<String, Object> merged = new LinkedHashMap<>(base);
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			Object under = merged.get(entry.getKey());
			merged.put(entry.getKey(), under instanceof Map && entry.getValue() instanceof Map
					? merge((Map<String, Object>) under, (Map<String, Object>) entry.getValue()) : entry.getValue());
		}
		return merged;
	}
}
