// Stand-in for Minecraft's CommandSourceStack: who runs a command, a player or the console.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /** The console and operators have every level (4); other players have level 0. */
    public boolean hasPermission(int level) {
        // Unlike Minecraft, operators always get level 4 here, whatever op level the server is set
        // to.
        return level <= (player == null || server.getPlayerList().isOp(player) ? 4 : 0);
    }

    /**
     * broadcastToAdmins is ignored: the message reaches only this source, where Minecraft also
     * tells the operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        send(message.get());
    }

    public void sendFailure(Component message) {
        send(message);
    }

    private void send(Component message) {
        server.send(player == null ? "Server" : player.getScoreboardName(), message);
    }
}
