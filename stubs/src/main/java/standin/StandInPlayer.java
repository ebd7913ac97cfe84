package standin;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.permissions.PermissionAttachmentInfo;

/** Stand-in for an online player: op or not, the permissions set for it, its chat and its open inventory. */
final class StandInPlayer implements Player {

    final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
    volatile InventoryView view;
    private final StandInServer server;
    private final String name;
    private final boolean op;

    StandInPlayer(StandInServer server, String name, boolean op) {
        this.server = server;
        this.name = name;
        this.op = op;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    /** A permission that was not set is held by operators only. */
    @Override
    public boolean hasPermission(String permission) {
        // Ignores a permission's declared default, such as default: true in plugin.yml, which
        // Bukkit applies; here every unset node follows op.
        return permissions.getOrDefault(permission, op);
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return permissions.entrySet().stream()
                .map(entry -> new PermissionAttachmentInfo(entry.getKey(), entry.getValue()))
                .collect(Collectors.toSet());
    }

    @Override
    public void sendMessage(Component message) {
        server.chat("[" + name + "] ", message);
    }

    @Override
    public EntityScheduler getScheduler() {
        // The retired callback is never run, and every task runs on the server thread.
        return (plugin, task, retired) -> {
            server.execute(() -> task.accept(StandInServer.TASK));
            return StandInServer.TASK;
        };
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        view = new InventoryView() {
            @Override
            public Inventory getTopInventory() {
                return inventory;
            }

            @Override
            public HumanEntity getPlayer() {
                return StandInPlayer.this;
            }
        };
        server.show(name, (StandInInventory) inventory);
        return view;
    }
}
