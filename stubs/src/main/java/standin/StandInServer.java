/*
 * Unlike Paper, it fires no event but the InventoryClickEvent of a click line, and it enables
 * plugins in the order they are found, with no sorting by depend or softdepend.
 */
package standin;

import io.papermc.paper.plugin.configuration.PluginMeta;
import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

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
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Paper server, not a Minecraft server: started in a server folder, it loads the plugins
 * on its class path and in plugins/*.jar, enables them, then reads console lines (see the README).
 */
public final class StandInServer implements Server, PluginManager {

    static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();
    static final ScheduledTask TASK = new ScheduledTask() {
    };

    private final File folder;
    private final PrintStream out;
    private final StringBuffer output = new StringBuffer();
    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> new Thread(r, "Server thread"));
    private final ThreadPoolExecutor async = (ThreadPoolExecutor) Executors.newCachedThreadPool();
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, StandInPlayer> players = new ConcurrentHashMap<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private final CommandSender console = new Console();

    private record Meta(String getName, String getVersion) implements PluginMeta {
    }

    public StandInServer(File folder, PrintStream out) throws Exception {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
        PlaceholderAPI.EXPANSIONS.clear();
        register(new JavaPlugin() { }, "PlaceholderAPI", "stand-in", Map.of());
        File luckPerms = new File(folder, "luckperms.yml");
        if (luckPerms.isFile()) {
            register(new JavaPlugin() { }, "LuckPerms", "stand-in", Map.of());
            LuckPermsStandIn.register(luckPerms);
        }
        List<JavaPlugin> loaded = new ArrayList<>();
        ClassLoader own = getClass().getClassLoader();
        for (URL url : Collections.list(own.getResources("plugin.yml"))) {
            loaded.add(load(url, own));
        }
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            URL url = jar.toURI().toURL();
            loaded.add(load(new URL("jar:" + url + "!/plugin.yml"), new URLClassLoader(new URL[]{url}, own)));
        }
        run(() -> loaded.forEach(JavaPlugin::onEnable));
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File(".").getAbsoluteFile(), System.out);
        server.print("Stand-in server ready; type console lines (see the README), or stop.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.strip().equals("stop"); line = in.readLine()) {
            server.console(line);
        }
        server.stop();
        System.exit(0);
    }

    private JavaPlugin load(URL description, ClassLoader loader) throws Exception {
        Map<?, ?> yml;
        try (InputStream in = description.openStream()) {
            yml = new Yaml().load(in);
        }
        Map<String, PluginCommand> declared = new HashMap<>();
        if (yml.get("commands") instanceof Map<?, ?> section) {
            section.forEach((name, settings) -> {
                Object permission = settings instanceof Map<?, ?> map ? map.get("permission") : null;
                declared.put(name.toString(), new PluginCommand(name.toString(), permission == null ? null : permission.toString()));
            });
        }
        commands.putAll(declared);
        Class<?> main = Class.forName(yml.get("main").toString(), true, loader);
        JavaPlugin plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
        register(plugin, yml.get("name").toString(), String.valueOf(yml.get("version")), declared);
        return plugin;
    }

    private void register(JavaPlugin plugin, String name, String version, Map<String, PluginCommand> declared) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage()
                        + (record.getThrown() == null ? "" : ": " + record.getThrown()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        plugin.init(this, new Meta(name, version), new File(folder, "plugins/" + name), logger, declared);
        plugins.put(name, plugin);
    }

    /** Handles one console line on the server thread and returns once it is done. */
    public void console(String line) {
        run(() -> handle(line.stripLeading()));
    }

    /** Waits for the tasks off the server thread, then disables the plugins. */
    public void stop() throws InterruptedException {
        if (thread.isShutdown()) {
            return;
        }
        for (int waited = 0; async.getActiveCount() > 0 && waited < 300; waited++) {
            Thread.sleep(50);
        }
        run(() -> plugins.values().forEach(JavaPlugin::onDisable));
        thread.shutdown();
        async.shutdown();
    }

    /** Everything printed so far. */
    public String output() {
        return output.toString();
    }

    private void handle(String line) {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "" -> { }
            case "join" -> players.put(words[1], new StandInPlayer(this, words[1], words.length > 2 && words[2].equals("op")));
            case "perm" -> player(words[1]).permissions.put(words[2].split(" ")[0], Boolean.parseBoolean(words[2].split(" ")[1]));
            case "as" -> dispatch(player(words[1]), words[2]);
            case "tab" -> print(String.join(" ", complete(line.substring(4))));
            case "click" -> click(player(words[1]), Integer.parseInt(words[2]));
            case "papi" -> print(PlaceholderAPI.setPlaceholders(player(words[1]), words[2]));
            default -> dispatch(console, line);
        }
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("No player " + name + " has joined");
        }
        return player;
    }

    private void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        // Command names match case-sensitively and plugin.yml aliases are not read, while Bukkit
        // lowercases the name and also resolves aliases.
        PluginCommand command = commands.get(words[0].replaceFirst("^/", ""));
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command: " + words[0]));
        } else if (command.getPermission() != null && !sender.hasPermission(command.getPermission())) {
            sender.sendMessage(Component.text("You do not have permission to use /" + command.getName() + "."));
        } else {
            // The label passed is always the command's name, not what was typed, and a false
            // return is ignored, where Bukkit sends the command's usage. An exception reaches run
            // and prints as an Error line, instead of Bukkit's internal-error message to the
            // sender.
            command.getExecutor().onCommand(sender, command, command.getName(), Arrays.copyOfRange(words, 1, words.length));
        }
    }

    private List<String> complete(String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = commands.get(words[0]);
        // Bukkit falls back to the executor when it is a TabCompleter, and to online player names
        // when completion gives null; here a command with no completer gives an empty list, and
        // the console is always the sender.
        if (command == null || command.getTabCompleter() == null) {
            return List.of();
        }
        return command.getTabCompleter().onTabComplete(console, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private void click(StandInPlayer player, int slot) {
        if (player.view == null) {
            print(player.getName() + " has no open inventory");
            return;
        }
        InventoryClickEvent event = new InventoryClickEvent(player.view, slot);
        for (Map.Entry<Listener, Method> handler : handlers) {
            // Handlers are chosen by parameter type alone and run in registration order, with no
            // priority or ignoreCancelled as in Bukkit.
            if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.getValue().invoke(handler.getKey(), event);
                } catch (ReflectiveOperationException e) {
                    // A throwing handler stops the rest and fails the whole console line, while
                    // Bukkit logs the error and goes on to the next handler.
                    throw new IllegalStateException(e);
                }
            }
        }
        print("[" + player.getName() + "] click " + slot + (event.isCancelled() ? ": cancelled" : ": not cancelled"));
    }

    /** Runs a task on the server thread and waits for it; what it throws is printed. */
    private void run(Runnable task) {
        try {
            thread.submit(task).get();
        } catch (ExecutionException | InterruptedException e) {
            print("Error: " + (e.getCause() == null ? e : e.getCause()));
        }
    }

    void execute(Runnable task) {
        thread.execute(task);
    }

    synchronized void print(String text) {
        out.println(text);
        output.append(text).append('\n');
    }

    /** Prints a chat message as plain text, with the hover text and click URL of its parts indented under it. */
    void chat(String prefix, Component message) {
        StringBuilder text = new StringBuilder(prefix).append(PLAIN.serialize(message));
        describe(message, text);
        print(text.toString());
    }

    private void describe(Component component, StringBuilder text) {
        if (component.hoverEvent() != null && component.hoverEvent().action() == HoverEvent.Action.SHOW_TEXT) {
            for (String line : PLAIN.serialize((Component) component.hoverEvent().value()).split("\n")) {
                text.append("\n    ").append(line);
            }
        }
        if (component.clickEvent() != null) {
            text.append("\n    -> ").append(component.clickEvent().value());
        }
        component.children().forEach(child -> describe(child, text));
    }

    /** Prints an opened inventory: its title, then each slot that holds more than a glass pane. */
    void show(String player, StandInInventory inventory) {
        StringBuilder text = new StringBuilder("[" + player + "] opened " + PLAIN.serialize(inventory.title)
                + " (" + inventory.getSize() + " slots)");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null || item.getType().name().endsWith("_GLASS_PANE")) {
                continue;
            }
            ItemMeta meta = item.getItemMeta();
            text.append("\n  ").append(slot).append(' ').append(item.getType()).append(' ')
                    .append(meta.displayName() == null ? "" : PLAIN.serialize(meta.displayName()));
            meta.lore().forEach(line -> text.append("\n      ").append(PLAIN.serialize(line)));
        }
        print(text.toString());
    }

    @Override
    public String getName() {
        // Gives these fixed values unless the standin.name and standin.version system properties
        // are set.
        return System.getProperty("standin.name", "Paper");
    }

    @Override
    public String getMinecraftVersion() {
        return System.getProperty("standin.version", "1.21.4");
    }

    @Override
    public File getWorldContainer() {
        return folder;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public AsyncScheduler getAsyncScheduler() {
        return (plugin, task) -> {
            async.execute(() -> task.accept(TASK));
            return TASK;
        };
    }

    @Override
    public Collection<? extends org.bukkit.entity.Player> getOnlinePlayers() {
        return players.values();
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new StandInInventory(owner, size, title);
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public Plugin[] getPlugins() {
        return plugins.values().toArray(new Plugin[0]);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Finds only public methods, inherited ones included, and ignores the plugin argument,
        // while Bukkit also takes the listener class's own non-public handlers and ties them to
        // the plugin.
        for (Method method : listener.getClass().getMethods()) {
            // Any one-parameter method qualifies, while Bukkit requires the parameter to be an
            // Event type.
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(Map.entry(listener, method));
            }
        }
    }

    private final class Console implements CommandSender {

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public void sendMessage(Component message) {
            chat("", message);
        }

        @Override
        public boolean isOp() {
            return true;
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public Set<PermissionAttachmentInfo> getEffectivePermissions() {
            return Set.of();
        }
    }
}
