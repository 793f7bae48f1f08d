// Stand-in for the Bukkit API, which can't be had here: the YAML work is SnakeYAML's.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

	@Override
	public String saveToString() {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return new Yaml(options).dump(root);
	}

	/**
	 * A missing or unreadable file gives an empty configuration.
	 */
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		if (file.isFile()) {
			try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
				Object loaded = new Yaml().load(in);
				if (loaded instanceof Map) {
					config.root = textKeys((Map<?, ?>) loaded);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return config;
	}

	/**
	 * YAML reads a key such as 1 as a number; the configuration keeps every key as text.
	 */
	private static Map<String, Object> textKeys(Map<?, ?> map) {
		Map<String, Object> result = new LinkedHashMap<>();
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			Object value = entry.getValue();
			result.put(String.valueOf(entry.getKey()), value instanceof Map ? textKeys((Map<?, ?>) value) : value);
		}
		return result;
	}
}
