package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Minecraft server running Bukkit, neither of them: it loads plugin jars into
 * plugins/NAME under its folder, plays players from console lines (one verb a line, see README)
 * and prints what players, the console and plugins are told. It has one world, no network and
 * no clock of its own: ticks pass only when the console says so.
 */
public class Server implements PluginManager, BukkitScheduler {

    static {
        // With 2 cores the common pool's parallelism is 1, and CompletableFuture then runs each
        // task on a thread of its own that awaitQuiescence cannot wait for.
        System.setProperty("java.util.concurrent.ForkJoinPool.common.parallelism", "2");
    }

    /** Every line printed, in order. */
    public final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private final File pluginsFolder;
    private final World world = new World();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Object> permissionDefaults = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[console] " + ChatColor.stripColor(message));
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    public Server(File folder) {
        this.pluginsFolder = new File(folder, "plugins");
        Bukkit.setServer(this);
    }

    /** Loads each plugin jar named, then runs the console lines from standard input. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        for (String jar : args) {
            URL url = new File(jar).toURI().toURL();
            server.load(new URLClassLoader(new URL[] {url}, Server.class.getClassLoader()));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && server.console(line)) {
            // Each line has run and settled.
        }
        server.stop();
    }

    public void print(String line) {
        synchronized (output) {
            output.add(line);
            System.out.println(line);
        }
    }

    /** Loads and enables the plugin whose plugin.yml the class loader holds. */
    @SuppressWarnings("unchecked")
    public void load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        ((Map<String, Object>) description.get("commands")).keySet()
                .forEach(command -> commands.put(command, new PluginCommand()));
        ((Map<String, Map<String, Object>>) description.get("permissions"))
                .forEach((node, permission) -> permissionDefaults.put(node, permission.get("default")));
        // No network here, so bStats is told not to send; Metrics still writes its config.
        File bStatsConfig = new File(pluginsFolder, "bStats/config.yml");
        if (!bStatsConfig.exists()) {
            YamlConfiguration config = new YamlConfiguration();
            config.set("enabled", false);
            config.save(bStatsConfig);
        }
        Class<?> main = Class.forName((String) description.get("main"), true, loader);
        JavaPlugin plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
        plugin.init(name, new File(pluginsFolder, name));
        plugins.add(plugin);
        try {
            plugin.setEnabled(true);
        } catch (RuntimeException e) {
            print("[server] Error enabling " + name + ": " + e);
        }
        settle();
    }

    /** Runs one console line and waits for the plugins' asynchronous work; false after stop. */
    public boolean console(String line) {
        String[] words = line.split(" ", 3);
        try {
            switch (words[0]) {
                case "join" -> join(words[1]);
                case "quit" -> quit(words[1]);
                case "op" -> player(words[1]).setOp(true);
                case "perm" -> player(words[1]).setPermission(words[2].split(" ")[0],
                        Boolean.parseBoolean(words[2].split(" ")[1]));
                case "run" -> run(words[1], words[2].trim());
                case "tab" -> print("[" + words[1] + "] " + tab(words[1], words[2]));
                case "kill" -> kill(words[1], words[2]);
                case "die" -> die(player(words[1]));
                case "use" -> use(words[1]);
                case "info" -> info(words[1]);
                case "tick" -> tick(Long.parseLong(words[1]));
                case "stop" -> {
                    stop();
                    return false;
                }
                case "" -> {
                }
                default -> print("[server] Unknown verb: " + words[0]);
            }
        } catch (Exception e) {
            print("[server] " + line + " failed: " + e);
        }
        settle();
        return true;
    }

    public void join(String name) throws ReflectiveOperationException {
        UUID uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Player player = new Player(name, uniqueId, world);
        players.put(name.toLowerCase(), player);
        callEvent(new PlayerJoinEvent(player));
    }

    public void quit(String name) throws ReflectiveOperationException {
        callEvent(new PlayerQuitEvent(player(name)));
        players.remove(name.toLowerCase());
    }

    /** The sender, a player's name or console, types a command line without its slash. */
    public void run(String sender, String line) {
        String[] words = line.split(" ");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender(sender).sendMessage("Unknown command.");
            return;
        }
        command.getExecutor().onCommand(sender(sender), command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions of the line's last word, which may be empty. */
    public List<String> tab(String sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        if (command.getExecutor() instanceof TabCompleter completer) {
            return completer.onTabComplete(sender(sender), command, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
        return List.of();
    }

    public void kill(String killer, String victim) throws ReflectiveOperationException {
        Player player = player(victim);
        player.setKiller(player(killer));
        die(player);
    }

    /** The player dies, keeping the inventory, and respawns at full health. */
    private void die(Player player) throws ReflectiveOperationException {
        callEvent(new PlayerDeathEvent(player));
        player.setKiller(null);
        player.setHealth(player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue());
    }

    /** A right click with the item in the main hand. */
    public void use(String name) throws ReflectiveOperationException {
        Player player = player(name);
        callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, player.getInventory().getItemInMainHand()));
    }

    public void info(String name) {
        Player player = player(name);
        print("[info] " + player.getName() + ": max health "
                + player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue() + ", health " + player.getHealth()
                + ", inventory " + player.getInventory() + ", dropped " + world);
    }

    /** Each tick runs the tasks that are due then; a task that throws is logged, the rest go on. */
    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            currentTick++;
            for (Task task : tasks) {
                if (task.next == currentTick) {
                    task.next += task.period;
                    try {
                        task.runnable.run();
                    } catch (RuntimeException e) {
                        print("[server] Task failed: " + e);
                    }
                }
            }
        }
    }

    /** Disables every plugin that is still enabled. */
    public void stop() {
        plugins.forEach(plugin -> plugin.setEnabled(false));
        settle();
    }

    @Override
    public void runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(task, currentTick + Math.max(1, delay), period));
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
    }

    /** Hands the event to each @EventHandler method that takes its type. */
    private void callEvent(Object event) throws ReflectiveOperationException {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /** plugin.yml's default for the node: true, false, op or not op; op when it names none. */
    public boolean hasDefaultPermission(String node, boolean op) {
        String value = String.valueOf(permissionDefaults.getOrDefault(node, "op"));
        return value.equals("true") || value.equals(op ? "op" : "not op");
    }

    /** The online player with that name, ignoring case, else the first whose name it begins. */
    public Player getPlayer(String name) {
        String lowerName = name.toLowerCase();
        Player player = players.get(lowerName);
        if (player != null) {
            return player;
        }
        return players.values().stream()
                .filter(online -> online.getName().toLowerCase().startsWith(lowerName)).findFirst().orElse(null);
    }

    public Player getPlayer(UUID uniqueId) {
        return players.values().stream().filter(online -> online.getUniqueId().equals(uniqueId)).findFirst().orElse(null);
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    private Player player(String name) {
        Player player = players.get(name.toLowerCase());
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private CommandSender sender(String name) {
        return name.equalsIgnoreCase("console") ? console : player(name);
    }

    /** Waits until the plugins' CompletableFuture work on the common pool has run. */
    private void settle() {
        ForkJoinPool.commonPool().awaitQuiescence(30, TimeUnit.SECONDS);
    }

    /** A timer: it runs at tick next, then every period ticks. */
    private static final class Task {

        private final Runnable runnable;
        private final long period;
        private long next;

        private Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }
    }
}
