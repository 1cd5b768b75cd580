/*
 * Polls a web address built from the configured page address and pulls the text that follows a
 * `likes":` sequence out of the reply. The scheduler calls run off the main thread. It does
 * nothing until the plugin's update flag is set. The fetched text is then passed back to the main
 * thread, where recordLike gets the parsed count and a pending terminate request clears update,
 * which stops further polling.
 */
package com.Jalderio.bLikify;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitRunnable;

public class likeCheckTask extends BukkitRunnable {
	
	private final likifyMain plugin;
	
	public likeCheckTask(likifyMain plugin){
		this.plugin = plugin;
	}
	
	/**
	 * Reads one char at a time until read returns -1 at end of stream, so the whole response body
	 * ends up in memory.
	 */
	private static String readAll(Reader rd) throws IOException {
	    StringBuilder sb = new StringBuilder();
	    int cp;
	    while ((cp = rd.read()) != -1) {
	      sb.append((char) cp);
	    }
	    return sb.toString();
	  }
	  
	private static String getLikes(String url) throws MalformedURLException, IOException {
		InputStream is = new URL(url).openStream();
		try {
			BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
			String jsonText = readAll(rd);
			StringBuilder builder = new StringBuilder();

			// Each flag can only turn true once the one before it is true, so together they track
			// progress through the pattern. Worked case: for `{"likes":42,"x":1}`, ffound turns
			// true on ':' after the ':' check, so ':' itself is not copied; '4' and '2' are
			// appended; the ',' resets every flag before the append check, giving "42".
			boolean found = false;
			boolean afound = false;
			boolean bfound = false;
			boolean cfound = false;
			boolean dfound = false;
			boolean efound = false;
			boolean ffound = false;

			// Loosely matches the characters of likes": in order and copies what follows, up to the next ',' or '}'
			for(int i = 0; i < jsonText.length(); i++){
				char c = jsonText.charAt(i);
				if(c == ',' || c == '}'){
					found = false;
					afound = false;
					bfound = false;
					cfound = false;
					dfound = false;
					efound = false;
					ffound = false;
				}
				if(ffound){
					builder.append(c);
				}
				if(c == 'l' && !found){
					found = true;
				}
				if(c == 'i' && !afound && found){
					afound = true;
				}
				if(c == 'k' && !bfound && afound){
					bfound = true;
				}
				if(c == 'e' && !cfound && bfound){
					cfound = true;
				}
				if(c == 's' && !dfound && cfound){
					dfound = true;
				}
				if(c == '\"' && !efound && dfound){
					efound = true;
				}
				if(c == ':' && !ffound && efound){
					ffound = true;
				}

			}


			return builder.toString();
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			is.close();
		}
		// Only reached when the parse above threw and was caught.
		return null;
	}
	
	public void run(){
		try {
			if(!plugin.update) return;
			
			String likePart = plugin.config.getString("url");
			likePart = likePart.replace("www", "graph");
			likePart = likePart.replace("pages/", "");
			likePart = likePart.replace(plugin.config.getString("name") + "/", "");
			
			String likes = getLikes(likePart);
			
			// recordLike touches players, the config and command dispatch, so it is queued onto
			// the main thread rather than called from this async task.
			Bukkit.getServer().getScheduler().runTask(plugin, () -> {
				plugin.recordLike(Integer.parseInt(likes));
				if(plugin.terminate){
					plugin.update = false;
					plugin.terminate = false;
				}
			});

		} catch(IOException e){
			e.printStackTrace();
		}
	}

}
