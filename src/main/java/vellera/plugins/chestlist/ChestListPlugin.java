/*
 * Keeps a per-chest history of chest events and item moves in memory and stores it in a versioned
 * binary file. onEnable loads that file and items.txt, then registers the command and listeners
 * only if nothing failed; onDisable saves under the same condition. The event handlers run at
 * MONITOR priority, skip cancelled events and pass each change to inventoryLog. inventoryLog turns
 * world and player names into list indices and finds or creates the CLChest at those coordinates.
 * getLog, getItemName and getTime turn a stored record back into text, naming items from
 * items.txt.
 */
package vellera.plugins.chestlist;

import vellera.plugins.chestlist.commands.ChestListCommand;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.DoubleChest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class ChestListPlugin extends JavaPlugin implements Listener {
	/**
	 * Chests in creation order; load gives each chest its position as its ID, which matches the
	 * IDs that nextChestId hands out.
	 */
	public ArrayList<CLChest> chests = new ArrayList<CLChest>();
	/**
	 * World names indexed by CLChest.worldID; new names are appended, and positions must stay
	 * fixed because stored chests point into them by index.
	 */
	public ArrayList<String> worlds = new ArrayList<String>();
	/**
	 * Player names indexed by ChestRecord.playerId, filled the same way as worlds.
	 */
	public ArrayList<String> players = new ArrayList<String>();
	public File dataFile, itemsTxt;
	public Properties itemsProperties;
	/**
	 * False until onEnable succeeds; every handler and inventoryLog return early while it is
	 * false, and onDisable skips saving.
	 */
	public boolean isWorking = false;
	
	/**
	 * Next ID for a new chest; load sets it to the stored chest count, so fresh IDs continue after
	 * the loaded ones.
	 */
	public int nextChestId = 0;
	
	@Override
	public void onEnable() {
		isWorking = true;
		try {
			this.getDataFolder().mkdir();
			dataFile = new File(this.getDataFolder(), "ChestData.dat");
			itemsTxt = new File(this.getDataFolder(), "items.txt");
			// Load runs before items.txt is prepared, so a corrupt or wrong-version data file
			// skips the rest of the setup through the catch below.
			if(dataFile.exists()) {
				load();
			}
			// On first run, copies the bundled items.txt resource into the data folder; the
			// properties are then always read from that copy.
			if(!itemsTxt.exists()) {
				itemsTxt.createNewFile();
				try(InputStream itemsIn = this.getClassLoader().getResourceAsStream("items.txt");
						OutputStream itemsOut = new FileOutputStream(itemsTxt)) {
					// Copies in chunks while bytes are reported available, otherwise reads one
					// byte at a time, so the loop ends only at end of stream (-1).
					while(true) {
						if(itemsIn.available() > 0) {
							byte[] bytes = new byte[itemsIn.available()];
							// Writes only the count that read returned, which may be less than the
							// buffer size.
							itemsOut.write(bytes, 0, itemsIn.read(bytes));
						} else {
							int x = itemsIn.read();
							if(x == -1) break;
							itemsOut.write(x);
						}
					}
				}
			}
			// Keys are item IDs, optionally followed by _data; see getItemName.
			itemsProperties = new Properties();
			try(InputStream itemsFileIn = new FileInputStream(itemsTxt)) {
				itemsProperties.load(itemsFileIn);
			}
		} catch (IOException e) {
			isWorking = false;
			e.printStackTrace();
			getLogger().severe("[ChestList] Error during load. Plugin will not work.");
		}
		
		if(isWorking) {
			// When loading fails this executor is never set, and Bukkit falls back to this
			// plugin's own onCommand.
			PluginCommand command = getCommand("ChestList");
			command.setPermission("chestlist.list");
			command.setExecutor(new ChestListCommand(this));
	
			this.getServer().getPluginManager().registerEvents(this, this);
		}
	}
	
	@Override
	public void onDisable() {
		// Skipping the save after a failed load leaves the existing data file as it was, instead
		// of overwriting it with partial lists.
		if(isWorking) {
			try {
				this.save();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("[ChestList] Error saving data, may be corrupted.");
			}
		}
	}
	
	/**
	 * Writes, in order and big-endian through DataOutputStream: int version 1; the world count,
	 * then each name as UTF; the player count, then each name; the chest count; per chest a short
	 * worldID, ints x, y, z and the record count; per record a byte type ordinal, int playerId,
	 * int itemid, short amount, byte data and long timestamp. load reads the same sequence, so
	 * both must change together. Chest IDs are not written; they come back as list positions.
	 */
	public void save() throws IOException {
		dataFile.createNewFile();
		DataOutputStream out = new DataOutputStream(new FileOutputStream(dataFile));
		out.writeInt(1); // version
		int count = worlds.size();
		out.writeInt(count);
		for(int i = 0;i<count;i++) {
			out.writeUTF(worlds.get(i));
		}
		count = players.size();
		out.writeInt(count);
		for(int i = 0;i<count;i++) {
			out.writeUTF(players.get(i));
		}
		int chestCount = chests.size();
		out.writeInt(chestCount);
		for(int i = 0;i<chestCount;i++) {
			CLChest chest = chests.get(i);
			
			// Write chest information
			out.writeShort(chest.worldID);
			out.writeInt(chest.x);
			out.writeInt(chest.y);
			out.writeInt(chest.z);
			count = chest.records.size();
			out.writeInt(count);
			for(int j = 0;j<count;j++) {
				ChestRecord record = chest.records.get(j);
				out.writeByte(record.type.ordinal());
				out.writeInt(record.playerId);
				out.writeInt(record.itemid);
				// writeShort keeps only the low 16 bits, so amounts outside the short range read
				// back changed.
				out.writeShort(record.amount);
				out.writeByte(record.data);
				out.writeLong(record.timestamp);
			}
		}
		out.close();
	}
	
	/**
	 * Appends to the current lists rather than replacing them, so it expects them empty, as they
	 * are when onEnable calls it.
	 */
	public void load() throws IOException {
		try(DataInputStream in = new DataInputStream(new FileInputStream(dataFile))) {
		
			int version = in.readInt();
			// Any other version throws, which onEnable catches and treats as a failed load.
			if(version != 1) throw new IOException("Incorrect version.");
		
			int worldCount = in.readInt();
			worlds.ensureCapacity(worldCount);
			for(int i = 0;i<worldCount;i++) {
				worlds.add(in.readUTF());
			}
		
			int playerCount = in.readInt();
			for(int i = 0;i<playerCount;i++) {
				players.add(in.readUTF());
			}
		
			// The stored chest count doubles as the next free chest ID, since loaded IDs are
			// positions 0 to count-1.
			nextChestId = in.readInt();
		
			chests.ensureCapacity(nextChestId);
		
			for(int i = 0;i<nextChestId;i++) {
				int worldNum = in.readShort();
				int x = in.readInt();
				int y = in.readInt();
				int z = in.readInt();
				int recordCount = in.readInt();
			
				CLChest chest = new CLChest(i, worldNum, x, y, z, recordCount);
			
				// Indexing values() with the stored ordinal turns the byte back into a RecordType,
				// which depends on the enum order staying the same since the file was written.
				RecordType[] values = RecordType.values();
			
				for(int j = 0;j<recordCount;j++) {
					// Java evaluates arguments left to right, so the reads happen in the same
					// order in which save wrote the fields.
					ChestRecord record = new ChestRecord(values[in.readByte()], in.readInt(), in.readInt(), in.readShort(), in.readByte(), in.readLong());
				
					chest.records.add(record);
				}
			
				chests.add(chest);
			}
		
		}
	}
	
	/**
	 * Called by all functions when an inventory operation occurs
	 */
	public void inventoryLog(InventoryHolder inventory, String player, RecordType recordType, int itemid, int amount, byte data) {
		if(!isWorking) return;
		// Only chests are tracked; any other holder returns without recording anything.
		int x, y, z;
		String world;
		// A double chest is filed under its left half's coordinates, so opening or clicking either
		// half adds to the same history.
		if(inventory instanceof DoubleChest) {
			Chest block = (Chest) ((DoubleChest)inventory).getLeftSide();
			x = block.getX();
			y = block.getY();
			z = block.getZ();
			world = block.getWorld().getName();
		} else if(inventory instanceof Chest) {
			// A single Chest, including one half passed in from the block events, is filed under
			// its own coordinates.
			Chest block = (Chest) inventory;
			x = block.getX();
			y = block.getY();
			z = block.getZ();
			world = block.getWorld().getName();
		} else { // Unknown block
			return;
		}
		// Looks up the world's index by name and appends the name when it is unseen; a new name
		// with two known worlds gets worldID 2.
		int worldID = -1;
		for(int i = 0;i<worlds.size();i++) {
			if(world.equals(worlds.get(i))) {
				worldID = i;
			}
		}
		if(worldID == -1) {
			worldID = worlds.size();
			worlds.add(world);
		}
		
		CLChest chest = null;
		// Chests are matched by world and coordinates.
		for(CLChest c : chests) {
			if(c.worldID == worldID && c.x == x && c.y == y && c.z == z) {
				chest = c;
				break;
			}
		}
		
		// Because matching is by location, a new chest at a logged spot adds to that spot's
		// existing history; an unseen spot gets the next ID.
		if(chest == null) {
			chest = new CLChest(nextChestId++, worldID, x, y, z, 10);
			chests.add(chest);
		}
		
		// Stays -1 when no player name is given; otherwise the name is interned the same way as
		// worlds.
		int playerId = -1;
		
		if(player != null) {
			for(int i = 0;i<players.size();i++) {
				if(player.equals(players.get(i))) {
					playerId = i;
					break;
				}
			}
			
			if(playerId == -1) {
				playerId = players.size();
				players.add(player);
			}
		}
		
		// The timestamp is wall-clock milliseconds, which getTime later formats.
		chest.records.add(new ChestRecord(recordType, playerId, itemid, amount, data, System.currentTimeMillis()));
	}
	
	/**
	 * MONITOR priority runs after other plugins have decided, and cancelled events are skipped, so
	 * only changes that go through are logged.
	 */
	@EventHandler(priority = EventPriority.MONITOR)
	public void onInventoryOpen(InventoryOpenEvent e) {
		if(!isWorking) return;
		if(e.isCancelled()) return;
		// Non-chest inventories reach inventoryLog and are dropped there; the item fields are -1
		// for events without items.
		inventoryLog(e.getInventory().getHolder(), e.getPlayer().getName(), RecordType.OPEN, -1, -1, (byte) -1);
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void onBlockBreak(BlockBreakEvent e) {
		if(!isWorking) return;
		if(e.isCancelled()) return;
		BlockState state = e.getBlock().getState();
		if(state instanceof Chest) {
			Chest chest = (Chest) state;
			// getBlockInventory holds only this block's slots, so breaking one half of a double
			// chest logs only that half's items, under that half's coordinates.
			Inventory inventory = chest.getBlockInventory();
			String name = null;
			if(e.getPlayer() != null) name = e.getPlayer().getName();
			// DESTROY is logged first, then one DROP per non-empty slot under the same player
			// name, so a listing shows the break before its drops.
			inventoryLog(chest, name, RecordType.DESTROY, -1, -1, (byte) -1);
			
			ItemStack[] items = inventory.getContents();
			for(int i = 0;i<items.length;i++) {
				if(items[i] != null) {
					inventoryLog(chest, name, RecordType.DROP, items[i].getTypeId(), items[i].getAmount(), items[i].getData().getData());
				}
			}
		}
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void onBlockPlace(BlockPlaceEvent e) {
		if(!isWorking) return;
		if(e.isCancelled()) return;
		BlockState state = e.getBlock().getState();
		if(state instanceof Chest) {
			Chest chest = (Chest) state;
			String name = null;
			if(e.getPlayer() != null) name = e.getPlayer().getName();
			inventoryLog(chest, name, RecordType.CREATE, -1, -1, (byte) -1);
		}
	}
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void onInventoryClick(InventoryClickEvent e) {
		if(!isWorking) return;
		if(e.isCancelled()) return;
		
		InventoryView view = e.getView();
		
		Inventory top = view.getTopInventory();
		Inventory bottom = view.getBottomInventory();
		
		// Raw slots number the top (chest) inventory first, so any raw slot below its size is in
		// the chest and the rest belong to the player.
		boolean isUpper = e.getRawSlot() < top.getSize();
		
		ItemStack clickedItem = e.getCurrentItem();
		ItemStack heldItem = e.getCursor();
		
		// Data values default to 0 when there is no item; they are compared only when matching
		// stacks below.
		byte clickedData = 0;
		byte heldData = 0;
		
		if(clickedItem != null) {
			clickedData = clickedItem.getData().getData();
		}
		if(heldItem != null) {
			heldData = heldItem.getData().getData();
		}
		
		if(!isUpper) { // Clicked in the player's inventory
			// Only shift-clicks are logged here; other clicks in the player's own inventory record
			// nothing.
			if(e.isShiftClick()) {
				if(clickedItem == null || clickedItem.getTypeId() == 0) return;
				if(top.firstEmpty() == -1) { // No space left, slot will try to stack instead
					// Sums room in slots of the same type ID (data is not compared) and stops
					// early once the clicked amount fits; a max stack of 64 with slots of 60 and
					// 62 gives 4 + 2 = 6.
					int freeSpace = 0;
					for(int i = 0;i<top.getSize();i++) {
						ItemStack slotItem = top.getItem(i);
						if(slotItem == null) {
							freeSpace += top.getMaxStackSize();
						} else if (slotItem.getTypeId() == clickedItem.getTypeId()) {
							freeSpace += (top.getMaxStackSize() - slotItem.getAmount());
						}
						if(freeSpace >= clickedItem.getAmount()) break;
					}

					if(freeSpace >= clickedItem.getAmount()) { // Enough space
						inventoryLog(e.getInventory().getHolder(), e.getWhoClicked().getName(), RecordType.PUT, clickedItem.getTypeId(), clickedItem.getAmount(), clickedItem.getData().getData());
					} else { // Not enough; only part of the stack is moved
						// With 6 free and a stack of 10 clicked, PUT is logged with amount 6.
						inventoryLog(e.getInventory().getHolder(), e.getWhoClicked().getName(), RecordType.PUT, clickedItem.getTypeId(), freeSpace, clickedItem.getData().getData());
					}
				} else { // Has space
					inventoryLog(e.getInventory().getHolder(), e.getWhoClicked().getName(), RecordType.PUT, clickedItem.getTypeId(), clickedItem.getAmount(), clickedItem.getData().getData());
				}
			}
		} else { // Clicked in the chest
			// A shift-click on a chest slot moves the stack into the player's inventory, so it is
			// logged as TAKE, with the same free-space estimate against the bottom inventory when
			// that has no empty slot.
			if(e.isShiftClick()) {
				if(clickedItem == null) return;
				if(bottom.firstEmpty() != -1) {
					inventoryLog(e.getInventory().getHolder(), e.getWhoClicked().getName(), RecordType.TAKE, clickedItem.getTypeId(), clickedItem.getAmount(), clickedItem.getData().getData());
				} else {
					int freeSpace = 0;
					for(int i = 0;i<bottom.getSize();i++) {
						ItemStack slotItem = bottom.getItem(i);
						if(slotItem == null) {
							freeSpace += bottom.getMaxStackSize();
						} else if (slotItem.getTypeId() == clickedItem.getTypeId()) {
							freeSpace += (bottom.getMaxStackSize() - slotItem.getAmount());
						}
						if(freeSpace >= clickedItem.getAmount()) break;
					}
					if(freeSpace >= clickedItem.getAmount()) {
						inventoryLog(e.getInventory().getHolder(), e.getWhoClicked().getName(), RecordType.TAKE, clickedItem.getTypeId(), clickedItem.getAmount(), clickedItem.getData().getData());
					} else {
						inventoryLog(e.getInventory().getHolder(), e.getWhoClicked().getName(), RecordType.TAKE, clickedItem.getTypeId(), freeSpace, clickedItem.getData().getData());
					}
				}
			} else if(heldItem == null || heldItem.getTypeId() == 0) {
				// Empty cursor: a left click takes the whole stack, a right click takes half
				// rounded up, and other click kinds record nothing.
				if(clickedItem == null || clickedItem.getTypeId() == 0) return;
				if(e.isLeftClick()) {
					inventoryLog(e.getInventory().getHolder(), e.getWhoClicked().getName(), RecordType.TAKE, clickedItem.getTypeId(), clickedItem.getAmount(), clickedItem.getData().getData());
				} else if(e.isRightClick()) {
					// For example, 7 items gives 7/2+1 = 4 taken, and 8 gives 4.
					int amount = clickedItem.getAmount();
					if(amount % 2 == 0) {
						amount /= 2;
					} else {
						amount = amount/2+1;
					}
					inventoryLog(e.getInventory().getHolder(), e.getWhoClicked().getName(), RecordType.TAKE, clickedItem.getTypeId(), amount, clickedItem.getData().getData());
				}
			} else { // Held item is present
				// Empty slot: a left click puts the whole cursor stack, and any other click puts
				// one item.
				if(clickedItem == null || clickedItem.getTypeId() == 0) {
					if(e.isLeftClick()) {
						inventoryLog(e.getInventory().getHolder(), e.getWhoClicked().getName(), RecordType.PUT, heldItem.getTypeId(), heldItem.getAmount(), heldItem.getData().getData());
					} else {
						// Put down one item
						inventoryLog(e.getInventory().getHolder(), e.getWhoClicked().getName(), RecordType.PUT, heldItem.getTypeId(), 1, heldItem.getData().getData());
					}
				} else if(clickedItem.getTypeId() == heldItem.getTypeId() && clickedData == heldData) {
					// Same type and data: room is capped by both the item's and the chest's stack
					// limits; a limit of 64, a slot of 60 and 10 held gives 4 put, and a full slot
					// logs nothing.
					int maxStackSize = Math.min(clickedItem.getMaxStackSize(), top.getMaxStackSize());
					if(e.isLeftClick()) {
						int amountToPut = Math.min(maxStackSize - clickedItem.getAmount(), heldItem.getAmount());
						if(amountToPut <= 0) return;
						inventoryLog(e.getInventory().getHolder(), e.getWhoClicked().getName(), RecordType.PUT, heldItem.getTypeId(), amountToPut, heldItem.getData().getData());
					} else {
						// A right click adds one item only while the slot is below the limit.
						if(clickedItem.getAmount() < maxStackSize) { // Max Stack Size
							inventoryLog(e.getInventory().getHolder(), e.getWhoClicked().getName(), RecordType.PUT, heldItem.getTypeId(), 1, heldItem.getData().getData());
						}
					}
				} else {
					// Switch
					inventoryLog(e.getInventory().getHolder(), e.getWhoClicked().getName(), RecordType.TAKE, clickedItem.getTypeId(), clickedItem.getAmount(), clickedItem.getData().getData());
					// After the TAKE of the slot's stack, the cursor stack goes into the slot and
					// is logged as a PUT.
					inventoryLog(e.getInventory().getHolder(), e.getWhoClicked().getName(), RecordType.PUT, heldItem.getTypeId(), heldItem.getAmount(), heldItem.getData().getData());
				}
			}
		}
	}

	/**
	 * Builds one text line: a time from getTime, then a sentence for the record type, using the
	 * player's name from players and the item name from getItemName. The date appears only when
	 * the record's calendar day differs from lastTimestamp's.
	 */
	public String getLog(long lastTimestamp, ChestRecord record) {
		String log = getTime(lastTimestamp, record.timestamp) + " ";
		switch(record.type) {
		case CREATE:
			log += players.get(record.playerId) + " created chest.";
			break;
		case DESTROY:
			log += players.get(record.playerId) + " destroyed chest.";
			break;
		case DROP:
			// DROP names the player who broke the chest as the one the items went to.
			log += "Chest dropped " + record.amount + " " + getItemName(record) + " (to " + players.get(record.playerId) + ")";
			break;
		case OPEN:
			log += players.get(record.playerId) + " opened chest.";
			break;
		case PUT:
			log += players.get(record.playerId) + " put " + record.amount + " " + getItemName(record);
			break;
		case TAKE:
			log += players.get(record.playerId) + " took " + record.amount + " " + getItemName(record);
			break;
		}
		return log;
	}
	
	/**
	 * Bukkit calls this for the plugin's commands that have no other executor; onEnable sets one
	 * when loading works, so this answers after a failed enable.
	 */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		sender.sendMessage("ChestList: Sorry, I'm not working.");
		return true;
	}
	
	public String getItemName(ChestRecord record) {
		// Tries the itemid_data key first, then the plain itemid, replacing %data% with the data
		// value; item 35 with data 14 looks up "35_14", then "35", and otherwise returns "[ITEM
		// 35:14]".
		String result = itemsProperties.getProperty(record.itemid + "_" + record.data);
		if(result != null) return result.replaceAll("%data%", record.data + "");
		result = itemsProperties.getProperty(record.itemid + "");
		if(result != null) return result.replaceAll("%data%", record.data + "");
		return "[ITEM " + record.itemid + ":" + record.data + "]";
	}
	
	/**
	 * Date's day, month and year getters use the default time zone; if any of them differs, the
	 * full date and time are formatted, otherwise just the time, in the default locale's style.
	 */
	public String getTime(long lastTimestamp, long timestamp) {
		Date last = new Date(lastTimestamp);
		Date current = new Date(timestamp);
		DateFormat format;
		if(last.getDate() != current.getDate() || last.getMonth() != current.getMonth() || last.getYear() != current.getYear()) {
			format = DateFormat.getDateTimeInstance();
		} else {
			format = DateFormat.getTimeInstance();
		}
		return format.format(current);
	}
}
