// Stand-in for the Bukkit API (no registry here serves it): only what the Stats plugins call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

// A YAML file whose dotted paths, such as Stats.alice.kills, name nested sections.
public class FileConfiguration
{
	private final File file;
	private final Map<String, Object> values;
	private final Map<String, Object> defaults;
	private boolean copyDefaults;

	public FileConfiguration(File file, URL defaultsFile)
	{
		this.file = file;
		try
		{
			values = file.exists() ? load(file.toURI().toURL()) : new LinkedHashMap<>();
			defaults = defaultsFile != null ? load(defaultsFile) : new LinkedHashMap<>();
		}
		catch(IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	private static Map<String, Object> load(URL url) throws IOException
	{
		try(InputStream in = url.openStream())
		{
			return section(new Yaml().load(in));
		}
	}

	// Keys are read as text, so a name such as 1234 or yes stays a name.
	private static Map<String, Object> section(Object loaded)
	{
		Map<String, Object> section = new LinkedHashMap<>();
		if(loaded instanceof Map)
		{
			for(Map.Entry<?, ?> entry : ((Map<?, ?>) loaded).entrySet())
			{
				Object value = entry.getValue();
				section.put(String.valueOf(entry.getKey()), value instanceof Map ? section(value) : value);
			}
		}
		return section;
	}

	private static Object get(Map<String, Object> section, String path)
	{
		Object value = section;
		for(String key : path.split("\\."))
		{
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value;
	}

	private Object get(String path)
	{
		Object value = get(values, path);
		return value != null ? value : get(defaults, path);
	}

	public boolean contains(String path)
	{
		return get(path) != null;
	}

	// A missing or non-numeric value reads 0.
	public int getInt(String path)
	{
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public String getString(String path)
	{
		Object value = get(path);
		return value != null ? value.toString() : null;
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value)
	{
		String[] keys = path.split("\\.");
		Map<String, Object> section = values;
		for(int i = 0; i < keys.length - 1; i++)
		{
			section = (Map<String, Object>) section.computeIfAbsent(keys[i], key -> new LinkedHashMap<String, Object>());
		}
		// A null value is kept as an entry and written by save, unlike Bukkit, where setting null
		// removes the key.
		section.put(keys[keys.length - 1], value);
	}

	public Options options()
	{
		return new Options();
	}

	public class Options
	{
		// With true, save writes the defaults that the file lacks.
		public Options copyDefaults(boolean value)
		{
			copyDefaults = value;
			return this;
		}
	}

	public void save()
	{
		if(copyDefaults)
		{
			defaults.forEach(values::putIfAbsent);
		}
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try
		{
			file.getParentFile().mkdirs();
			Files.writeString(file.toPath(), new Yaml(options).dump(values));
		}
		catch(IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
}
