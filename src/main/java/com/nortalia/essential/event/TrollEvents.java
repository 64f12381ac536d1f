package com.nortalia.essential.event;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import com.nortalia.essential.CommandMod;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Handlers are static and found by mod id. All state lives in static collections keyed by player
 * UUID. Map entries for a player are only dropped during that player's own tick.
 */
@EventBusSubscriber(modid = CommandMod.MODID)
public class TrollEvents {

    // Track ALL people affected by the break troll
    public static final HashSet<UUID> activeBreakTrolls = new HashSet<>();
    // Track ALL people affected by the stone troll
    public static final HashSet<UUID> activeStoneTrolls = new HashSet<>();
    // Track ALL people affected by the fake lag troll
    public static final HashSet<UUID> activeFakeLagTrolls = new HashSet<>();
    // Track players who are frozen in place (cannot move)
    public static final HashSet<UUID> frozenPlayers = new HashSet<>();
    
    // Track last damage tick for each player to implement cooldown
    private static final Map<UUID, Long> lastStoneTrollDamageTick = new HashMap<>();
    /**
     * Game time advances by one per tick, so with a cooldown of 1, damage lands on every tick
     * spent on a stonecutter.
     */
    private static final int DAMAGE_COOLDOWN_TICKS = 1; // Deal damage every 1 tick (0.05 seconds)
    

    // --- FakeLag troll: occasional teleport-freezes ---
    private static final Map<UUID, Vec3> fakeLagAnchorPos = new HashMap<>();
    /**
     * A missing entry or 0 means no freeze is running, so the anchor follows the player.
     */
    private static final Map<UUID, Integer> fakeLagFreezeTicksLeft = new HashMap<>();
    /**
     * This is rolled only on ticks with no freeze running, so a burst never starts mid-freeze.
     */
    private static final double FAKE_LAG_TRIGGER_CHANCE = 0.05; // 5% per eligible tick
    private static final int FAKE_LAG_MIN_FREEZE_TICKS = 4;     // 0.2s
    private static final int FAKE_LAG_MAX_FREEZE_TICKS = 12;    // 0.6s
    
    // --- Frozen players: complete movement prevention ---
    private static final Map<UUID, Vec3> frozenAnchorPos = new HashMap<>();
    
    
    
    /**
     * The freeze step runs last, so its teleport overrides the fake-lag teleport when a player is
     * in both sets.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            // Server-side only check
            if (serverPlayer.level().isClientSide()) return;

            var uuid = serverPlayer.getUUID();
            var currentTick = serverPlayer.level().getGameTime();

            // STONE TROLL LOGIC (Standing on a Stonecutter)
            if (activeStoneTrolls.contains(uuid)) {
                // The stonecutter is lower than a full block, so a player standing on it has their
                // feet inside its cell.
                BlockPos feetPos = serverPlayer.blockPosition();
                BlockState blockState = serverPlayer.level().getBlockState(feetPos);

                if (blockState.is(Blocks.STONECUTTER)) {
                    // Check if cooldown has passed
                    if (!lastStoneTrollDamageTick.containsKey(uuid) || 
                        currentTick - lastStoneTrollDamageTick.get(uuid) >= DAMAGE_COOLDOWN_TICKS) {
                        // Deal heavy cactus damage
                        serverPlayer.hurt(serverPlayer.damageSources().cactus(), 1000.0F);
                        lastStoneTrollDamageTick.put(uuid, currentTick);
                    }
                } else {
                    // Not on stonecutter, remove from cooldown tracking
                    lastStoneTrollDamageTick.remove(uuid);
                }
            } else {
                // Not stone-trolled, remove from cooldown tracking
                lastStoneTrollDamageTick.remove(uuid);
            }

            // FAKE LAG TROLL LOGIC
            if (activeFakeLagTrolls.contains(uuid)) {
                // If currently frozen, teleport back to anchor and continue freeze countdown
                Integer freezeLeft = fakeLagFreezeTicksLeft.get(uuid);
                if (freezeLeft != null && freezeLeft > 0) {
                    Vec3 anchor = fakeLagAnchorPos.get(uuid);
                    // The anchor is set on the same tick that starts a freeze, so it is present
                    // here.
                    if (anchor != null) {
                        // Teleport back to the anchored position to simulate a brief lag freeze
                        serverPlayer.teleportTo(anchor.x, anchor.y, anchor.z);
                    }
                    // When this reaches 0, the next tick re-anchors and may roll again, so bursts
                    // can chain with a one-tick gap.
                    fakeLagFreezeTicksLeft.put(uuid, freezeLeft - 1);
                } else {
                    // Not currently frozen: refresh anchor to current position
                    // This allows genuine movement to work normally
                    fakeLagAnchorPos.put(uuid, serverPlayer.position());
                    // Random trigger to start a freeze burst
                    if (ThreadLocalRandom.current().nextDouble() < FAKE_LAG_TRIGGER_CHANCE) {
                        // The range is inclusive: nextInt(12 - 4 + 1) gives 0..8, so the duration
                        // is 4 to 12 ticks.
                        int duration = FAKE_LAG_MIN_FREEZE_TICKS + ThreadLocalRandom.current().nextInt(
                                (FAKE_LAG_MAX_FREEZE_TICKS - FAKE_LAG_MIN_FREEZE_TICKS) + 1);
                        fakeLagFreezeTicksLeft.put(uuid, duration);
                    }
                }
            } else {
                // Not fake-lag trolled: clean data
                fakeLagAnchorPos.remove(uuid);
                // Both maps are cleared together, so a player added back starts unfrozen with a
                // fresh anchor.
                fakeLagFreezeTicksLeft.remove(uuid);
            }
            
            // FROZEN LOGIC (Complete movement prevention)
            if (frozenPlayers.contains(uuid)) {
                // Get or set anchor position
                Vec3 anchor = frozenAnchorPos.get(uuid);
                // The anchor is taken on the first frozen tick and kept until the player leaves
                // the set. Freezing again picks a new spot.
                if (anchor == null) {
                    anchor = serverPlayer.position();
                    frozenAnchorPos.put(uuid, anchor);
                }
                
                // Always teleport player back to anchor position
                serverPlayer.teleportTo(anchor.x, anchor.y, anchor.z);
                
                // Stop all movement
                serverPlayer.setDeltaMovement(Vec3.ZERO);
            } else {
                // Not frozen, clean up anchor data
                frozenAnchorPos.remove(uuid);
            }
            
        }
    }

    /**
     * This uses the original speed, so a speed set by an earlier handler is replaced rather than
     * tripled.
     */
    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        // Check if the player breaking the block is in our troll list
        if (activeBreakTrolls.contains(event.getEntity().getUUID())) {
            // Triple the original break speed
            event.setNewSpeed(event.getOriginalSpeed() * 3.0f);
        }
    }
}
