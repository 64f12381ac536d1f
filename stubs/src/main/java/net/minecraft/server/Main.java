// Stand-in for the Minecraft server's start: loads the mod, starts the stand-in server and reads console lines.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike Minecraft's start, no world loads and the console takes test lines: join, op, tick,
 * setblock, spawn, kill, a slash command run by the console, or a line led by a player's name.
 */
public class Main {
    private static final Set<String> MONSTERS = Set.of("zombie", "skeleton", "creeper");

    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer(System.out::println);
        System.out.println("Server started. Type 'join NAME', then 'NAME /COMMAND'; 'stop' ends it.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Here stop ends the loop and exits without saving, where Minecraft's stop command saves
        // the worlds first.
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                handle(server, line.trim());
            } catch (RuntimeException e) {
                System.out.println("Cannot do '" + line.trim() + "': " + e);
            }
        }
        server.stop();
    }

    private static void handle(MinecraftServer server, String line) {
        String[] w = line.split(" +");
        switch (w[0]) {
            case "" -> { }
            case "join" -> server.join(w[1]);
            case "op" -> server.getPlayerList().op(player(server, w[1]));
            case "tick" -> {
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) server.tick();
            }
            case "setblock" -> server.overworld().setBlockAndUpdate(new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])), new BlockState(new Block(w[4])));
            case "spawn" -> {
                Vec3 pos = new Vec3(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                server.overworld().addFreshEntity(MONSTERS.contains(w[1]) ? new Monster(server.overworld(), pos) : new LivingEntity(server.overworld(), pos, UUID.randomUUID()));
            }
            case "kill" -> player(server, w[1]).hurt(new DamageSource("kill"), Float.MAX_VALUE);
            default -> {
                if (line.startsWith("/")) {
                    server.runCommand(null, line.substring(1));
                } else {
                    playerLine(server, player(server, w[0]), w, line.substring(w[0].length()).trim());
                }
            }
        }
    }

    private static void playerLine(MinecraftServer server, ServerPlayer player, String[] w, String rest) {
        String name = "[" + player.getScoreboardName() + "] ";
        switch (rest.startsWith("/") ? "/" : w[1]) {
            case "/" -> server.runCommand(player, rest.substring(1));
            case "tp" -> player.teleportTo(server.getLevel(w.length > 5 ? w[5] : "overworld"), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), Set.of(), player.getYRot(), player.getXRot(), false);
            case "hold" -> player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(w[2], w.length > 3 ? Integer.parseInt(w[3]) : 1));
            case "put" -> player.containerMenu.getContainer().setItem(Integer.parseInt(w[2]), new ItemStack(w[3], w.length > 4 ? Integer.parseInt(w[4]) : 1));
            case "close" -> player.closeContainer();
            case "leave" -> server.leave(player);
            case "mine" -> server.print(name + "break speed " + server.startBreaking(player));
            case "show" -> {
                server.print(name + player.level() + " " + player.position() + ", health " + player.getHealth() + ", effects "
                        + player.getActiveEffects().stream().map(e -> e.getEffect() + " " + e.getDuration()).collect(Collectors.joining(", ", "[", "]"))
                        + ", hand " + player.getItemInHand(InteractionHand.MAIN_HAND) + ", head " + player.getItemBySlot(EquipmentSlot.HEAD));
                if (player.containerMenu != null) {
                    for (int slot = 0; slot < player.containerMenu.getContainer().getContainerSize(); slot++) {
                        ItemStack stack = player.containerMenu.getContainer().getItem(slot);
                        if (!stack.isEmpty()) server.print(name + "menu slot " + slot + ": " + stack);
                    }
                }
            }
            default -> throw new IllegalArgumentException("unknown player line");
        }
    }

    private static ServerPlayer player(MinecraftServer server, String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("no player " + name + " is online");
        return player;
    }
}
