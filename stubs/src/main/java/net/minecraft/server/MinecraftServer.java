// Stand-in for the Minecraft server: two levels, a player list and the command dispatcher; it loads the mod and ticks.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class MinecraftServer {
    public static final Vec3 SPAWN = new Vec3(0.5, 64, 0.5);

    private final Consumer<String> out;
    private final Map<String, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** Loads the mod (once per JVM) and has it register its commands; chat and server lines go to out. */
    public MinecraftServer(Consumer<String> out) throws Exception {
        this.out = out;
        ModLoader.load();
        levels.put("overworld", new ServerLevel(this, "minecraft:overworld"));
        levels.put("the_nether", new ServerLevel(this, "minecraft:the_nether"));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public ServerLevel getLevel(String name) {
        return Objects.requireNonNull(levels.get(name), "No level " + name);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.values().stream().filter(level -> level.dimension().equals(dimension)).findFirst().orElse(null);
    }

    public ServerLevel overworld() {
        return getLevel("overworld");
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /**
     * Neither join nor leave posts NeoForge's PlayerLoggedInEvent or PlayerLoggedOutEvent here,
     * unlike the real server.
     */
    public ServerPlayer join(String name) {
        ServerPlayer player = playerList.getPlayerByName(name);
        if (player == null) {
            player = new ServerPlayer(this, name);
            playerList.players.add(player);
        }
        return player;
    }

    public void leave(ServerPlayer player) {
        playerList.players.remove(player);
    }

    /** Runs a command typed by the player, or at the console when player is null. */
    public void runCommand(ServerPlayer player, String command) {
        CommandSourceStack source = new CommandSourceStack(this, player);
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()).withStyle(ChatFormatting.RED));
        }
    }

    /** Runs the task on the server's own thread, at the start of the next tick. */
    public void execute(Runnable task) {
        // The task is always queued here, even from the server's own thread, where Minecraft runs
        // it at once.
        tasks.add(task);
    }

    public void tick() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) task.run();
        levels.values().forEach(ServerLevel::tick);
        for (ServerPlayer player : List.copyOf(playerList.players)) {
            // Only the Pre event is posted here; NeoForge also posts PlayerTickEvent.Post after
            // the player's tick.
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
            player.tickEffects();
        }
    }

    /** The player starts breaking a block; returns the break speed after the event. */
    public float startBreaking(ServerPlayer player) {
        return NeoForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(player, 1.0f)).getNewSpeed();
    }

    public void send(String receiver, Component message) {
        ChatFormatting color = message.getColor();
        print("[" + receiver + "] (" + (color == null ? "white" : color.name().toLowerCase()) + ") " + message.getString());
    }

    public void print(String line) {
        out.accept(line);
    }

    /** Ends the JVM, so that shutdown hooks run. */
    public void stop() {
        System.exit(0);
    }

    public static class PlayerList {
        private final List<ServerPlayer> players = new ArrayList<>();
        private final Set<UUID> ops = new HashSet<>();

        public void op(ServerPlayer player) {
            ops.add(player.getUUID());
        }

        public boolean isOp(ServerPlayer player) {
            return ops.contains(player.getUUID());
        }

        public ServerPlayer getPlayer(UUID uuid) {
            return players.stream().filter(p -> p.getUUID().equals(uuid)).findFirst().orElse(null);
        }

        public ServerPlayer getPlayerByName(String name) {
            return players.stream().filter(p -> p.getScoreboardName().equals(name)).findFirst().orElse(null);
        }
    }
}
