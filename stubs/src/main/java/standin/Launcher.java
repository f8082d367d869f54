// Stand-in for the game's launcher: boots the host, runs three seconds of ticks and prints what was loaded.
package standin;

import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.network.registration.PayloadRegistration;

public final class Launcher {
    private Launcher() {}

    private static int size(String registryId) {
        for (var registry : net.minecraft.core.registries.BuiltInRegistries.REGISTRY) {
            if (registry.key().location().toString().equals(registryId)) return registry.size();
        }
        return 0;
    }

    public static void main(String[] args) {
        Host.boot();
        Host.tick(60);
        System.out.println("== Mods");
        for (Map<String, String> mod : Loader.scan.mods) {
            System.out.println("  " + mod.get("modId") + " " + mod.get("version") + " (" + mod.get("displayName") + ")");
        }
        System.out.println("  @Mod classes: " + Loader.scan.modClasses.keySet());
        System.out.println("  @EventBusSubscriber: " + Loader.scan.subscribers.size() + ", @JeiPlugin: " + Loader.scan.jeiPlugins
                + ", @AliEntrypoint: " + Loader.scan.aliEntrypoints + ", @GameTestHolder: " + Loader.scan.gameTestHolders.size());
        System.out.println("== Registry entries added by the mods (registry total)");
        Loader.REGISTERED.forEach((id, n) -> System.out.println("  " + id + ": " + n + " (" + size(id) + ")"));
        System.out.println("== Payloads: " + NetworkRegistry.all().size());
        Map<String, Integer> versions = new TreeMap<>();
        for (PayloadRegistration<?> p : NetworkRegistry.all()) versions.merge(p.type().id().getNamespace() + " \"" + p.version() + "\"", 1, Integer::sum);
        versions.forEach((v, n) -> System.out.println("  " + v + ": " + n));
        System.out.println("== Commands: " + new TreeSet<>(Host.server().getCommands().getDispatcher().getRoot().getChildren().stream()
                .map(c -> c.getName()).toList()));
        System.out.println("== Client commands: " + new TreeSet<>(Host.clientCommands().getRoot().getChildren().stream().map(c -> c.getName()).toList()));
        System.out.println("== Data files: " + Host.data.counts());
        Host.dataRegistries.skipped.forEach((file, why) -> System.out.println("  skipped " + file + ": " + why));
        System.out.print("== Levels:");
        for (ServerLevel level : Host.server().getAllLevels()) System.out.print(" " + level.dimension().location());
        System.out.println();
        System.out.println("== Mixins applied (" + MixinAgent.APPLIED.size() + "): " + new TreeSet<>(MixinAgent.APPLIED));
        System.out.println("== Chat");
        Host.chatLines().forEach(line -> System.out.println("  " + line));
        Host.stopServer();
        System.out.println("== Errors: " + Host.ERRORS.size());
        System.out.flush();
        // Unlike the game, which keeps running until it is quit, this exits right after the
        // report, with status 1 when Host.ERRORS holds anything and 0 otherwise.
        System.exit(Host.ERRORS.isEmpty() ? 0 : 1);
    }
}
