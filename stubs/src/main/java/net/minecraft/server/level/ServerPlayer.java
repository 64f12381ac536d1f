// Stand-in for Minecraft's ServerPlayer: a player online on the stand-in server.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends LivingEntity {
    /** The open chest menu, null while none is open. */
    public ChestMenu containerMenu;

    private final MinecraftServer server;
    private final String name;
    private final Inventory inventory = new Inventory();
    private ItemStack head = ItemStack.EMPTY;
    private int menuId;

    public ServerPlayer(MinecraftServer server, String name) {
        super(server.overworld(), MinecraftServer.SPAWN, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.server = server;
        this.name = name;
    }

    public String getScoreboardName() {
        return name;
    }

    public void sendSystemMessage(Component message) {
        server.send(name, message);
    }

    public Inventory getInventory() {
        return inventory;
    }

    /**
     * The hand argument is ignored and slot 0 always stands for the main hand; Minecraft uses the
     * selected hotbar slot.
     */
    public ItemStack getItemInHand(InteractionHand hand) {
        return inventory.getItem(0);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(0, stack);
    }

    /**
     * Any slot argument maps to the one head stack, unlike Minecraft's per-slot equipment.
     */
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return head;
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        head = stack;
    }

    /**
     * Only prints; no item entity appears in the level.
     */
    public void drop(ItemStack stack, boolean throwRandomly, boolean retainOwnership) {
        server.print("[" + name + "] drops " + stack);
    }

    public void openMenu(SimpleMenuProvider provider) {
        containerMenu = provider.createMenu(++menuId, inventory, this);
        server.print("[" + name + "] opens \"" + provider.getDisplayName().getString() + "\" (" + containerMenu.getRowCount() * 9 + " slots)");
    }

    public void closeContainer() {
        containerMenu = null;
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, Set<?> relatives, float yRot, float xRot, boolean setCamera) {
        setLevel(level);
        teleportTo(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    /** After the death event the player respawns at once at the spawn. */
    @Override
    protected void die(DamageSource source) {
        super.die(source);
        server.print("[" + name + "] died (" + source.msgId() + ") and respawns at the spawn");
        setLevel(server.overworld());
        teleportTo(MinecraftServer.SPAWN.x, MinecraftServer.SPAWN.y, MinecraftServer.SPAWN.z);
        getActiveEffects().clear();
        setHealth(20);
    }
}
