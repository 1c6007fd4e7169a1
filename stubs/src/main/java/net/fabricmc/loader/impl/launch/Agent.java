// Stand-in for the host (Fabric Loader): a java agent that boots the real Mixin runtime before any host
// class loads and weaves the mods' mixins into the host stand-in classes as they load.
package net.fabricmc.loader.impl.launch;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Agent {
    /** Packages of the host whose classes pass through the mixin transformer. */
    private static final String[] HOST_PACKAGES = {
        "net/minecraft/", "fi/dy/masa/", "com/mojang/", "com/terraformersmc/", "net/fabricmc/fabric/"
    };

    private Agent() {
    }

    public static void premain(final String args, final Instrumentation instrumentation) throws ReflectiveOperationException {
        System.setProperty("mixin.service", StandInMixinService.class.getName());
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (final String config : FabricLoader.getInstance().getMixinConfigs()) {
            Mixins.addConfiguration(config);
        }
        MixinExtrasBootstrap.init();
        // Without these phase moves the configs stay pending and nothing is woven.
        final Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(final ClassLoader loader, final String name, final Class<?> redefined,
                    final ProtectionDomain domain, final byte[] bytes) {
                return name != null && isHost(name) ? weave(name, bytes) : null;
            }
        });
    }

    private static boolean isHost(final String name) {
        for (final String prefix : HOST_PACKAGES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static byte[] weave(final String name, final byte[] bytes) {
        final String className = name.replace('/', '.');
        try {
            final byte[] woven = StandInMixinService.transformer().transformClassBytes(className, className, bytes);
            StandInMixinService.loaded(className);
            return woven;
        } catch (final Throwable t) {
            // The JVM drops whatever a ClassFileTransformer throws: report it loudly instead.
            System.err.println("[mixin] weaving " + className + " failed:");
            t.printStackTrace();
            return null;
        }
    }
}
