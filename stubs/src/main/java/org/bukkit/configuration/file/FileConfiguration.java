// Stand-in for the Bukkit 1.8.8 API (not the real one): a YAML file read over the defaults of the plug-in's resource.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final Map<String, Object> values, defaults;
	private boolean copyDefaults;

	public FileConfiguration(File file, InputStream defaults) {
		try (Reader in = file.exists() ? Files.newBufferedReader(file.toPath()) : null) {
			this.values = in != null ? load(new Yaml().load(in)) : new LinkedHashMap<>();
			this.defaults = defaults != null ? load(new Yaml().load(defaults)) : new LinkedHashMap<>();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> load(Object yaml) {
		return yaml instanceof Map ? (Map<String, Object>) yaml : new LinkedHashMap<>();
	}

	/**
	 * Returns the configuration itself, unlike Bukkit, whose options() returns a separate
	 * FileConfigurationOptions; here copyDefaults is set on this object.
	 */
	public FileConfiguration options() {
		return this;
	}

	public FileConfiguration copyDefaults(boolean copyDefaults) {
		this.copyDefaults = copyDefaults;
		return this;
	}

	private static Object get(Map<String, Object> section, String path) {
		Object value = section;
		for (String key : path.split("\\."))
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		return value;
	}

	private Object get(String path) {
		Object value = get(values, path);
		return value != null ? value : get(defaults, path);
	}

	public double getDouble(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	// writes the values, and the defaults that they lack when copyDefaults is set
	public void save(File file) {
		if (copyDefaults)
			merge(values, defaults);
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		try (Writer out = Files.newBufferedWriter(file.toPath())) {
			new Yaml(options).dump(values, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static void merge(Map<String, Object> into, Map<String, Object> from) {
		for (Map.Entry<String, Object> entry : from.entrySet()) {
			Object value = into.get(entry.getKey());
			if (value == null)
				into.put(entry.getKey(), entry.getValue());
			else if (value instanceof Map && entry.getValue() instanceof Map)
				merge((Map<String, Object>) value, (Map<String, Object>) entry.getValue());
		}
	}
}
