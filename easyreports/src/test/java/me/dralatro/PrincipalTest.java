/*
 * Runs the plugin compiled in target/classes on the console Server from the stubs, in a fresh
 * temporary folder for each test. create builds the server before each test. enable writes
 * config.yml and a local version file, then loads the plugin. run feeds console lines and returns
 * only what those lines printed. The tests check that printed text, or the YAML files the plugin
 * leaves in plugins/EasyReports.
 */
package me.dralatro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plugin through the stand-in server's console, as a user would. */
class PrincipalTest {

	/**
	 * JUnit gives each test its own empty folder, so files written by one test never reach
	 * another; it serves as the server's folder.
	 */
	@TempDir
	Path folder;
	/**
	 * The plugin's data folder: JavaPlugin puts it at plugins/<name>/ under the server folder, and
	 * this plugin's name is EasyReports.
	 */
	Path data;
	/**
	 * Collects everything the console and the players print; the PrintStream below flushes on each
	 * println, so toString sees every line at once.
	 */
	ByteArrayOutputStream output = new ByteArrayOutputStream();
	Server server;

	@BeforeEach
	void create() {
		// Building a Server also sets Bukkit.server, so the plugin's static Bukkit calls reach
		// this instance.
		server = new Server(folder.toFile(), new PrintStream(output, true));
		data = folder.resolve("plugins/EasyReports");
	}

	/** Enables the plugin with config.yml pointing the update check at a local file that publishes this version. */
	String enable(String published) throws Exception {
		Files.createDirectories(data);
		Files.writeString(folder.resolve("version.txt"), published);
		// Only update-url is written; every other key of config.yml falls back on the bundled
		// defaults, because FileConfiguration.get looks there when a value is missing.
		Files.writeString(data.resolve("config.yml"), "Config:\n  update-url: " + folder.resolve("version.txt").toUri() + "\n");
		server.load(new File("target/classes"));
		// The buffer is not cleared here, so the result still holds the enable messages.
		return output.toString();
	}

	String run(String... lines) {
		// Clearing first means the returned text holds only the output of these lines.
		output.reset();
		for (String line : lines) {
			// handle catches any exception and prints it as an internal error, so a failure in the
			// plugin shows up in the text instead of ending the test.
			server.handle(line);
		}
		return output.toString();
	}

	String reports() throws Exception {
		return Files.readString(data.resolve("reports.yml"));
	}

	@Test
	void enableWritesDefaultFilesAndDisableSaysSo() throws Exception {
		// Loads without enable, so config.yml does not exist beforehand; the test expects the
		// plugin to write the default files and report that the update check failed.
		server.load(new File("target/classes"));
		assertTrue(output.toString().contains("[EasyReports] Has been enabled! Version: 1.0"));
		assertTrue(output.toString().contains("Could not check for updates"));
		assertTrue(Files.readString(data.resolve("config.yml")).contains("reportAlreadyMade: '&cYou have already reported this user.'"));
		assertTrue(Files.exists(data.resolve("reports.yml")));
		output.reset();
		server.stop();
		assertEquals("[EasyReports] Has been disabled! Version: 1.0\n", output.toString());
	}

	@Test
	void helpAndInfoForOps() throws Exception {
		enable("1.0");
		String out = run("join Steve op", "Steve /erp", "Steve /erp help", "Steve /erp info");
		// split with limit -1 keeps trailing empty pieces, so pieces minus one counts every match,
		// even one at the very end: two matches give three pieces, so 2. Here /erp and /erp help
		// both print the help.
		assertEquals(2, out.split("/erp help -> Shows this message", -1).length - 1);
		assertTrue(out.contains("[Steve] Version: 1.0"));
	}

	@Test
	void othersAreRefused() throws Exception {
		enable("1.0");
		String out = run("join Alex", "Alex /erp", "Alex /erp help", "Alex /erp info", "Alex /erp reload", "Alex /erp check",
				"Alex /erp delete alex");
		// For a non-op, /erp and /erp help each print the report usage (2), while info, reload,
		// check and delete each print the permission message (4).
		assertEquals(2, out.split("Use: /erp report <user> <reason>", -1).length - 1);
		assertEquals(4, out.split("You do not have permission to do that.", -1).length - 1);
		assertFalse(out.contains("Shows this message"));
	}

	@Test
	void reloadReadsHandEditedFiles() throws Exception {
		enable("1.0");
		// The unquoted keys 1 are read as numbers by SnakeYAML, but YamlConfiguration turns them
		// into the text "1", so check bob 1 finds the report.
		Files.writeString(data.resolve("reports.yml"), "Reports:\n  bob:\n    1: {report: spam, reported-by: Alex}\n");
		// This replaces the whole config with just a prefix; the custom [Hand] prefix in the
		// output shows that reload read the new file.
		Files.writeString(data.resolve("config.yml"), "Messages:\n  prefix: '[Hand]'\n");
		String out = run("join Steve op", "Steve /erp reload", "Steve /erp check bob 1", "Steve /erp check bob 2");
		assertTrue(out.startsWith("[EasyReports] The plugin has been reloaded.\n[Steve] [EasyReports] The plugin has been reloaded.\n"));
		assertTrue(out.contains("[Steve] Reported by: Alex\n[Steve] spam\n"));
		assertTrue(out.contains("[Steve] [Hand] That report does not exist."));
	}

	@Test
	void erpReportStoresTheReasonAndTellsTheTarget() throws Exception {
		enable("1.0");
		// Bob's "Al" matches Alex through getPlayer, which falls back on the shortest name that
		// starts with the text; both reports go under the lower-case key alex, numbered 1 and 2.
		String out = run("join Steve", "join Alex", "join Bob", "Steve /erp report alex flying around", "Bob /erp report Al fly");
		assertTrue(out.contains("[Steve] [EasyReports] Your report has been sent.\n[Steve] sound ENTITY_PLAYER_LEVELUP 1.0\n"
				+ "[Alex] [EasyReports] You have been reported by Steve.\n[Alex] sound BLOCK_ANVIL_LAND 1.0\n"));
		assertTrue(reports().contains("alex:\n    '1':\n      report: flying around\n      reported-by: Steve\n"
				+ "    '2':\n      report: fly\n      reported-by: Bob\n"));
	}

	@Test
	void reportCommandTakesPlayersWhoHaveJoinedEvenOffline() throws Exception {
		enable("1.0");
		// Alex has quit, so the report is stored but Alex is sent nothing; Nobody never joined, so
		// it is refused.
		String out = run("join Alex", "quit Alex", "join Steve", "Steve /report Alex x ray", "Steve /report Nobody spam");
		assertTrue(out.contains("[Steve] [EasyReports] Your report has been sent."));
		assertFalse(out.contains("[Alex]"));
		assertTrue(out.contains("[Steve] [EasyReports] Nobody has never joined the server."));
		assertTrue(reports().contains("report: x ray"));
	}

	@Test
	void reportsAreRefusedWithoutWordsForSelfOfflineAndOverTheCap() throws Exception {
		enable("1.0");
		// Four commands lack a reason, so four usages. Steve, Ste and steve all resolve to Steve,
		// so three self-reports are refused. Steve's second and third reports of Alex hit the cap,
		// while Bob's becomes report 2 and no report 3 appears.
		String out = run("join Steve", "join Alex", "join Bob", "Steve /erp report", "Steve /erp report Alex", "Steve /report",
				"Steve /report Alex", "Steve /erp report Steve x", "Steve /erp report Ste x", "Steve /report steve x", "Steve /erp report Carl x",
				"Steve /erp report Alex a", "Steve /report Alex b", "Bob /report Alex c");
		assertEquals(4, out.split("Use: /erp report", -1).length - 1);
		assertEquals(3, out.split("You cannot report yourself.", -1).length - 1);
		assertTrue(out.contains("Carl is not online."));
		assertTrue(out.contains("[Steve] [EasyReports] You have already reported this user.\n[Steve] sound ENTITY_VILLAGER_NO 1.0\n"));
		assertTrue(reports().contains("'2':\n      report: c\n      reported-by: Bob\n"));
		assertFalse(reports().contains("'3'"));
	}

	@Test
	void checkListsCountsLevelsAndReports() throws Exception {
		enable("1.0");
		assertTrue(run("join Steve op", "Steve /erp check").contains("There are no reports."));
		// The levels follow the counts: 1 report gives Low, 2 Medium and 4 High. The empty maps 3:
		// {} and 4: {} still count as reports.
		Files.writeString(data.resolve("reports.yml"), "Reports:\n  low: {1: {report: a, reported-by: x}}\n"
				+ "  mid: {1: {report: a, reported-by: x}, 2: {report: b, reported-by: y}}\n"
				+ "  high: {1: {report: a, reported-by: x}, 2: {report: b, reported-by: y}, 3: {}, 4: {}}\n");
		// check LOW finds low regardless of case. check bob and check bob 1 each say bob has no
		// reports, hence the count of 2. A third argument gets the usage.
		String out = run("Steve /erp reload", "Steve /erp check", "Steve /erp check LOW", "Steve /erp check mid",
				"Steve /erp check high", "Steve /erp check mid 2", "Steve /erp check mid 5", "Steve /erp check bob",
				"Steve /erp check bob 1", "Steve /erp check mid 1 x");
		assertTrue(out.contains("[Steve] (3 users)\n[Steve] \n[Steve] low\n[Steve] mid\n[Steve] high\n"));
		assertTrue(out.contains("low has 1 reports.\n[Steve] \n[Steve] Level: Low"));
		assertTrue(out.contains("mid has 2 reports.\n[Steve] \n[Steve] Level: Medium"));
		assertTrue(out.contains("high has 4 reports.\n[Steve] \n[Steve] Level: High"));
		assertTrue(out.contains("[Steve] Report 2\n[Steve] \n[Steve] Reported by: y\n[Steve] b\n"));
		assertTrue(out.contains("That report does not exist."));
		assertEquals(2, out.split("bob has no reports.", -1).length - 1);
		assertTrue(out.contains("Use: /erp check [user] [report-number]"));
	}

	@Test
	void deleteRenumbersAndRemovesUsers() throws Exception {
		enable("1.0");
		Files.writeString(data.resolve("reports.yml"), "Reports:\n  alex: {1: {report: a, reported-by: x}, "
				+ "2: {report: b, reported-by: y}, 3: {report: c, reported-by: z}, 4: {report: d, reported-by: w}}\n"
				+ "  bob: {1: {report: e, reported-by: v}}\n");
		// Deleting alex 2 renumbers a, c, d as 1 to 3; then deleting alex 3 removes d. Removing
		// bob's only report drops bob, so the bare delete bob finds no reports. Both delete with
		// no arguments and delete with an extra word give the usage.
		String out = run("join Steve op", "Steve /erp reload", "Steve /erp delete alex 2", "Steve /erp delete alex 3",
				"Steve /erp delete alex 9", "Steve /erp delete bob 1", "Steve /erp delete bob", "Steve /erp delete",
				"Steve /erp delete alex 1 x");
		assertTrue(out.contains("Report 2 of alex has been deleted."));
		assertTrue(out.contains("That report does not exist."));
		assertTrue(out.contains("bob has no reports."));
		assertEquals(2, out.split("Use: /erp delete", -1).length - 1);
		assertTrue(reports().contains("  alex:\n    '1':\n      report: a\n      reported-by: x\n    '2':\n      report: c\n"
				+ "      reported-by: z\n"));
		assertFalse(reports().contains("'3'") || reports().contains("bob"));
		// Without a number, the whole user is removed, not just the reports.
		assertTrue(run("Steve /erp delete alex").contains("All reports of alex have been deleted."));
		assertFalse(reports().contains("alex"));
	}

	@Test
	void joinListsPlayersOnceAndRemindsOpsOfANewVersion() throws Exception {
		enable("1.1");
		// Version 1.1 is published while the plugin is 1.0, so only the op Steve is reminded.
		// Rejoining as STEVE adds no second entry, because names are stored in lower case in the
		// order of first join.
		String out = run("join Steve op", "join Alex", "quit Steve", "join STEVE op");
		assertTrue(out.contains("[Steve] [EasyReports] There is a new version available. (1.1)\n"));
		assertFalse(out.contains("[Alex]"));
		assertEquals("Players:\n- steve\n- alex\n", Files.readString(data.resolve("players.yml")));
		// Saving the config keeps the update-url that enable wrote, rather than replacing it with
		// the default.
		assertTrue(Files.readString(data.resolve("config.yml")).startsWith("Config:\n  update-url: file:"));
	}

	@Test
	void noReminderForTheSameVersion() throws Exception {
		enable("1.0");
		// The published version equals the plugin's, so there is no reminder.
		assertFalse(run("join Steve op").contains("new version"));
	}

	@Test
	void consoleGetsUsageAndUnknownWordsAreNamed() throws Exception {
		enable("1.0");
		// Lines with no player name run as the console. The plugin refuses them, and PluginCommand
		// then prints the usage because the executor returned false.
		String out = run("/erp check", "/report Alex x", "join Steve op", "Steve /erp foo");
		assertTrue(out.contains("[EasyReports] This command can only be used by players.\n/erp [help|info|reload|report|check|delete]\n"));
		assertTrue(out.contains("[EasyReports] This command can only be used by players.\n/report <user> <reason>\n"));
		assertTrue(out.contains("[Steve] [EasyReports] That command does not exist."));
	}
}
