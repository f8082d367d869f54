// Stand-in for NeoForge's class loading: a Java agent that applies the mod's mixin config with the real Mixin library.
package standin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    /** Classes that came out of the transformer changed, i.e. a mixin was applied to them. */
    public static final Set<String> APPLIED = ConcurrentHashMap.newKeySet();
    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/objectweb/", "org/spongepowered/",
            "com/llamalad7/", "org/junit/", "org/apiguardian/", "org/opentest4j/", "org/slf4j/", "org/apache/", "com/google/",
            "it/unimi/", "io/netty/", "org/lwjgl/", "org/joml/", "net/neoforged/bus/", "standin/"};

    private MixinAgent() {}

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        IMixinTransformer transformer = MixinService.factory.createTransformer();
        MixinExtrasBootstrap.init();
        // NeoForge takes mixin configs from the [[mixins]] entries of neoforge.mods.toml, but this
        // agent applies only the one config named by its argument, or the fixed default name when
        // the argument is null or empty.
        Mixins.addConfiguration(args == null || args.isEmpty() ? "eternal_cultivation.mixins.json" : args);
        Method phase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        phase.setAccessible(true);
        phase.invoke(null, MixinEnvironment.Phase.INIT);
        phase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (name == null || redefined != null) return null;
                for (String prefix : SKIPPED) if (name.startsWith(prefix)) return null;
                String dotted = name.replace('/', '.');
                byte[] out = transformer.transformClassBytes(dotted, dotted, bytes);
                if (out == bytes) return null;
                APPLIED.add(dotted);
                return out;
            }
        });
    }
}
