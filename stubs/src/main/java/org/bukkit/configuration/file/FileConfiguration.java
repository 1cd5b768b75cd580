// Stand-in for the Bukkit API's FileConfiguration: top-level values kept in a file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;

public abstract class FileConfiguration {
	protected Map<String, Object> values = new LinkedHashMap<>();

	public abstract void load(File file) throws IOException, InvalidConfigurationException;

	public abstract void save(File file) throws IOException;

	/**
	 * Paths are plain top-level keys here; Bukkit splits dotted paths into nested sections.
	 */
	public boolean contains(String path){
		return values.containsKey(path);
	}

	public void set(String path, Object value){
		values.put(path, value);
	}

	public String getString(String path){
		Object value = values.get(path);
		return value == null ? null : value.toString();
	}

	public List<String> getStringList(String path){
		List<String> list = new ArrayList<>();
		Object value = values.get(path);
		if(value instanceof List) for(Object o : (List<?>) value) list.add(String.valueOf(o));
		return list;
	}
}
