// Stand-in for NeoForge's Mixin launch: a Java agent (the Premain-Class of the stand-in jar) that
// starts the real Mixin library with the [[mixins]] configs of every mods.toml on the class path
// and hands each class loaded afterwards to Mixin's transformer, before any game class loads.
package net.neoforged.fml.loading;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinAgent {
    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) {
        MixinBootstrap.init();
        for (FMLLoader.ModFile file : FMLLoader.scanModFiles()) {
            file.mixinConfigs().forEach(Mixins::addConfiguration);
        }
        // The stand-in is a dedicated server; Mixin finds no side by itself and warns about it.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.SERVER);
        MixinAgentService service = (MixinAgentService) MixinService.getService();
        service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = service.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
                                    ProtectionDomain protectionDomain, byte[] classfileBuffer) {
                // The JVM drops an exception thrown here and loads the class unmixed, so stop instead.
                try {
                    String name = className.replace('/', '.');
                    return transformer.transformClassBytes(name, name, classfileBuffer);
                } catch (Throwable t) {
                    t.printStackTrace();
                    Runtime.getRuntime().halt(1);
                    return null;
                }
            }
        });
    }
}
