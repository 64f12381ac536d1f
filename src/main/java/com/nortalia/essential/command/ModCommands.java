/*
 * Registers this mod's chat commands with Brigadier when the command registration event fires, and
 * keeps the per-player state they need in static collections keyed by player UUID. Most commands
 * read the calling player, then open a chest-style menu over a container from VirtualStorage,
 * store or look up a position in HomeStorage, teleport, or add and remove UUIDs in sets held by
 * TrollEvents. Two more event handlers supply state to the commands. The death handler records
 * where and in which dimension a player died, for /tot and /death. The tick handler renews night
 * vision for players who turned fog off, and calls VirtualStorage.persist once a chest menu has
 * been closed.
 */
package com.nortalia.essential.command;

import com.nortalia.essential.CommandMod;
import com.nortalia.essential.event.TrollEvents;
import com.nortalia.essential.storage.HomeStorage;
import com.nortalia.essential.storage.VirtualStorage;
import com.nortalia.essential.storage.VirtualStorageManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = CommandMod.MODID)
public class ModCommands {
    /**
     * Pending teleport requests, mapped from the target's UUID to the requester's UUID, so each
     * target holds at most one request. A newer /tpa to the same target replaces the older
     * requester, and /tpaccept or /tpdeny removes the entry.
     */
    private static final HashMap<UUID, UUID> tpaRequests = new HashMap<>();
    /**
     * Players who ran /fog off. While a UUID is in this set, the tick handler restores night
     * vision whenever it has run out, and /fog on takes the UUID out again.
     */
    private static final HashSet<UUID> fogOffPlayers = new HashSet<>();
    /**
     * Last death position per player, written by the death handler and read by /tot and /death.
     * Each new death overwrites the entry, and nothing in this class removes entries.
     */
    private static final HashMap<UUID, Vec3> deathPoints = new HashMap<>();
    /**
     * Dimension of the last death. It is written in the same handler call as deathPoints, so a
     * player with a position here also has a dimension, and the teleport commands look both up
     * together.
     */
    private static final HashMap<UUID, ResourceKey<Level>> deathDimensions = new HashMap<>();
    /**
     * UUIDs that had a ChestMenu open on an earlier tick. The tick handler uses this set to notice
     * the tick on which such a menu is no longer open.
     */
    private static final HashSet<UUID> openVirtualChests = new HashSet<>();

    /**
     * Text shown by /list, joined with ", ". It is a fixed array and is not read from the
     * dispatcher, so it has to be edited by hand whenever commands are added, renamed or removed.
     */
    private static final String[] COMMAND_LIST = {"trash", "chest", "chest add", "chest open", "chest delete", "backpack", "bp", "sharedbackpack", "abp", "sethome", "home", "tpa", "tpaccept", "tpdeny", "tot", "death", "isee", "fog", "troll", "troll fakelag", "troll swap", "invsee", "freeze", "hat", "list"};

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Every command below is registered on this dispatcher inside one event call. Each
        // executes lambda returns 1 for success and 0 where it rejects the input.
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // ChestMenu.threeRows without a container argument builds the menu over a new 27-slot
        // container each time, so this code keeps nothing placed in it after the menu closes.
        dispatcher.register(Commands.literal("trash")
                .executes(context -> {
                    // getPlayerOrException throws CommandSyntaxException when the source is not a
                    // player, such as the server console, and Brigadier reports that as a command
                    // failure. The same call guards each command that acts on the caller.
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    player.openMenu(new SimpleMenuProvider(
                            (id, inv, p) -> ChestMenu.threeRows(id, inv),
                            Component.translatable("essentialmod.gui.trash.title")
                    ));
                    return 1;
                }));

        dispatcher.register(Commands.literal("chest")
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    VirtualStorage storage = VirtualStorage.get(player.level());
                    // The unnamed personal chest uses the key "chest_<uuid>" with 27 slots. The 27
                    // must match MenuType.GENERIC_9x3 and the row count 3 passed to ChestMenu,
                    // which shows 9 columns by 3 rows.
                    SimpleContainer container = storage.getOrCreateInventory("chest_" + player.getUUID(), 27);
                    player.openMenu(new SimpleMenuProvider(
                            (id, inv, p) -> new ChestMenu(MenuType.GENERIC_9x3, id, inv, container, 3),
                            Component.translatable("essentialmod.gui.chest.title")
                    ));
                    return 1;
                })
                .then(Commands.literal("add")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(context -> {
                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                    String name = StringArgumentType.getString(context, "name");
                                    VirtualStorage storage = VirtualStorage.get(player.level());
                                    // The key for a named chest is "chest_<uuid>_<name>". For
                                    // example, /chest add ore gives "chest_<uuid>_ore".
                                    // StringArgumentType.word() only accepts a single unquoted
                                    // word, so names contain no spaces.
                                    String key = "chest_" + player.getUUID() + "_" + name;
                                    // The existence check runs before getOrCreateInventory, so
                                    // /chest add never silently reopens a chest that already
                                    // exists. A duplicate name returns 0 with a failure message.
                                    if (storage.getInventory(key) != null) {
                                        context.getSource().sendFailure(Component.translatable("essentialmod.chest.add.exists").withStyle(ChatFormatting.RED));
                                        return 0;
                                    }
                                    SimpleContainer container = storage.getOrCreateInventory(key, 27);
                                    player.openMenu(new SimpleMenuProvider(
                                            (id, inv, p) -> new ChestMenu(MenuType.GENERIC_9x3, id, inv, container, 3),
                                            Component.translatable("essentialmod.gui.chest.named", Component.literal(name))
                                    ));
                                    // The second argument false sends the confirmation only to the
                                    // caller, and does not broadcast it to operators.
                                    context.getSource().sendSuccess(() -> Component.translatable("essentialmod.chest.add.success", Component.literal(name)).withStyle(ChatFormatting.GREEN), false);
                                    return 1;
                                })))
                .then(Commands.literal("open")
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            VirtualStorage storage = VirtualStorage.get(player.level());
                            // This prefix matches the unnamed chest key as well as every named key
                            // for this player. What listInventoryNames returns for each match is
                            // decided by VirtualStorage.
                            String prefix = "chest_" + player.getUUID();
                            List<String> names = storage.listInventoryNames(prefix);
                            // With no matching inventories the command fails with 0. Otherwise it
                            // only prints the names and opens nothing.
                            if (names.isEmpty()) {
                                context.getSource().sendFailure(Component.translatable("essentialmod.chest.open.none").withStyle(ChatFormatting.RED));
                                return 0;
                            }
                            context.getSource().sendSuccess(() -> Component.translatable("essentialmod.chest.open.available", Component.literal(String.join(", ", names))).withStyle(ChatFormatting.GREEN), false);
                            return 1;
                        })
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(context -> {
                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                    String name = StringArgumentType.getString(context, "name");
                                    VirtualStorage storage = VirtualStorage.get(player.level());
                                    String key = "chest_" + player.getUUID() + "_" + name;
                                    // getInventory yields null for an unknown key, unlike
                                    // getOrCreateInventory, so /chest open <name> never creates a
                                    // chest as a side effect.
                                    SimpleContainer container = storage.getInventory(key);
                                    if (container == null) {
                                        context.getSource().sendFailure(Component.translatable("essentialmod.chest.not_found", Component.literal(name)).withStyle(ChatFormatting.RED));
                                        return 0;
                                    }
                                    player.openMenu(new SimpleMenuProvider(
                                            (id, inv, p) -> new ChestMenu(MenuType.GENERIC_9x3, id, inv, container, 3),
                                            Component.translatable("essentialmod.gui.chest.named", Component.literal(name))
                                    ));
                                    return 1;
                                })))
                .then(Commands.literal("delete")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(context -> {
                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                    String name = StringArgumentType.getString(context, "name");
                                    VirtualStorage storage = VirtualStorage.get(player.level());
                                    String key = "chest_" + player.getUUID() + "_" + name;
                                    // removeInventory returns false when the key is not present,
                                    // which is reported here with the same not-found message that
                                    // /chest open uses.
                                    if (!storage.removeInventory(key)) {
                                        context.getSource().sendFailure(Component.translatable("essentialmod.chest.not_found", Component.literal(name)).withStyle(ChatFormatting.RED));
                                        return 0;
                                    }
                                    context.getSource().sendSuccess(() -> Component.translatable("essentialmod.chest.deleted", Component.literal(name)).withStyle(ChatFormatting.GREEN), false);
                                    return 1;
                                }))));

        dispatcher.register(Commands.literal("backpack")
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    VirtualStorage storage = VirtualStorage.get(player.level());
                    // The personal backpack uses its own key prefix "backpack_", so it never
                    // collides with the "chest_" keys above.
                    SimpleContainer container = storage.getOrCreateInventory("backpack_" + player.getUUID(), 27);
                    player.openMenu(new SimpleMenuProvider(
                            (id, inv, p) -> new ChestMenu(MenuType.GENERIC_9x3, id, inv, container, 3),
                            Component.translatable("essentialmod.gui.backpack.title")
                    ));
                    return 1;
                }));
        // /bp repeats /backpack with the same key, size and title, so both commands open the same
        // stored container.
        dispatcher.register(Commands.literal("bp")
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    VirtualStorage storage = VirtualStorage.get(player.level());
                    SimpleContainer container = storage.getOrCreateInventory("backpack_" + player.getUUID(), 27);
                    player.openMenu(new SimpleMenuProvider(
                            (id, inv, p) -> new ChestMenu(MenuType.GENERIC_9x3, id, inv, container, 3),
                            Component.translatable("essentialmod.gui.backpack.title")
                    ));
                    return 1;
                }));

        dispatcher.register(Commands.literal("sharedbackpack")
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    VirtualStorage storage = VirtualStorage.get(player.level());
                    // A single key, "shared_backpack", is used for every player, so all players
                    // get the same 54-slot container. 54 matches ChestMenu.sixRows (9 by 6).
                    SimpleContainer container = storage.getOrCreateInventory("shared_backpack", 54);
                    player.openMenu(new SimpleMenuProvider(
                            (id, inv, p) -> ChestMenu.sixRows(id, inv, container),
                            Component.translatable("essentialmod.gui.shared_backpack.title")
                    ));
                    return 1;
                }));
        // /abp repeats /sharedbackpack with the same key and size.
        dispatcher.register(Commands.literal("abp")
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    VirtualStorage storage = VirtualStorage.get(player.level());
                    SimpleContainer container = storage.getOrCreateInventory("shared_backpack", 54);
                    player.openMenu(new SimpleMenuProvider(
                            (id, inv, p) -> ChestMenu.sixRows(id, inv, container),
                            Component.translatable("essentialmod.gui.shared_backpack.title")
                    ));
                    return 1;
                }));
        // This call sits inside command registration, so it runs each time the registration event
        // fires.
        VirtualStorageManager.start();

        dispatcher.register(Commands.literal("sethome")
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    HomeStorage storage = HomeStorage.get(player.level());
                    // The argument-less form stores the home under the name "default". /sethome
                    // default therefore overwrites the same entry, and plain /home reads it back.
                    storage.setHome(player.getUUID(), "default", player.blockPosition());
                    context.getSource().sendSuccess(() -> Component.translatable("essentialmod.home.set_default.success").withStyle(ChatFormatting.GREEN), false);
                    return 1;
                })
                .then(Commands.argument("name", StringArgumentType.word())
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            String name = StringArgumentType.getString(context, "name");
                            HomeStorage storage = HomeStorage.get(player.level());
                            storage.setHome(player.getUUID(), name, player.blockPosition());
                            context.getSource().sendSuccess(() -> Component.translatable("essentialmod.home.set_named.success", Component.literal(name)).withStyle(ChatFormatting.GREEN), false);
                            return 1;
                        }))
                .then(Commands.literal("shared")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(context -> {
                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                    String name = StringArgumentType.getString(context, "name");
                                    HomeStorage storage = HomeStorage.get(player.level());
                                    // Shared homes are keyed only by name, with no owner UUID, so
                                    // any player can create or overwrite a shared home of a given
                                    // name.
                                    storage.setSharedHome(name, player.blockPosition());
                                    context.getSource().sendSuccess(() -> Component.translatable("essentialmod.home.set_shared.success", Component.literal(name)).withStyle(ChatFormatting.GREEN), false);
                                    return 1;
                                }))));

        dispatcher.register(Commands.literal("home")
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    HomeStorage storage = HomeStorage.get(player.level());
                    BlockPos homePos = storage.getHome(player.getUUID(), "default");
                    if (homePos != null) {
                        // The three-argument teleportTo keeps the player in their current level.
                        // Adding 0.5 to X and Z centres them on the block, so a home at (10, 64,
                        // -3) lands at (10.5, 64, -2.5).
                        player.teleportTo(homePos.getX() + 0.5, homePos.getY(), homePos.getZ() + 0.5);
                        context.getSource().sendSuccess(() -> Component.translatable("essentialmod.home.teleported_default").withStyle(ChatFormatting.GREEN), false);
                    } else {
                        context.getSource().sendFailure(Component.translatable("essentialmod.home.no_home").withStyle(ChatFormatting.RED));
                    }
                    // Returns 1 even when no home exists. Only the failure message tells the two
                    // cases apart.
                    return 1;
                })
                .then(Commands.argument("name", StringArgumentType.word())
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            String name = StringArgumentType.getString(context, "name");
                            HomeStorage storage = HomeStorage.get(player.level());
                            // Homes are looked up by the player's UUID and the given name, in the
                            // HomeStorage returned for the player's current level.
                            BlockPos homePos = storage.getHome(player.getUUID(), name);
                            if (homePos != null) {
                                player.teleportTo(homePos.getX() + 0.5, homePos.getY(), homePos.getZ() + 0.5);
                                context.getSource().sendSuccess(() -> Component.translatable("essentialmod.home.teleported_named", Component.literal(name)).withStyle(ChatFormatting.GREEN), false);
                            } else {
                                context.getSource().sendFailure(Component.translatable("essentialmod.home.not_found", Component.literal(name)).withStyle(ChatFormatting.RED));
                            }
                            return 1;
                        }))
                .then(Commands.literal("shared")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(context -> {
                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                    String name = StringArgumentType.getString(context, "name");
                                    HomeStorage storage = HomeStorage.get(player.level());
                                    // Shared homes are looked up by name alone, so the same name
                                    // reaches the same position for every player.
                                    BlockPos homePos = storage.getSharedHome(name);
                                    if (homePos != null) {
                                        player.teleportTo(homePos.getX() + 0.5, homePos.getY(), homePos.getZ() + 0.5);
                                        context.getSource().sendSuccess(() -> Component.translatable("essentialmod.home.teleported_shared", Component.literal(name)).withStyle(ChatFormatting.GREEN), false);
                                    } else {
                                        context.getSource().sendFailure(Component.translatable("essentialmod.home.shared_not_found", Component.literal(name)).withStyle(ChatFormatting.RED));
                                    }
                                    return 1;
                                }))));

        dispatcher.register(Commands.literal("tpa")
                .then(Commands.argument("target", EntityArgument.player())
                        .executes(context -> {
                            ServerPlayer sender = context.getSource().getPlayerOrException();
                            ServerPlayer target = EntityArgument.getPlayer(context, "target");
                            // A new request to the same target overwrites any earlier requester's
                            // entry without telling them. Only the target and the sender are
                            // messaged.
                            tpaRequests.put(target.getUUID(), sender.getUUID());
                            target.sendSystemMessage(
                                Component.translatable("essentialmod.tpa.request_received", Component.literal(sender.getScoreboardName())).withStyle(ChatFormatting.YELLOW)
                            );
                            sender.sendSystemMessage(
                                Component.translatable("essentialmod.tpa.request_sent", Component.literal(target.getScoreboardName())).withStyle(ChatFormatting.GREEN)
                            );
                            return 1;
                        })));

        dispatcher.register(Commands.literal("tpaccept")
                .executes(context -> {
                    ServerPlayer target = context.getSource().getPlayerOrException();
                    // remove both reads and consumes the request, so it cannot be accepted twice,
                    // and it is gone even if the requester has gone offline.
                    UUID senderUUID = tpaRequests.remove(target.getUUID());
                    if (senderUUID != null) {
                        // The player list returns null for a UUID that is not online, and that
                        // case leads to the offline message.
                        ServerPlayer sender = target.level().getServer().getPlayerList().getPlayer(senderUUID);
                        if (sender != null) {
                            // The sender moves into the target's level at the target's exact
                            // position and keeps their own rotation. The empty relative set makes
                            // all coordinates absolute.
                            sender.teleportTo(target.level(), target.getX(), target.getY(), target.getZ(), Collections.emptySet(), sender.getYRot(), sender.getXRot(), false);
                            sender.sendSystemMessage(
                                Component.translatable("essentialmod.tpa.accepted_sender", Component.literal(target.getScoreboardName())).withStyle(ChatFormatting.GREEN)
                            );
                            target.sendSystemMessage(
                                Component.translatable("essentialmod.tpa.accepted_target").withStyle(ChatFormatting.GREEN)
                            );
                        } else {
                            target.sendSystemMessage(
                                Component.translatable("essentialmod.tpa.player_offline").withStyle(ChatFormatting.RED)
                            );
                        }
                    } else {
                        context.getSource().sendFailure(
                            Component.translatable("essentialmod.tpa.no_requests").withStyle(ChatFormatting.RED)
                        );
                    }
                    return 1;
                }));

        dispatcher.register(Commands.literal("tpdeny")
                .executes(context -> {
                    ServerPlayer target = context.getSource().getPlayerOrException();
                    // Denying also consumes the request. The requester is told only if still
                    // online, while the target always gets a confirmation.
                    UUID senderUUID = tpaRequests.remove(target.getUUID());
                    if (senderUUID != null) {
                        ServerPlayer sender = target.level().getServer().getPlayerList().getPlayer(senderUUID);
                        if (sender != null) {
                            sender.sendSystemMessage(
                                Component.translatable("essentialmod.tpa.denied_sender", Component.literal(target.getScoreboardName())).withStyle(ChatFormatting.RED)
                            );
                        }
                        target.sendSystemMessage(
                            Component.translatable("essentialmod.tpa.denied_target").withStyle(ChatFormatting.GREEN)
                        );
                    } else {
                        context.getSource().sendFailure(
                            Component.translatable("essentialmod.tpa.no_requests").withStyle(ChatFormatting.RED)
                        );
                    }
                    return 1;
                }));

        dispatcher.register(Commands.literal("tot")
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    Vec3 pos = deathPoints.get(player.getUUID());
                    if (pos != null) {
                        // The dimension key comes from deathDimensions, which the death handler
                        // fills together with deathPoints, and the server resolves it to the level
                        // to teleport into.
                        player.teleportTo(player.level().getServer().getLevel(deathDimensions.get(player.getUUID())), pos.x, pos.y, pos.z, Collections.emptySet(), player.getYRot(), player.getXRot(), false);
                        player.sendSystemMessage(Component.translatable("essentialmod.tot.teleported").withStyle(ChatFormatting.GREEN));
                    } else {
                        context.getSource().sendFailure(Component.translatable("essentialmod.tot.no_death_point").withStyle(ChatFormatting.RED));
                    }
                    return 1;
                }));
        // /death behaves exactly like /tot, using the same maps and messages.
        dispatcher.register(Commands.literal("death")
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    Vec3 pos = deathPoints.get(player.getUUID());
                    if (pos != null) {
                        player.teleportTo(player.level().getServer().getLevel(deathDimensions.get(player.getUUID())), pos.x, pos.y, pos.z, Collections.emptySet(), player.getYRot(), player.getXRot(), false);
                        player.sendSystemMessage(Component.translatable("essentialmod.tot.teleported").withStyle(ChatFormatting.GREEN));
                    } else {
                        context.getSource().sendFailure(Component.translatable("essentialmod.tot.no_death_point").withStyle(ChatFormatting.RED));
                    }
                    return 1;
                }));

        dispatcher.register(Commands.literal("isee")
                .then(Commands.argument("radius", IntegerArgumentType.integer(1))
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            int radius = IntegerArgumentType.getInteger(context, "radius");
                            // AABB built from a block position spans that one block, and inflate
                            // grows every side by radius. A radius of 5 gives an 11 by 11 by 11
                            // block cube, not a sphere. The integer(1) bound rejects values below
                            // 1.
                            AABB area = new AABB(player.blockPosition()).inflate(radius);
                            // Only entities of class Monster inside the box are collected. Other
                            // mobs such as animals are not marked.
                            List<Monster> monsters = player.level().getEntitiesOfClass(Monster.class, area);
                            for (Monster monster : monsters) {
                                // Glowing lasts 200 ticks, which is 10 seconds at 20 ticks per
                                // second, at amplifier 0. The two false flags make it non-ambient
                                // and hide its particles.
                                monster.addEffect(new MobEffectInstance(MobEffects.GLOWING, 200, 0, false, false));
                            }
                            // The count sent back is the size of the list just marked, so it can
                            // be 0 when no monsters are in range.
                            context.getSource().sendSuccess(() -> Component.translatable("essentialmod.isee.marked_monsters", monsters.size()).withStyle(ChatFormatting.GREEN), false);
                            return 1;
                        })));

        dispatcher.register(Commands.literal("fog")
                .then(Commands.literal("on")
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            // remove returns true only if the player had run /fog off. Only then
                            // is night vision taken away, so a player who never turned fog off
                            // keeps night vision from other sources.
                            if (fogOffPlayers.remove(player.getUUID())) {
                                player.removeEffect(MobEffects.NIGHT_VISION);
                            }
                            context.getSource().sendSuccess(() -> Component.translatable("essentialmod.fog.on").withStyle(ChatFormatting.GREEN), false);
                            return 1;
                        }))
                .then(Commands.literal("off")
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            fogOffPlayers.add(player.getUUID());
                            // Night vision is given for 220 ticks (11 seconds) at once. After that
                            // the tick handler renews it each time it has run out, for as long as
                            // the UUID stays in fogOffPlayers.
                            player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 220, 0, false, false));
                            context.getSource().sendSuccess(() -> Component.translatable("essentialmod.fog.off").withStyle(ChatFormatting.GREEN), false);
                            return 1;
                        })));

        dispatcher.register(Commands.literal("troll")
                .then(Commands.literal("break")
                        .then(Commands.literal("on")
                                .executes(context -> toggleTroll(context, TrollEvents.activeBreakTrolls, true, "Break Troll")))
                        .then(Commands.literal("off")
                                .executes(context -> toggleTroll(context, TrollEvents.activeBreakTrolls, false, "Break Troll"))))
                .then(Commands.literal("stone")
                        .then(Commands.literal("on")
                                .executes(context -> toggleTroll(context, TrollEvents.activeStoneTrolls, true, "Stone Troll")))
                        .then(Commands.literal("off")
                                .executes(context -> toggleTroll(context, TrollEvents.activeStoneTrolls, false, "Stone Troll"))))
                .then(Commands.literal("fakelag").requires(source -> source.hasPermission(2))
                        .then(Commands.argument("spieler", EntityArgument.player())
                                .executes(context -> {
                                    ServerPlayer target = EntityArgument.getPlayer(context, "spieler");
                                    UUID uuid = target.getUUID();
                                    // The contains check makes this a toggle. Running the command
                                    // twice on the same player restores the original state, and
                                    // each run reports which way it went.
                                    if (TrollEvents.activeFakeLagTrolls.contains(uuid)) {
                                        TrollEvents.activeFakeLagTrolls.remove(uuid);
                                        context.getSource().sendSuccess(() -> Component.translatable("essentialmod.troll.toggle_disabled_for", Component.literal("FakeLag"), Component.literal(target.getScoreboardName())).withStyle(ChatFormatting.GREEN), false);
                                    } else {
                                        TrollEvents.activeFakeLagTrolls.add(uuid);
                                        context.getSource().sendSuccess(() -> Component.translatable("essentialmod.troll.toggle_enabled_for", Component.literal("FakeLag"), Component.literal(target.getScoreboardName())).withStyle(ChatFormatting.GREEN), false);
                                    }
                                    return 1;
                                })))
                .then(Commands.literal("swap").requires(source -> source.hasPermission(2))
                        .then(Commands.argument("spieler1", EntityArgument.player())
                                .then(Commands.argument("spieler2", EntityArgument.player())
                        .executes(context -> {
                                    ServerPlayer playerOne = EntityArgument.getPlayer(context, "spieler1");
                                    ServerPlayer playerTwo = EntityArgument.getPlayer(context, "spieler2");
                                    // Swapping a player with themselves is rejected with 0 before
                                    // anything moves.
                                    if (playerOne.getUUID().equals(playerTwo.getUUID())) {
                                        context.getSource().sendFailure(Component.translatable("essentialmod.troll.swap.same_player").withStyle(ChatFormatting.RED));
                                        return 0;
                                    }
                                    // Both positions, levels and rotations are captured before
                                    // either teleport. Reading them afterwards would send
                                    // playerTwo to playerOne's new spot, which is posTwo, instead
                                    // of the original one.
                                    ServerLevel levelOne = playerOne.level();
                                    ServerLevel levelTwo = playerTwo.level();
                                    Vec3 posOne = playerOne.position();
                                    Vec3 posTwo = playerTwo.position();
                                    float yawOne = playerOne.getYRot();
                                    float pitchOne = playerOne.getXRot();
                                    float yawTwo = playerTwo.getYRot();
                                    float pitchTwo = playerTwo.getXRot();
                                    // Reference equality of the two levels chooses the path. In
                                    // the same level, the three-argument teleportTo moves each
                                    // player and the rotation is set separately. Across levels,
                                    // the full overload changes dimension and applies the rotation
                                    // in one call.
                                    if (levelOne == levelTwo) {
                                        playerOne.teleportTo(posTwo.x, posTwo.y, posTwo.z);
                                        playerOne.setYRot(yawTwo);
                                        playerOne.setXRot(pitchTwo);
                                        playerTwo.teleportTo(posOne.x, posOne.y, posOne.z);
                                        playerTwo.setYRot(yawOne);
                                        playerTwo.setXRot(pitchOne);
                                    } else {
                                        playerOne.teleportTo(levelTwo, posTwo.x, posTwo.y, posTwo.z, Collections.emptySet(), yawTwo, pitchTwo, false);
                                        playerTwo.teleportTo(levelOne, posOne.x, posOne.y, posOne.z, Collections.emptySet(), yawOne, pitchOne, false);
                                    }
                                    // After the swap the caller gets a summary, and each swapped
                                    // player is told who they traded places with.
                                    context.getSource().sendSuccess(() -> Component.translatable("essentialmod.troll.swap.success", Component.literal(playerOne.getScoreboardName()), Component.literal(playerTwo.getScoreboardName())).withStyle(ChatFormatting.GREEN), false);
                                    playerOne.sendSystemMessage(Component.translatable("essentialmod.troll.swap.notify", Component.literal(playerTwo.getScoreboardName())).withStyle(ChatFormatting.YELLOW));
                                    playerTwo.sendSystemMessage(Component.translatable("essentialmod.troll.swap.notify", Component.literal(playerOne.getScoreboardName())).withStyle(ChatFormatting.YELLOW));
                                    return 1;
                                }))))
                .then(Commands.literal("all")
                        .executes(context -> {
                            // /troll all enables break and stone for the caller only. There is no
                            // matching "all off", so each must be turned off with its own off
                            // literal.
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            UUID uuid = player.getUUID();
                            TrollEvents.activeBreakTrolls.add(uuid);
                            TrollEvents.activeStoneTrolls.add(uuid);
                            context.getSource().sendSuccess(() -> Component.translatable("essentialmod.troll.all_enabled").withStyle(ChatFormatting.GREEN), false);
                            return 1;
                        })));

        // invsee needs permission level 2. Viewing one's own inventory is rejected with 0.
        dispatcher.register(Commands.literal("invsee").requires(source -> source.hasPermission(2))
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(context -> {
                            ServerPlayer viewer = context.getSource().getPlayerOrException();
                            ServerPlayer target = EntityArgument.getPlayer(context, "player");
                            if (viewer.getUUID().equals(target.getUUID())) {
                                context.getSource().sendFailure(Component.translatable("essentialmod.invsee.self").withStyle(ChatFormatting.RED));
                                return 0;
                            }
                            // The menu is backed by the target's live inventory object with 4 rows
                            // (GENERIC_9x4, 36 slots). It shows inventory slots 0 to 35, the
                            // hotbar and main grid, and changes made by the viewer apply directly
                            // to the target's items.
                            viewer.openMenu(new SimpleMenuProvider(
                                    (id, inv, p) -> new ChestMenu(MenuType.GENERIC_9x4, id, inv, target.getInventory(), 4),
                                    Component.translatable("essentialmod.invsee.title", Component.literal(target.getScoreboardName()))
                            ));
                            context.getSource().sendSuccess(() -> Component.translatable("essentialmod.invsee.opened", Component.literal(target.getScoreboardName())).withStyle(ChatFormatting.GREEN), false);
                            return 1;
                        })));

        dispatcher.register(Commands.literal("freeze").requires(source -> source.hasPermission(2))
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(context -> {
                            // freeze toggles the target's UUID in TrollEvents.frozenPlayers,
                            // messaging both the caller and the target with the new state.
                            ServerPlayer target = EntityArgument.getPlayer(context, "player");
                            UUID uuid = target.getUUID();
                            if (TrollEvents.frozenPlayers.contains(uuid)) {
                                TrollEvents.frozenPlayers.remove(uuid);
                                context.getSource().sendSuccess(() -> Component.translatable("essentialmod.freeze.disabled_for", Component.literal(target.getScoreboardName())).withStyle(ChatFormatting.GREEN), false);
                                target.sendSystemMessage(Component.translatable("essentialmod.freeze.notify_off").withStyle(ChatFormatting.GREEN));
                            } else {
                                TrollEvents.frozenPlayers.add(uuid);
                                context.getSource().sendSuccess(() -> Component.translatable("essentialmod.freeze.enabled_for", Component.literal(target.getScoreboardName())).withStyle(ChatFormatting.GREEN), false);
                                target.sendSystemMessage(Component.translatable("essentialmod.freeze.notify_on").withStyle(ChatFormatting.RED));
                            }
                            return 1;
                        })));

        dispatcher.register(Commands.literal("hat")
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    ItemStack handItem = player.getItemInHand(InteractionHand.MAIN_HAND);
                    // An empty main hand fails with 0 before any slot changes.
                    if (handItem.isEmpty()) {
                        context.getSource().sendFailure(Component.translatable("essentialmod.hat.empty_hand").withStyle(ChatFormatting.RED));
                        return 0;
                    }
                    // The old helmet is read before the head slot is replaced, so this reference
                    // still holds the previous item once setItemSlot has run.
                    ItemStack currentHelmet = player.getItemBySlot(EquipmentSlot.HEAD);
                    // Exactly one item becomes the hat. With 5 pumpkins in hand, the head gets 1
                    // and the hand keeps 4 after shrink.
                    ItemStack hatItem = handItem.copyWithCount(1);
                    handItem.shrink(1);
                    player.setItemSlot(EquipmentSlot.HEAD, hatItem);
                    if (!currentHelmet.isEmpty()) {
                        // If the hand emptied because only one item was held, the old helmet goes
                        // into the freed hand slot. Otherwise it is added to the inventory.
                        if (handItem.isEmpty()) {
                            player.setItemInHand(InteractionHand.MAIN_HAND, currentHelmet);
                        } else {
                            // Inventory.add returns false when the stack could not be placed in
                            // full. Whatever is left is then dropped at the player, so the old
                            // helmet is not destroyed.
                            if (!player.getInventory().add(currentHelmet)) {
                                player.drop(currentHelmet, false, false);
                            }
                        }
                    }
                    context.getSource().sendSuccess(() -> Component.translatable("essentialmod.hat.success").withStyle(ChatFormatting.GREEN), false);
                    return 1;
                }));

        dispatcher.register(Commands.literal("list")
                .executes(context -> {
                    // Prints COMMAND_LIST as one comma-separated line in yellow to the caller
                    // only.
                    context.getSource().sendSuccess(() -> Component.translatable("essentialmod.list.commands", Component.literal(String.join(", ", COMMAND_LIST))).withStyle(ChatFormatting.YELLOW), false);
                    return 1;
                }));
    }

    /**
     * Adds the caller's own UUID to, or removes it from, the given set, as chosen by enable. Set
     * add and remove are idempotent, so "on" twice or "off" when not enabled still succeed and
     * report. The name is a literal label inserted into the message.
     */
    private static int toggleTroll(CommandContext<CommandSourceStack> context, HashSet<UUID> targetSet, boolean enable, String name) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        UUID uuid = player.getUUID();
        if (enable) {
            targetSet.add(uuid);
            context.getSource().sendSuccess(() -> Component.translatable("essentialmod.troll.toggle_enabled", Component.literal(name)).withStyle(ChatFormatting.GREEN), false);
        } else {
            targetSet.remove(uuid);
            context.getSource().sendSuccess(() -> Component.translatable("essentialmod.troll.toggle_disabled", Component.literal(name)).withStyle(ChatFormatting.GREEN), false);
        }
        return 1;
    }

    /**
     * Same as toggleTroll, but it acts on the given targetPlayer instead of the command source,
     * and the messages name that player.
     */
    private static int toggleTrollForPlayer(CommandContext<CommandSourceStack> context, HashSet<UUID> targetSet, ServerPlayer targetPlayer, boolean enable, String name) throws CommandSyntaxException {
        UUID uuid = targetPlayer.getUUID();
        if (enable) {
            targetSet.add(uuid);
            context.getSource().sendSuccess(() -> Component.translatable("essentialmod.troll.toggle_enabled_for", Component.literal(name), Component.literal(targetPlayer.getScoreboardName())).withStyle(ChatFormatting.GREEN), false);
        } else {
            targetSet.remove(uuid);
            context.getSource().sendSuccess(() -> Component.translatable("essentialmod.troll.toggle_disabled_for", Component.literal(name), Component.literal(targetPlayer.getScoreboardName())).withStyle(ChatFormatting.GREEN), false);
        }
        return 1;
    }

    /**
     * Runs at the start of each player tick. It renews night vision for fog-off players and tracks
     * when a chest menu has just closed so that virtual storage is persisted once per close.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Restricts this to the logical server, where the static state in this class is kept.
            if (player.level().isClientSide()) return;
            UUID uuid = player.getUUID();
            // The effect is only added once it has expired, so it is renewed about every 220 ticks
            // rather than on every tick.
            if (fogOffPlayers.contains(uuid) && !player.hasEffect(MobEffects.NIGHT_VISION)) {
                player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 220, 0, false, false));
            }
            // Persist virtual storage once a chest menu has been closed
            boolean isChestOpen = player.containerMenu instanceof ChestMenu;
            // Any ChestMenu counts, including the trash and /invsee menus. Going straight from one
            // chest menu to another keeps the UUID in the set, so persist runs only on the first
            // tick with no chest menu, when remove returns true.
            if (isChestOpen) {
                openVirtualChests.add(uuid);
            } else if (openVirtualChests.remove(uuid)) {
                // The storage is taken for the player's current level at the moment of closing,
                // and persist is called on it once.
                VirtualStorage storage = VirtualStorage.get(player.level());
                storage.persist();
            }
        }
    }

    /**
     * Fires for every living entity that dies, but only server players are recorded. Their
     * position and dimension at death overwrite any earlier entry, for /tot and /death to read.
     */
    @SubscribeEvent
    public static void onLivingDeathEvent(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            deathPoints.put(player.getUUID(), player.position());
            deathDimensions.put(player.getUUID(), player.level().dimension());
        }
    }
}
