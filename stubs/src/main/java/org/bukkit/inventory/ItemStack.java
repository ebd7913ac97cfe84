package org.bukkit.inventory;

import java.util.List;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** Stand-in for Bukkit's ItemStack: a material with a display name and lore. */
public class ItemStack {

    private final Material type;
    private final ItemMeta meta = new ItemMeta() {
        private Component name;
        private List<Component> lore = List.of();

        @Override
        public Component displayName() {
            return name;
        }

        @Override
        public void displayName(Component name) {
            this.name = name;
        }

        @Override
        public List<Component> lore() {
            return lore;
        }

        @Override
        public void lore(List<? extends Component> lore) {
            this.lore = List.copyOf(lore);
        }
    };

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    /**
     * Returns the item's live meta, so edits apply at once, while Bukkit hands out a copy that
     * must go back through setItemMeta.
     */
    public ItemMeta getItemMeta() {
        return meta;
    }

    public boolean editMeta(Consumer<? super ItemMeta> consumer) {
        consumer.accept(meta);
        return true;
    }
}
