/*
 * Holds a deferred item register for the mod id, and register attaches it to the mod event bus so
 * items added to it get registered.
 */
package com.nortalia.essential.block;

import com.nortalia.essential.CommandMod;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(CommandMod.MODID);

    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }

}
