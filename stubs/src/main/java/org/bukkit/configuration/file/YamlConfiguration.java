// Stand-in for the Bukkit API's YamlConfiguration: loads and saves the values as YAML through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
	public void load(File file) throws IOException, InvalidConfigurationException {
		try(Reader in = Files.newBufferedReader(file.toPath())){
			Map<String, Object> map = new Yaml().load(in);
			// Nested maps stay plain Map values here, while Bukkit turns them into configuration
			// sections.
			values = map == null ? new LinkedHashMap<>() : map;
		} catch(YAMLException | ClassCastException e){
			throw new InvalidConfigurationException(e);
		}
	}

	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try(Writer out = Files.newBufferedWriter(file.toPath())){
			new Yaml(options).dump(values, out);
		}
	}
}
