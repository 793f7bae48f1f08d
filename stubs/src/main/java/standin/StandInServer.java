// Stand-in for a Bukkit server, which can't be had here. It loads plug-ins by their plugin.yml, runs
// 20 ticks a second, lets the console act as players and answers the legacy server list ping. It
// is not a game server: its one world, "world", holds blocks that have only a type and four lines,
// and only the thread that created the server may touch them.
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.bukkit.plugin.messaging.PluginMessageListenerRegistration;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, World, PluginManager, BukkitScheduler, Messenger, ConsoleCommandSender {

	private final List<Class<?>> pluginClasses = new ArrayList<>();
	private final List<Plugin> plugins = new ArrayList<>();
	private final List<Object[]> handlers = new ArrayList<>();
	private final Map<Integer, Task> tasks = new LinkedHashMap<>();
	final Set<List<Object>> outgoing = new HashSet<>();
	private final List<PluginMessageListenerRegistration> incoming = new ArrayList<>();
	private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
	private final Map<String, StandInBlock> blocks = new HashMap<>();
	private final Queue<String> console = new ConcurrentLinkedQueue<>();
	private String motd = "A stand-in server";
	private int max = 20;
	private ServerSocket ping;
	private long currentTick;
	private int lastTaskId;
	private volatile boolean running = true;
	private final Thread primary = Thread.currentThread();

	/**
	 * Options: --port N answers the server list ping on 127.0.0.1:N (0 for any free port), --motd
	 * TEXT and --max N are its answer.
	 */
	public StandInServer(String... args) throws IOException {
		int port = -1;
		for (int i = 0; i + 1 < args.length; i += 2) {
			switch (args[i]) {
			case "--port": port = Integer.parseInt(args[i + 1]); break;
			case "--motd": motd = args[i + 1]; break;
			case "--max": max = Integer.parseInt(args[i + 1]); break;
			default: throw new IllegalArgumentException("Unknown option " + args[i]);
			}
		}
		if (port >= 0) {
			ping = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
			Thread answerer = new Thread(this::answerPings);
			answerer.setDaemon(true);
			answerer.start();
		}
	}

	public static void main(String[] args) throws Exception {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		StandInServer server = new StandInServer(args);
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
		}
		Thread input = new Thread(() -> {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
			try {
				for (String line; (line = in.readLine()) != null;) {
					server.console.add(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			server.console.add("stop");
		});
		input.setDaemon(true);
		input.start();
		while (server.running) {
			server.tick(1);
			Thread.sleep(50);
		}
		server.stop();
	}

	/**
	 * Loads and enables the plug-in whose plugin.yml the class loader holds.
	 */
	public void load(ClassLoader loader) throws IOException, ReflectiveOperationException {
		Bukkit.setServer(this);
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			Map<?, ?> description = new Yaml().load(in);
			pluginClasses.add(loader.loadClass((String) description.get("main")));
		}
		enable(pluginClasses.get(pluginClasses.size() - 1));
	}

	private void enable(Class<?> main) throws ReflectiveOperationException {
		Plugin plugin = (Plugin) main.getDeclaredConstructor().newInstance();
		plugins.add(plugin);
		plugin.onEnable();
	}

	private void disable() {
		for (Plugin plugin : plugins) {
			plugin.onDisable();
		}
		plugins.clear();
		tasks.clear();
		handlers.clear();
		outgoing.clear();
		incoming.clear();
	}

	/**
	 * Disables the plug-ins, drops their tasks and listeners, and enables new instances of them.
	 */
	public void reload() throws ReflectiveOperationException {
		disable();
		for (Class<?> main : pluginClasses) {
			enable(main);
		}
	}

	public void stop() throws IOException {
		disable();
		if (ping != null) {
			ping.close();
		}
	}

	/**
	 * Runs a console command: join, hold, sign, click, break, look, message, rl or stop.
	 */
	public void command(String line) {
		String[] a = line.trim().split(" +");
		try {
			switch (a[0]) {
			case "join": join(a[1], Arrays.copyOfRange(a, 2, a.length)); break;
			case "hold": hold(a[1], Material.valueOf(a[2])); break;
			case "sign": sign(a[1], number(a[2]), number(a[3]), number(a[4]), line.trim().split(" +", 6)[5].split("\\|", -1)); break;
			case "click": click(a[1], number(a[2]), number(a[3]), number(a[4])); break;
			case "break": breakBlock(a[1], number(a[2]), number(a[3]), number(a[4])); break;
			case "look": System.out.println(block(number(a[1]), number(a[2]), number(a[3])).look()); break;
			case "message": message(a[1], a[2], Arrays.copyOfRange(a, 3, a.length)); break;
			case "rl": reload(); break;
			case "stop": running = false; break;
			default: System.out.println("Unknown command: " + line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static int number(String text) {
		return Integer.parseInt(text);
	}

	public void join(String name, String... permissions) {
		players.put(name, new StandInPlayer(this, name, permissions));
	}

	public void hold(String name, Material material) {
		players.get(name).itemInHand = new ItemStack(material);
	}

	/**
	 * Places a sign post and writes its lines: they reach the sign unless the event is cancelled.
	 */
	public void sign(String name, int x, int y, int z, String... lines) {
		StandInBlock block = block(x, y, z);
		block.type = Material.SIGN_POST;
		block.lines = new String[] {"", "", "", ""};
		String[] written = {"", "", "", ""};
		System.arraycopy(lines, 0, written, 0, Math.min(4, lines.length));
		SignChangeEvent event = callEvent(new SignChangeEvent(block, players.get(name), written));
		for (int i = 0; i < 4 && !event.isCancelled(); i++) {
			block.lines[i] = event.getLine(i);
		}
	}

	public void click(String name, int x, int y, int z) {
		callEvent(new PlayerInteractEvent(players.get(name), Action.RIGHT_CLICK_BLOCK, block(x, y, z)));
	}

	public void breakBlock(String name, int x, int y, int z) {
		StandInBlock block = block(x, y, z);
		if (!callEvent(new BlockBreakEvent(block, players.get(name))).isCancelled()) {
			block.type = Material.AIR;
		}
	}

	/**
	 * Hands the registered listeners of the channel a message from the player, the words written
	 * as UTF strings.
	 */
	public void message(String name, String channel, String... words) throws IOException {
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(payload);
		for (String word : words) {
			out.writeUTF(word);
		}
		for (PluginMessageListenerRegistration registration : new ArrayList<>(incoming)) {
			if (registration.getChannel().equals(channel)) {
				System.out.println(name + ": message on " + channel + " to " + registration.getPlugin().getClass().getSimpleName());
				registration.getListener().onPluginMessageReceived(channel, players.get(name), payload.toByteArray());
			}
		}
	}

	public StandInBlock block(int x, int y, int z) {
		return (StandInBlock) getBlockAt(new Location(this, x, y, z));
	}

	/**
	 * Runs n ticks: each runs the typed commands, then the tasks that are due.
	 */
	public void tick(int n) {
		for (int i = 0; i < n; i++) {
			currentTick++;
			for (String line; (line = console.poll()) != null;) {
				command(line);
			}
			for (Map.Entry<Integer, Task> entry : new ArrayList<>(tasks.entrySet())) {
				Task task = entry.getValue();
				if (task.next > currentTick || tasks.get(entry.getKey()) != task) {
					continue;
				}
				try {
					if (task.async) {
						Thread thread = new Thread(task.runnable);
						thread.start();
						thread.join();
					} else {
						task.runnable.run();
					}
				} catch (RuntimeException | InterruptedException e) {
					e.printStackTrace();
				}
				if (task.period < 0) {
					tasks.remove(entry.getKey());
				} else {
					task.next = currentTick + Math.max(1, task.period);
				}
			}
		}
	}

	private <T> T callEvent(T event) {
		for (Object[] handler : new ArrayList<>(handlers)) {
			Method method = (Method) handler[1];
			if (method.getParameterTypes()[0].isInstance(event)) {
				try {
					method.invoke(handler[0], event);
				} catch (ReflectiveOperationException e) {
					e.printStackTrace();
				}
			}
		}
		return event;
	}

	private void answerPings() {
		while (!ping.isClosed()) {
			try (Socket client = ping.accept()) {
				if (client.getInputStream().read() == 0xFE) {
					String status = motd + "§" + players.size() + "§" + max;
					DataOutputStream out = new DataOutputStream(client.getOutputStream());
					out.writeByte(0xFF);
					out.writeShort(status.length());
					out.writeChars(status);
				}
			} catch (IOException e) {
				// stop() closed the socket, or the client went away.
			}
		}
	}

	/**
	 * A scheduled task. A period below 0 runs it once; a delay or period of 0 means the next tick.
	 */
	private class Task implements BukkitTask {

		final Runnable runnable;
		final long period;
		long next;
		boolean async;

		Task(Runnable runnable, long delay, long period) {
			this.runnable = runnable;
			this.period = period;
			next = currentTick + Math.max(1, delay);
		}
	}

	private int schedule(Runnable task, long delay, long period) {
		tasks.put(++lastTaskId, new Task(task, delay, period));
		return lastTaskId;
	}

	@Override
	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		return schedule(task, delay, -1);
	}

	@Override
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		return schedule(task, delay, period);
	}

	@Override
	public BukkitTask runTask(Plugin plugin, Runnable task) {
		return tasks.get(schedule(task, 0, -1));
	}

	/**
	 * Each run has a thread of its own, and the tick waits for it to end.
	 */
	@Override
	public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
		// Bukkit runs such a task on a thread pool without holding up the main thread. Here each
		// tick blocks until the run ends, so a slow run delays the rest of that tick and every
		// later tick.
		Task scheduled = tasks.get(schedule(task, delay, period));
		scheduled.async = true;
		return scheduled;
	}

	@Override
	public void cancelTask(int taskId) {
		tasks.remove(taskId);
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		// Only public methods that carry the annotation and take one parameter are taken, with any
		// parameter type and no priority order. Bukkit also takes the listener class's non-public
		// handler methods, requires an event parameter and orders handlers by priority.
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				handlers.add(new Object[] {listener, method});
			}
		}
	}

	@Override
	public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
		outgoing.add(Arrays.asList(plugin, channel));
	}

	@Override
	public PluginMessageListenerRegistration registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
		PluginMessageListenerRegistration registration = new PluginMessageListenerRegistration(plugin, channel, listener);
		incoming.add(registration);
		return registration;
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public BukkitScheduler getScheduler() {
		return this;
	}

	@Override
	public Messenger getMessenger() {
		return this;
	}

	@Override
	public World getWorld(String name) {
		return getName().equals(name) ? this : null;
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		return players.values();
	}

	@Override
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		command(commandLine);
		return true;
	}

	@Override
	public ConsoleCommandSender getConsoleSender() {
		return this;
	}

	@Override
	public String getName() {
		return "world";
	}

	@Override
	public Block getBlockAt(Location location) {
		if (Thread.currentThread() != primary) {
			throw new IllegalStateException("Asynchronous block access");
		}
		int x = location.getBlockX(), y = location.getBlockY(), z = location.getBlockZ();
		return blocks.computeIfAbsent(x + " " + y + " " + z, key -> new StandInBlock(new Location(this, x, y, z)));
	}

	@Override
	public void sendMessage(String message) {
		System.out.println("console: " + message);
	}

	@Override
	public boolean hasPermission(String name) {
		// Every permission is granted here. Bukkit's console is an operator, so it still lacks
		// permissions whose default excludes operators.
		return true;
	}
}
