package standin;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.group.GroupManager;
import net.luckperms.api.node.Node;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Stand-in for the LuckPerms plugin: the groups of luckperms.yml (name: list of nodes, "-" denies one),
 * served through the real LuckPerms API's interfaces and registered with LuckPermsProvider.
 */
final class LuckPermsStandIn {

    private LuckPermsStandIn() {
    }

    static void register(File file) throws Exception {
        Set<Group> groups = new LinkedHashSet<>();
        if (YamlConfiguration.loadConfiguration(file).get("groups") instanceof Map<?, ?> declared) {
            declared.forEach((name, keys) -> {
                List<Node> nodes = new ArrayList<>();
                for (Object key : (List<?>) keys) {
                    boolean denied = key.toString().startsWith("-");
                    nodes.add(proxy(Node.class, Map.of("getKey", key.toString().substring(denied ? 1 : 0), "getValue", !denied)));
                }
                // Keeps file order and every repeated key, since the proxies equal only
                // themselves, while a LuckPerms group holds each node once.
                SortedSet<Node> distinct = new TreeSet<>(Comparator.comparingInt(nodes::indexOf));
                distinct.addAll(nodes);
                groups.add(proxy(Group.class, Map.of("getName", name.toString(), "getDistinctNodes", distinct)));
            });
        }
        GroupManager manager = proxy(GroupManager.class, Map.of("getLoadedGroups", groups));
        Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
        register.setAccessible(true);
        register.invoke(null, proxy(LuckPerms.class, Map.of("getGroupManager", manager)));
    }

    /** An object of the interface that answers each method named in answers; identity for equals and hashCode. */
    private static <T> T proxy(Class<T> type, Map<String, Object> answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) ->
                switch (method.getName()) {
                    case "equals" -> self == args[0];
                    case "hashCode" -> System.identityHashCode(self);
                    case "toString" -> type.getSimpleName() + answers;
                    // Any other method gives null, unlike LuckPerms; one returning a primitive,
                    // such as Node.hasExpiry, then throws NullPointerException.
                    default -> answers.get(method.getName());
                }));
    }
}
