package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Minecraft server, which no registry here serves: it loads plug-ins the way a real
 * server does and plays the console lines (see README.md) as the players' actions. The console
 * itself is a sender with every permission.
 */
public class ConsoleServer implements Server, PluginManager, CommandSender {
	private final File pluginsFolder;
	private final PrintStream out;
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
	/**
	 * Keyed by method, so a second listener object of the same class replaces the first; Bukkit
	 * keeps every registration in each event's handler list.
	 */
	private final Map<Method, Listener> handlers = new LinkedHashMap<Method, Listener>();
	private final Map<String, World> worlds = new HashMap<String, World>();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();

	public ConsoleServer(File pluginsFolder, PrintStream out) {
		this.pluginsFolder = pluginsFolder;
		this.out = out;
		pluginsFolder.mkdirs();
		// Each new server replaces the last in Bukkit, as the test's repeated start() needs;
		// Bukkit itself refuses to set its server twice.
		Bukkit.setServer(this);
	}

	/** Runs in a folder holding plugins/: loads every jar there, then reads lines until stop or the end of input. */
	public static void main(String[] args) throws Exception {
		ConsoleServer server = new ConsoleServer(new File("plugins"), System.out);
		for (File file : server.pluginsFolder.listFiles())
			if (file.getName().endsWith(".jar"))
				server.load(file);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && server.handle(line))
			;
		server.stop();
	}

	/** Loads the plug-in of a jar, or of a folder of classes, from its plugin.yml, and enables it. */
	@SuppressWarnings("unchecked")
	public JavaPlugin load(File source) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {source.toURI().toURL()}, getClass().getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		String name = (String) description.get("name");
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(pluginsFolder, name), loader, name);
		Map<String, Map<String, String>> declared = (Map<String, Map<String, String>>) description.get("commands");
		for (Map.Entry<String, Map<String, String>> command : declared.entrySet())
			commands.put(command.getKey().toLowerCase(), new PluginCommand(command.getKey(), plugin, command.getValue().get("usage")));
		plugins.add(plugin);
		plugin.onEnable();
		return plugin;
	}

	public void stop() {
		for (JavaPlugin plugin : plugins)
			plugin.onDisable();
		// Listeners stay registered after stop, whereas Bukkit's disabling of a plug-in
		// unregisters its listeners.
		plugins.clear();
	}

	/** Plays one console line; a malformed one gets one line saying what is wrong. False after stop. */
	public boolean handle(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			switch (words[0]) {
			case "stop":
				stop();
				return false;
			case "join":
				need(words, 6, "join <player> <world> <x> <y> <z>");
				World world = worlds.get(words[2]);
				if (world == null)
					worlds.put(words[2], world = new World(words[2]));
				Location location = new Location(number(words[3]), number(words[4]), number(words[5]));
				players.put(words[1], new Player(words[1], world, location, out));
				break;
			case "op":
				need(words, 2, "op <player>");
				player(words[1]).setOp(true);
				break;
			case "place":
				need(words, 5, "place <player> <x> <y> <z>");
				Player placer = player(words[1]);
				Block placed = placer.getWorld().placeChest(number(words[2]), number(words[3]), number(words[4]));
				callEvent(new BlockPlaceEvent(placed, placer));
				break;
			case "open":
				need(words, 5, "open <player> <x> <y> <z>");
				Player opener = player(words[1]);
				BlockState state = opener.getWorld().getBlockAt(number(words[2]), number(words[3]), number(words[4])).getState();
				if (!(state instanceof InventoryHolder))
					throw new IllegalArgumentException("There is no chest at " + words[2] + " " + words[3] + " " + words[4]);
				opener.openInventory(((InventoryHolder) state).getInventory());
				break;
			case "item":
				need(words, 5, "item <player> <rawSlot> <id>[:<data>] <amount>");
				view(words[1]).setItem(number(words[2]), stack(words[3], words[4]));
				break;
			case "cursor":
				need(words, 4, "cursor <player> <id>[:<data>] <amount>");
				player(words[1]).setItemOnCursor(stack(words[2], words[3]));
				break;
			case "click":
				need(words, 4, "click <player> <rawSlot> left|right|shift-left|shift-right");
				if (!words[3].matches("(shift-)?(left|right)"))
					throw new IllegalArgumentException("A click is left, right, shift-left or shift-right");
				InventoryView view = view(words[1]);
				int rawSlot = number(words[2]);
				view.getItem(rawSlot); // an unknown slot is refused here, before the event
				// Only fires the event and moves no stack, whereas a real server applies the click
				// to the slots and cursor after its handlers run.
				callEvent(new InventoryClickEvent(view, rawSlot, words[3].endsWith("right"), words[3].startsWith("shift")));
				break;
			case "break":
				need(words, 5, "break <player> <x> <y> <z>");
				Player breaker = player(words[1]);
				Block broken = breaker.getWorld().getBlockAt(number(words[2]), number(words[3]), number(words[4]));
				callEvent(new BlockBreakEvent(broken, breaker));
				breaker.getWorld().removeBlock(broken);
				break;
			default:
				if (words[0].startsWith("/"))
					dispatch(this, line.trim().substring(1));
				else if (words[0].endsWith(":") && words.length > 1 && words[1].startsWith("/"))
					dispatch(player(words[0].substring(0, words[0].length() - 1)), line.substring(line.indexOf('/') + 1));
				else
					throw new IllegalArgumentException("Unknown line: " + line);
			}
		} catch (IndexOutOfBoundsException e) {
			out.println("There is no such slot: " + e.getMessage());
		} catch (IllegalArgumentException e) {
			out.println(e.getMessage());
		}
		return true;
	}

	private void dispatch(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split("\\s+");
		PluginCommand command = getPluginCommand(words[0]);
		if (command == null)
			throw new IllegalArgumentException("Unknown command: /" + words[0]);
		command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	private static void need(String[] words, int count, String usage) {
		if (words.length != count)
			throw new IllegalArgumentException("Usage: " + usage);
	}

	private static int number(String word) {
		try {
			return Integer.parseInt(word);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Not a whole number: " + word);
		}
	}

	private static ItemStack stack(String item, String amount) {
		String[] parts = item.split(":", 2);
		int count = number(amount);
		return count == 0 ? null : new ItemStack(number(parts[0]), count, (byte) (parts.length > 1 ? number(parts[1]) : 0));
	}

	private Player player(String name) {
		Player player = players.get(name);
		if (player == null)
			throw new IllegalArgumentException("No player named " + name + " is online");
		return player;
	}

	private InventoryView view(String name) {
		InventoryView view = player(name).getOpenInventory();
		if (view == null)
			throw new IllegalArgumentException(name + " has no chest open");
		return view;
	}

	@Override
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		// Ignores the plugin argument and each handler's priority, and takes any public annotated
		// one-parameter method, whereas Bukkit requires an Event parameter.
		for (Method method : listener.getClass().getMethods())
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1)
				handlers.put(method, listener);
	}

	/** Calls each registered handler whose parameter type the event is; a handler's fault is printed, not thrown. */
	@Override
	public void callEvent(Event event) {
		// Calls handlers in registration order and never checks cancellation, whereas Bukkit calls
		// them by priority.
		for (Map.Entry<Method, Listener> handler : handlers.entrySet()) {
			if (handler.getKey().getParameterTypes()[0].isInstance(event)) {
				try {
					handler.getKey().invoke(handler.getValue(), event);
				} catch (Exception e) {
					out.println("Could not pass " + event.getClass().getSimpleName() + " to " + handler.getValue().getClass().getName());
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	@Override
	public World getWorld(String name) {
		return worlds.get(name);
	}

	@Override
	public PluginCommand getPluginCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	@Override
	public void sendMessage(String message) {
		out.println(message);
	}

	@Override
	public boolean hasPermission(String permission) {
		return true;
	}
}
