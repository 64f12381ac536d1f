package com.nortalia.essential.block;

import com.nortalia.essential.CommandMod;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlocks {
    /**
     * Blocks added here get the mod id as namespace and exist once this register is on the bus.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(CommandMod.MODID);
    
    // Register the DeferredRegister to the event bus
    // so blocks can be registered
    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }

}
