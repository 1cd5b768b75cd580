/*
 * Runs the plugin end to end inside the stub server in a fresh temporary folder per test,
 * advancing time by hand with ticks and reading results from captured standard output. Setup
 * writes a config and a page.json whose like count setLikes rewrites between ticks. Checks look
 * for "[name] message" lines a sender was told, or "CONSOLE ran: ..." lines for console commands
 * the stub does not handle itself.
 */
package com.Jalderio.bLikify;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class likifyTest {
	@TempDir File dir;
	File config;
	Server server;
	Player alice, bob;
	ByteArrayOutputStream out = new ByteArrayOutputStream();

	@BeforeEach
	void start() throws Exception {
		// Set before the server is built, so output printed during onEnable also lands in out.
		System.setOut(new PrintStream(out, true));
		config = new File(dir, "plugins/bLikify/config.yml");
		config.getParentFile().mkdirs();
		write(config, "url: file:" + dir + "/pages/MyServer/page.json\nname: MyServer\n");
		setLikes(3);
		// The constructor enables the plugin at once, so config and page.json have to exist before
		// this line.
		server = new Server(dir);
		alice = server.player("alice");
		bob = server.player("bob");
	}

	void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes());
	}

	void setLikes(int likes) throws Exception {
		write(new File(dir, "page.json"), "{\"id\":\"1\",\"likes\":" + likes + "}");
	}

	void send(CommandSender sender, String command){
		server.dispatchCommand(sender, command);
	}

	void ticks(int n){
		for(int i = 0; i < n; i++) server.tick();
	}

	boolean told(String who, String text){
		// Because . does not cross newlines, the text must appear on the same output line as the
		// sender's tag.
		return Pattern.compile("\\[" + who + "\\] .*" + Pattern.quote(text)).matcher(out.toString()).find();
	}

	String saved() throws Exception {
		return new String(Files.readAllBytes(config.toPath()));
	}

	@Test
	void enableWritesDefaultsAndKeepsSetValues() throws Exception {
		assertTrue(saved().contains("name: MyServer"));
		assertTrue(saved().contains("- say %p has just voted at our facebook page!"));
		assertTrue(saved().contains("thoseWhoHaveLiked: []"));
		config.delete();
		new Server(dir);
		assertTrue(saved().contains("url: https://www.facebook.com/<YOURPAGEHERE>"));
		assertTrue(saved().contains("name: <TextAfterPages>"));
		// An unclosed flow list is invalid YAML; the test expects shutdown to leave such a file
		// exactly as it was.
		write(config, "thoseWhoHaveLiked: [alice\n");
		new Server(dir).shutdown();
		assertEquals("thoseWhoHaveLiked: [alice\n", saved());
	}

	@Test
	void likeRewardsOnceAndSaves() throws Exception {
		ticks(30);
		send(alice, "/like");
		ticks(50);
		setLikes(4);
		ticks(20);
		assertTrue(out.toString().contains("CONSOLE ran: say alice has just voted at our facebook page!"));
		assertTrue(out.toString().contains("CONSOLE ran: say Simply type &a/like"));
		assertTrue(saved().contains("thoseWhoHaveLiked:\n- alice"));
		out.reset();
		send(alice, "/like");
		ticks(40);
		send(bob, "/like status");
		// The 600-tick window that timeout() checks is 30 seconds at 20 ticks a second; 40 ticks
		// use 2 of them, leaving 28.
		assertTrue(told("bob", "28 seconds left"));
		ticks(50);
		setLikes(5);
		ticks(50);
		assertTrue(told("alice", "We thank you for liking our page again!"));
		assertFalse(out.toString().contains("ran:"));
	}

	@Test
	void oneAtATimeAndNoConsole(){
		send(alice, "/like");
		// The stub strips only a leading slash, so "like" and "/like" reach the plugin alike.
		send(bob, "like");
		assertTrue(told("bob", "Someone is already trying to like the facebook page"));
		send(server.console, "like");
		assertTrue(told("CONSOLE", "Console, you can't like the server"));
	}

	@Test
	void status(){
		send(bob, "/like status");
		assertTrue(told("bob", "No one is liking right now. Feel free to!"));
		send(alice, "/like");
		ticks(40);
		send(bob, "/like status");
		assertTrue(told("bob", "alice is liking our page right now"));
		assertTrue(told("bob", "He/she has 28 seconds left"));
	}

	@Test
	void cancel() throws Exception {
		// The stub handles "op name" only from the console; it marks that player as op, which
		// hasPermission also needs.
		send(server.console, "op admin");
		send(server.player("admin"), "/like cancel");
		assertTrue(told("admin", "No one is liking right now"));
		send(alice, "/like");
		ticks(50);
		send(bob, "/like cancel");
		// Bob is not op, so his cancel must not end alice's attempt.
		assertFalse(out.toString().contains("cancelled"));
		send(server.player("admin"), "/like cancel");
		assertTrue(told("alice", "Your chance to like has been cancelled by admin"));
		assertTrue(told("admin", "Like reset!"));
		nextLikeStartsFresh();
	}

	@Test
	void timeout() throws Exception {
		send(alice, "/like");
		ticks(599);
		assertFalse(told("alice", "You have run out of time"));
		// The 600th tick after /like is the first that reports the timeout.
		ticks(1);
		assertTrue(told("alice", "You have run out of time to like our page"));
		nextLikeStartsFresh();
	}

	void nextLikeStartsFresh() throws Exception {
		// Likes rise before bob starts, so the expected absence of any "ran:" line means a new
		// attempt is not rewarded for a change made while no one was liking.
		setLikes(4);
		send(bob, "/like");
		assertTrue(told("bob", "Like our facebook page"));
		ticks(50);
		assertFalse(out.toString().contains("ran:"));
	}

	@Test
	void stopSaves() throws Exception {
		// With the file gone, shutdown is expected to write it again from the values held in
		// memory.
		config.delete();
		server.shutdown();
		assertTrue(saved().contains("name: MyServer"));
	}
}
