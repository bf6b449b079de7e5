package vellera.plugins.chestlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.ConsoleServer;

/** Runs the compiled plug-in on the stand-in console server, as a real server loads it from plugin.yml. */
public class ChestListTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ConsoleServer server;
	private ByteArrayOutputStream printed;
	private ChestListPlugin plugin;

	@Before
	public void start() throws Exception {
		printed = new ByteArrayOutputStream();
		server = new ConsoleServer(new File(folder.getRoot(), "plugins"), new PrintStream(printed, true));
		// Loads the compiled classes and plugin.yml from target/classes, so the project must be
		// built first; the cast needs plugin.yml's main class to be ChestListPlugin.
		plugin = (ChestListPlugin) server.load(new File("target/classes"));
		play("join alice world 0 64 0", "op alice");
	}

	/** Types the console lines and returns what they printed. */
	private String play(String... lines) {
		printed.reset();
		for (String line : lines)
			server.handle(line);
		return printed.toString();
	}

	/** Asserts that the parts were printed in this order. */
	private static void assertPrinted(String output, String... parts) {
		int from = 0;
		for (String part : parts) {
			// Searching from just past the last match makes order count: for parts a then b in "b
			// a", a is found at 2 and b is not found from 3.
			int at = output.indexOf(part, from);
			assertTrue("'" + part + "' not printed in order in:\n" + output, at >= 0);
			from = at + part.length();
		}
	}

	@Test
	public void enableCopiesItemsTxtAndStopsOnDataOfAnotherVersion() throws Exception {
		File dataFolder = new File(folder.getRoot(), "plugins/ChestList");
		assertTrue(new File(dataFolder, "items.txt").length() > 0);
		// Replaces the saved data with a file holding only the int 2, which the next enable is
		// expected to refuse.
		DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dataFolder, "ChestData.dat")));
		out.writeInt(2);
		out.close();
		start();
		assertPrinted(play("/chestlist recordcount"), "ChestList: Sorry, I'm not working.");
	}

	@Test
	public void disableSavesTheHistoryThatTheNextEnableReadsBack() throws Exception {
		play("place alice 1 64 1", "open alice 1 64 1");
		String before = play("/chestlist check 0");
		assertPrinted(before, "alice created chest.", "alice opened chest.");
		play("stop");
		start();
		assertEquals(before, play("/chestlist check 0"));
	}

	@Test
	public void logsPlaceOpenClicksAndBreakWithBothHalvesOfADoubleChestUnderItsLeftSide() {
		play("place alice 10 64 10", "place alice 10 64 11", "open alice 10 64 11", "item alice 30 4 10", "click alice 30 left",
				"item alice 0 1 5", "item alice 1 264 2", "break alice 10 64 10");
		assertPrinted(play("/chestlist check 0"), "alice created chest.", "alice opened chest.", "alice took 10 Cobblestone",
				"alice destroyed chest.", "Chest dropped 5 Stone (to alice)", "Chest dropped 2 Diamond (to alice)");
		// Seven records: the two creations, then under #0 the open, the take, the destruction and
		// the two drops.
		assertPrinted(play("/chestlist recordcount full"), "Chests: 2", "Records: 7");
	}

	@Test
	public void clickAmounts() {
		play("place alice 0 64 0", "open alice 0 64 0");
		// Right-click takes the larger half; a stack takes no more than the stacking limit; a swap takes, then puts.
		play("item alice 0 1 7", "click alice 0 right", "cursor alice 1 60", "item alice 1 1 10", "click alice 1 left",
				"cursor alice 264 3", "click alice 0 left", "cursor alice 1 0");
		// A full chest: 14 Stone fit beside 50, none beside other items, so a shift-click puts only 14 of 30.
		play("item alice 0 1 50");
		for (int slot = 1; slot < 27; slot++)
			play("item alice " + slot + " 3 64");
		play("item alice 27 1 30", "click alice 27 shift-left");
		assertPrinted(play("/chestlist check 0"), "alice took 4 Stone", "alice put 54 Stone", "alice took 7 Stone",
				"alice put 3 Diamond", "alice put 14 Stone");
	}

	@Test
	public void helpAndUsage() {
		assertPrinted(play("alice: /ChestList help"), "[alice] \u00a7eChestList help:", "[alice] ChestList check <chestID> [PageNumber=1]",
				"[alice] ChestList recordcount [Basic|Full]");
		assertEquals("[alice] /chestlist help\n", play("alice: /chestlist"));
	}

	@Test
	public void checkPagesAndSearch() {
		play("place alice 0 64 0", "open alice 0 64 0");
		// Eleven takes of 1 to 11 Diamond, plus the creation and the opening, make 13 records for
		// chest #0.
		for (int amount = 1; amount <= 11; amount++)
			play("item alice 0 264 " + amount, "click alice 0 left");
		String firstPage = play("/chestlist check 0");
		// Page 1 must run from took 2 to took 11 without the opening, and page 2 must hold the
		// creation, the opening and took 1, each page oldest first.
		assertPrinted(firstPage, "Check for #0 (p1)", "alice took 2 Diamond", "alice took 11 Diamond");
		assertFalse(firstPage.contains("opened"));
		assertPrinted(play("/chestlist check 0 2"), "Check for #0 (p2)", "alice created chest.", "alice opened chest.", "alice took 1 Diamond");
		String found = play("/chestlist search 0 DIAM alice 2");
		assertPrinted(found, "alice took 1 Diamond");
		assertFalse(found.contains("opened"));
	}

	@Test
	public void listRecentAndPopular() throws Exception {
		play("join bob world 0 64 0", "place bob 0 64 0", "place bob 5 64 0", "open bob 5 64 0", "open bob 5 64 0");
		// The pause makes bob's open of #0 later than his uses of #1, so the default list puts #0
		// first, while popular sorts by count: #1 has the placement and two opens, 3, and #0 has
		// 2.
		Thread.sleep(5);
		play("open bob 0 64 0");
		assertPrinted(play("/chestlist list b"), "Uses of 2 chests by bob", "#0 - 2 uses, last use ", "#1 - 3 uses");
		assertPrinted(play("/chestlist list bob popular"), "#1 - 3 uses", "#0 - 2 uses");
		assertPrinted(play("/chestlist list carol"), "Player 'carol' not found.");
	}

	@Test
	public void listTakesTheLastUseOfTheListedPlayer() throws Exception {
		play("join bob world 0 64 0", "place alice 0 64 0");
		// The pauses order the uses: alice's #0, alice's #1, then bob's open of #0, which alice's
		// list must ignore, so #1 is her latest.
		Thread.sleep(5);
		play("place alice 5 64 0");
		Thread.sleep(5);
		play("open bob 0 64 0");
		assertPrinted(play("/chestlist list alice"), "#1 - 1 uses", "#0 - 1 uses");
	}

	@Test
	public void chestsAtTheSamePlaceInTwoWorldsAreKeptApart() {
		play("join carol world_nether 0 64 0", "place alice 10 64 10", "place carol 10 64 10");
		assertPrinted(play("/chestlist info 1"), "1 - (world_nether) [10,64,10] Last User: carol");
	}

	@Test
	public void infoAndOpen() {
		play("join bob world 0 64 0", "place alice 3 64 -2", "open bob 3 64 -2");
		assertEquals("0 - (world) [3,64,-2] Last User: bob\n", play("/chestlist info 0"));
		assertPrinted(play("/chestlist open 0"), "You must be a player to open chests");
		play("alice: /chestlist open 0");
		assertPrinted(play("/chestlist check 0"), "bob opened chest.", "alice opened chest.");
		play("break alice 3 64 -2");
		assertPrinted(play("alice: /chestlist open 0"), "ChestList: Chest not found");
	}

	@Test
	public void nearAPlayerALocationOrAWorldLocation() {
		play("join bob world 100 64 0", "place alice 3 64 4", "place bob 100 64 10");
		// Alice stands at 0 64 0: #0 at 3 64 4 is 5 away (3-4-5), and #1 at 100 64 10 is about
		// 100.5, shown as 100; farther chests are listed first.
		assertPrinted(play("alice: /chestlist near"), "Chests near [world|0,64,0]", "#1 - 100 blocks away", "#0 - 5 blocks away @ [3,64,4]");
		assertPrinted(play("/chestlist near bo"), "Chests near [world|100,64,0]", "#0 - 97 blocks away", "#1 - 10 blocks away");
		play("join carol world_nether 3 64 0", "place carol 3 64 0");
		// With no world given, all worlds count: carol's nether chest at 3 64 0 is 0 away and #0
		// is 4 away.
		assertPrinted(play("/chestlist near 3 64 0"), "Chests near [3,64,0]", "#1", "#0 - 4 blocks away", "#2 - 0 blocks away");
		String inWorld = play("/chestlist near WORLD 3 64 0");
		assertPrinted(inWorld, "Chests near [world|3,64,0]", "#0 - 4 blocks away");
		assertFalse(inWorld.contains("#2"));
		assertPrinted(play("/chestlist near nether 3 64 0"), "Unknown world.");
		assertPrinted(play("/chestlist near"), "I can't find your location, please specify a player or location.");
	}

	@Test
	public void recordCountBasicAndFull() {
		play("place alice 0 64 0", "open alice 0 64 0");
		assertEquals("\u00a7eRecord count:\nChests: 1\nPlayers: 1\nWorlds: 1\n", play("/chestlist recordcount"));
		assertPrinted(play("/chestlist recordcount Full"), "Worlds: 1\nRecords: 2");
	}

	@Test
	public void itemNamesAreLookedUpByIdAndDataThenById() {
		play("place alice 0 64 0", "open alice 0 64 0", "item alice 0 35:14 1", "click alice 0 left", "item alice 0 35:3 1",
				"click alice 0 left", "item alice 0 999 1", "click alice 0 left");
		assertPrinted(play("/chestlist check 0"), "took 1 Red Wool", "took 1 Wool (colour 3)", "took 1 [ITEM 999:0]");
	}

	@Test
	public void timeShowsTheDateOnlyWhenTheDayChanges() {
		// Calendar months start at 0, so this is 10 January at 9:00; evening is 19:00 the same day
		// and monthLater is 10 February.
		long morning = new GregorianCalendar(2026, 0, 10, 9, 0).getTimeInMillis();
		long evening = morning + 10 * 3600000L;
		long monthLater = new GregorianCalendar(2026, 1, 10, 9, 0).getTimeInMillis();
		assertEquals(DateFormat.getTimeInstance().format(new Date(evening)), plugin.getTime(morning, evening));
		assertEquals(DateFormat.getDateTimeInstance().format(new Date(monthLater)), plugin.getTime(morning, monthLater));
	}

	@Test
	public void chestIdsAreBase36() {
		// Places 37 chests at x 0 to 36, so ids run from 0 to 36, written in base 36: 35 is z and
		// 36 is 10.
		for (int x = 0; x <= 36; x++)
			play("place alice " + x + " 64 100");
		assertPrinted(play("/chestlist info z"), "z - (world) [35,64,100]");
		assertPrinted(play("/chestlist info 10"), "10 - (world) [36,64,100]");
		assertPrinted(play("/chestlist check 1! 1"), "ChestList: Invalid chest ID or page number");
		assertPrinted(play("/chestlist check 0 one"), "ChestList: Invalid chest ID or page number");
		// 11 in base 36 is 37, one past the last id, 36.
		assertEquals("\u00a7cChestList: Invalid chest ID\n", play("/chestlist info 11"));
		assertEquals("[alice] \u00a7cChestList: Invalid chest ID\n", play("alice: /chestlist open 11"));
	}
}
