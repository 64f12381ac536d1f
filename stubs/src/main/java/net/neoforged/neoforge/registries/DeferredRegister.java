// Stand-in for NeoForge's DeferredRegister: a register that joins the mod bus and answers its RegisterEvent.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister {
    private final String registry;
    private final String namespace;

    private DeferredRegister(String registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static Blocks createBlocks(String modid) {
        return new Blocks(modid);
    }

    public static Items createItems(String modid) {
        return new Items(modid);
    }

    public void register(IEventBus bus) {
        bus.addListener(RegisterEvent.class, event -> event.registered.add(registry + ":" + namespace));
    }

    public static class Blocks extends DeferredRegister {
        private Blocks(String namespace) {
            super("block", namespace);
        }
    }

    public static class Items extends DeferredRegister {
        private Items(String namespace) {
            super("item", namespace);
        }
    }

    /** Posted on the mod bus after the mod is built; each joined register adds its name. */
    public static class RegisterEvent extends Event {
        public final List<String> registered = new ArrayList<>();
    }
}
