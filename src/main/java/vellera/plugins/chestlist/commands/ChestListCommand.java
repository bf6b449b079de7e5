/*
 * Implements the ChestList chat command, which answers queries about the plugin's stored chest
 * records. onCommand dispatches on the first argument to help, check, search, list, info, near,
 * recordcount and open, reading the plugin's shared chests, players and worlds lists. The check
 * and search subcommands both go through check(), which pages backwards through one chest's
 * records and uses search() to filter them. Parsing and lookup errors are caught once at the end
 * of onCommand and turned into chat messages.
 */
package vellera.plugins.chestlist.commands;

import vellera.plugins.chestlist.CLChest;
import vellera.plugins.chestlist.ChestListPlugin;
import vellera.plugins.chestlist.ChestRecord;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;

/**
 * Command executor that holds the owning plugin and reads its chest, player and world lists on
 * every command.
 */
public class ChestListCommand implements CommandExecutor {
	public final ChestListPlugin plugin;

	public ChestListCommand(ChestListPlugin instance) {
		plugin = instance;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Every subcommand, help included, is refused while the plugin reports it is not working.
		if (!plugin.isWorking) {
			sender.sendMessage("ChestList: Sorry, I'm not working.");
			return true;
		}
		// Returning false makes Bukkit show the command's usage text, as it does for unknown
		// subcommands below.
		if (args.length == 0)
			return false;
		try {
			if (args[0].equals("help")) {
				sender.sendMessage(ChatColor.YELLOW + "ChestList help:");
				sender.sendMessage(label + " check <chestID> [PageNumber=1]");
				sender.sendMessage(label + " search <chestID> <Search Terms> <PageNumber>");
				sender.sendMessage(label + " list <playerName> [Recent|Popular]");
				sender.sendMessage(label + " info <chestID>");
				sender.sendMessage(label + " open <chestID>");
				sender.sendMessage(label + " near [playerName|Location]");
				sender.sendMessage(label + " recordcount [Basic|Full]");
				return true;
			}
			if (args[0].equals("check") && args.length >= 2) {
				// Chest IDs are typed in base 36, so "1z" parses to 1*36+35 = 71.
				int chestId = Integer.parseInt(args[1], 36);
				int pageNumber = 1;
				if (args.length >= 3)
					pageNumber = Integer.parseInt(args[2]);
				check(sender, chestId, new String[0], pageNumber);
				return true;
			}
			// At least four arguments are needed because the chest ID comes first, the page number
			// is always last and at least one search term sits between them.
			if (args[0].equals("search") && args.length >= 4) {
				int chestId = Integer.parseInt(args[1], 36);
				int pageNumber = Integer.parseInt(args[args.length - 1]);
				// For "search a diamond bob 2" the length is 5-3 = 2, so "diamond" and "bob" are
				// copied from index 2, with chest ID 10 and page 2.
				String[] searchTerms = new String[args.length - 3];
				System.arraycopy(args, 2, searchTerms, 0, searchTerms.length);
				check(sender, chestId, searchTerms, pageNumber);
				return true;
			}
			if (args[0].equals("list") && args.length >= 2) {
				// Player names are matched case-insensitively by prefix, and the first match in
				// list order wins; its index is the player ID stored in records.
				String pName = args[1].toLowerCase();
				int playerId = -1;
				int pSize = plugin.players.size();
				for (int i = 0; i < pSize; i++) {
					if (plugin.players.get(i).toLowerCase().startsWith(pName)) {
						playerId = i;
						pName = plugin.players.get(i);
						break;
					}
				}
				if (playerId == -1) {
					sender.sendMessage(ChatColor.RED + "Player '" + args[1] + "' not found.");
					return true;
				}
				// Any third argument starting with "pop" sorts by use count; anything else, or
				// none, sorts by most recent use.
				boolean isPopular = args.length >= 3 && args[2].toLowerCase().startsWith("pop");
				int chestCount = plugin.chests.size();
				int chestsUsed = 0;
				// These arrays form a top-25 table kept sorted from best to worst; a best entry of
				// -1 marks an empty slot.
				int[] best = new int[25];
				int[] uses = new int[25];
				long[] times = new long[25];
				for (int i = 0; i < 25; i++) {
					best[i] = -1;
					// A use count of -1 lets any real count, which is at least 1, beat an empty
					// slot; empty times stay 0 so any later timestamp beats them.
					uses[i] = -1;
				}
				for (int i = 0; i < chestCount; i++) {
					CLChest c = plugin.chests.get(i);
					int useCount = 0;
					// The "last use" time is the listed player's own last record on the chest.
					long mostRecentTimestamp = 0;
					for (ChestRecord record : c.records)
						if (record.playerId == playerId) {
							useCount++;
							mostRecentTimestamp = record.timestamp;
						}
					if (useCount != 0) {
						chestsUsed++;
						// The chest goes into the first slot it strictly beats, so a tie places it
						// after the existing entries.
						for (int j = 0; j < 25; j++) {
							boolean check;
							if (isPopular)
								check = useCount > uses[j];
							else
								check = mostRecentTimestamp > times[j];
							if (check) {
								// Shifting the rest of the table down one slot drops whatever was
								// in slot 24.
								for (int k = 24; k > j; k--) {
									best[k] = best[k - 1];
									uses[k] = uses[k - 1];
									times[k] = times[k - 1];
								}
								best[j] = c.chestID;
								uses[j] = useCount;
								times[j] = mostRecentTimestamp;
								break;
							}
						}
					}
				}
				// chestsUsed counts every chest the player used, even beyond the 25 that are
				// listed.
				sender.sendMessage(ChatColor.YELLOW + "Uses of " + chestsUsed + " chests by " + pName);
				for (int i = 0; i < 25; i++)
					if (best[i] != -1)
						sender.sendMessage("#" + Integer.toString(best[i], 36) + " - " + uses[i] + " uses, last use " + plugin.getTime(0, times[i]));
				return true;
			}
			if (args[0].equals("info") && args.length >= 2) {
				int chestId = Integer.parseInt(args[1], 36);
				// Chest IDs are list indexes; an out-of-range ID throws here and is answered
				// "Invalid chest ID" by the catch below.
				CLChest c = plugin.chests.get(chestId);
				// The last record in the list is treated as the most recent, so its player is
				// reported as the last user.
				int lastUser = -1;
				if (c.records.size() > 0)
					lastUser = c.records.get(c.records.size() - 1).playerId;
				String chestInfo = args[1] + " - (" + plugin.worlds.get(c.worldID) + ") [" + c.x + "," + c.y + "," + c.z + "]";
				if (lastUser != -1) {
					String lastPlayer = plugin.players.get(lastUser);
					chestInfo += " Last User: " + lastPlayer;
				}
				sender.sendMessage(chestInfo);
				return true;
			}
			// Distance is measured from the sender's own position (no extra argument), from an
			// online player found by name prefix (one), from coordinates in any world (three), or
			// from a world name and coordinates (four).
			if (args[0].equals("near")) {
				int worldId = -1;
				int x = -1, y = -1, z = -1;
				if (args.length == 1) {
					if (!(sender instanceof Player)) {
						sender.sendMessage("I can't find your location, please specify a player or location.");
						return true;
					}
					String worldName = ((Player)sender).getWorld().getName();
					for (int i = 0; i < plugin.worlds.size(); i++) {
						String w = plugin.worlds.get(i);
						if (w.equals(worldName)) {
							worldId = i;
							break;
						}
					}
					if (worldId == -1) {
						sender.sendMessage("Unknown world.");
						return true;
					}
					Location location = ((Player)sender).getLocation();
					x = location.getBlockX();
					y = location.getBlockY();
					z = location.getBlockZ();
				} else if (args.length == 2) {
					String playername = args[1].toLowerCase();
					Player player = null;
					for (Player p : Bukkit.getOnlinePlayers()) {
						if (p.getName().toLowerCase().startsWith(playername)) {
							player = p;
							break;
						}
					}
					if (player == null) {
						sender.sendMessage("Player '" + args[1] + "' not found.");
						return true;
					}
					String worldName = player.getWorld().getName();
					for (int i = 0; i < plugin.worlds.size(); i++) {
						String w = plugin.worlds.get(i);
						if (w.equals(worldName)) {
							worldId = i;
							break;
						}
					}
					if (worldId == -1) {
						sender.sendMessage("Unknown world.");
						return true;
					}
					Location location = player.getLocation();
					x = location.getBlockX();
					y = location.getBlockY();
					z = location.getBlockZ();
				} else if (args.length == 4) {
					x = Integer.parseInt(args[1]);
					y = Integer.parseInt(args[2]);
					z = Integer.parseInt(args[3]);
				} else if (args.length == 5) {
					// World names are compared case-insensitively here, unlike the exact
					// comparisons for player worlds above.
					String worldName = args[1].toLowerCase();
					for (int i = 0; i < plugin.worlds.size(); i++) {
						String w = plugin.worlds.get(i).toLowerCase();
						if (w.equals(worldName)) {
							worldId = i;
							break;
						}
					}
					if (worldId == -1) {
						sender.sendMessage("Unknown world.");
						return true;
					}
					x = Integer.parseInt(args[2]);
					y = Integer.parseInt(args[3]);
					z = Integer.parseInt(args[4]);
				} else
					return false;
				// Same top-25 insertion as in list, ordered by squared distance; Long.MAX_VALUE
				// marks an empty slot that any real distance beats.
				CLChest[] chests = new CLChest[25];
				long[] distancesSq = new long[25];
				for (int i = 0; i < 25; i++)
					distancesSq[i] = Long.MAX_VALUE;
				int chestCount = plugin.chests.size();
				for (int i = 0; i < chestCount; i++) {
					CLChest c = plugin.chests.get(i);
					if (worldId == -1 || worldId == c.worldID) {
						int dx = x - c.x;
						int dy = y - c.y;
						int dz = z - c.z;
						// Casting before squaring prevents int overflow: an offset of 50000
						// squares to 2.5 billion, above Integer.MAX_VALUE.
						long distSq = (long) dx * dx + (long) dy * dy + (long) dz * dz;
						for (int j = 0; j < 25; j++) {
							if (distSq < distancesSq[j]) {
								for (int k = 24; k > j; k--) {
									chests[k] = chests[k - 1];
									distancesSq[k] = distancesSq[k - 1];
								}
								chests[j] = c;
								distancesSq[j] = distSq;
								break;
							}
						}
					}
				}
				// The world prefix appears in the header only when a world was chosen.
				String worldStr = "";
				if (worldId != -1)
					worldStr = plugin.worlds.get(worldId) + "|";
				sender.sendMessage(ChatColor.YELLOW + "Chests near [" + worldStr + x + "," + y + "," + z + "]");
				// Printing from slot 24 down puts the nearest chest last, on the newest chat line.
				for (int j = 24; j >= 0; j--)
					if (chests[j] != null)
						sender.sendMessage("#" + Integer.toString(chests[j].chestID, 36) + " - " + Math.round(Math.sqrt(distancesSq[j])) + " blocks away @ [" + chests[j].x + "," + chests[j].y + "," + chests[j].z + "]");
				return true;
			}
			if (args[0].equals("recordcount")) {
				sender.sendMessage(ChatColor.YELLOW + "Record count:");
				sender.sendMessage("Chests: " + plugin.chests.size());
				sender.sendMessage("Players: " + plugin.players.size());
				sender.sendMessage("Worlds: " + plugin.worlds.size());
				// The full option adds up the record lists of every chest, which costs a pass over
				// all chests.
				if (args.length >= 2 && args[1].equalsIgnoreCase("full")) {
					int count = 0;
					int chestCount = plugin.chests.size();
					for (int i = 0; i < chestCount; i++)
						count += plugin.chests.get(i).records.size();
					sender.sendMessage("Records: " + count);
					return true;
				}
				return true;
			}
			if (args[0].equals("open") && args.length >= 2) {
				if (!(sender instanceof Player)) {
					sender.sendMessage(ChatColor.RED + "ChestList: You must be a player to open chests");
					return true;
				}
				// An unknown base-36 ID throws here, and the error is answered by the catch blocks
				// below.
				CLChest chestToOpen = plugin.chests.get(Integer.parseInt(args[1], 36));
				World world = Bukkit.getWorld(plugin.worlds.get(chestToOpen.worldID));
				if (world == null) {
					sender.sendMessage(ChatColor.RED + "ChestList: World not found");
					return true;
				}
				Block block = world.getBlockAt(chestToOpen.x, chestToOpen.y, chestToOpen.z);
				if (block == null) {
					sender.sendMessage(ChatColor.RED + "ChestList: Block not found");
					return true;
				}
				BlockState blockState = block.getState();
				if (blockState == null) {
					sender.sendMessage(ChatColor.RED + "ChestList: Chest not found");
					return true;
				}
				// Only blocks whose state holds an inventory can be opened, so other blocks at the
				// stored spot are reported as no chest.
				if (!(blockState instanceof InventoryHolder)) {
					sender.sendMessage(ChatColor.RED + "ChestList: Chest not found");
					return true;
				}
				Player player = (Player)sender;
				InventoryHolder chest = (InventoryHolder)blockState;
				player.openInventory(chest.getInventory());
				return true;
			}
		} catch (NumberFormatException e) {
			sender.sendMessage(ChatColor.RED + "ChestList: Invalid chest ID or page number");
			return true;
		} catch (IndexOutOfBoundsException e) {
			sender.sendMessage(ChatColor.RED + "ChestList: Invalid chest ID");
			return true;
		} catch (Exception e) {
			sender.sendMessage(ChatColor.RED + "ChestList: There was an error performing your command.");
			e.printStackTrace();
			return true;
		}
		// Reached when the subcommand is unknown or has too few arguments.
		return false;
	}

	/**
	 * A record matches only if every term appears, case-insensitively, in its item name or its
	 * player's name; an empty term list matches all records.
	 */
	public boolean search(ChestRecord record, String[] searchTerms) {
		if (searchTerms.length == 0)
			return true;
		for (String s : searchTerms) {
			s = s.toLowerCase();
			// Item ID -1 and player ID -1 mean that field is absent, so its name is not looked up.
			if (record.itemid != -1 && plugin.getItemName(record).toLowerCase().contains(s))
				continue;
			if (record.playerId != -1 && plugin.players.get(record.playerId).toLowerCase().contains(s))
				continue;
			return false;
		}
		return true;
	}

	/**
	 * Shows one page of up to ten records for a chest, newest page first, optionally filtered by
	 * search terms.
	 */
	public void check(CommandSender sender, int chestId, String[] searchTerms, int pageNumber) {
		if (chestId >= plugin.chests.size()) {
			sender.sendMessage("That chest doesn't exist.");
			return;
		}
		// negative count of matching records to skip before the requested page
		int numLeft = (1 - pageNumber) * 10;
		CLChest chest = plugin.chests.get(chestId);
		// Without a filter every record counts, so the skip can be done at once by moving the
		// start index: page 2 starts at the 11th newest record.
		boolean search = searchTerms.length > 0;
		int recordNum = 0;
		if (!search) {
			recordNum -= numLeft;
			numLeft = 0;
		}
		long lastTimestamp = 0;
		int recordCount = chest.records.size();
		sender.sendMessage(ChatColor.YELLOW + "Check for #" + Integer.toString(chestId, 36) + " (p" + pageNumber + ")");
		ChestRecord[] messages = new ChestRecord[10];
		// With a filter, numLeft climbs from the negative skip count toward zero as matches are
		// passed over, then indexes the page slots 0 to 9.
		while (numLeft < 10 && recordNum < recordCount) {
			// Records are read from the end of the list, so slot 0 holds the newest match on the
			// page.
			ChestRecord record = chest.records.get(recordCount - 1 - recordNum++);
			if (numLeft < 0) {
				if (search(record, searchTerms))
					numLeft++;
			} else {
				if (search(record, searchTerms)) {
					messages[numLeft] = record;
					numLeft++;
				}
			}
		}
		// Slots are printed from 9 to 0, oldest first, and each getLog call receives the timestamp
		// of the record printed before it, 0 for the first.
		for (int i = 9; i >= 0; i--) {
			ChestRecord record = messages[i];
			if (record != null) {
				String message = plugin.getLog(lastTimestamp, record);
				lastTimestamp = record.timestamp;
				sender.sendMessage(message);
			}
		}
	}
}
