package com.nortalia.essential;

import com.nortalia.essential.block.ModBlocks;
import com.nortalia.essential.block.ModItems;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

/**
 * MODID must match the id used by the registers and the event subscriber. The constructor
 * registers blocks before items on the mod event bus.
 */
@Mod(CommandMod.MODID)
public class CommandMod {

    // Define mod id in a common place for everything to reference
    public static final String MODID = "essentialmod";

    // The constructor for the mod class is the first code that is run when your mod is loaded.
    // FML will recognize some parameter types like IEventBus or ModContainer and pass them in automatically.
    public CommandMod(IEventBus modEventBus) {

        // Register the Deferred Register to the mod event bus so blocks get registered
        ModBlocks.register(modEventBus);
        // Register the Deferred Register to the mod event bus so items get registered
        ModItems.register(modEventBus);

    }

}
