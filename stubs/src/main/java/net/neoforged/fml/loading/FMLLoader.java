// Stand-in for NeoForge's mod loader: reads each META-INF/neoforge.mods.toml on the class path,
// finds the @Mod class in the same jar or folder and constructs it with a new mod event bus.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoadingContext;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

public final class FMLLoader {
    private static final String MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;";

    /** One [[mods]] entry of a mods.toml, with the jar or folder holding it and the file's [[mixins]] configs. */
    public record ModFile(Path root, String modId, String version, List<String> mixinConfigs) {
    }

    private FMLLoader() {
    }

    /**
     * Reads only the mods.toml files on the system class path, with no dependency or version
     * checks, unlike NeoForge's loader.
     */
    public static List<ModFile> scanModFiles() {
        List<ModFile> files = new ArrayList<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                CommentedConfig toml = new TomlParser().parse(url);
                List<String> mixins = toml.<List<Config>>getOrElse("mixins", List.of()).stream()
                        .map(mixin -> mixin.<String>get("config")).toList();
                for (Config mod : toml.<List<Config>>get("mods")) {
                    files.add(new ModFile(rootOf(url), mod.get("modId"), mod.get("version"), mixins));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return files;
    }

    private static Path rootOf(URL modsToml) throws IOException {
        try {
            if (modsToml.openConnection() instanceof JarURLConnection jar) {
                return FileSystems.newFileSystem(Path.of(jar.getJarFileURL().toURI())).getPath("/");
            }
            return Path.of(modsToml.toURI()).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /** Constructs every mod; ModList knows all of them first, and each sees its own id as the active namespace. */
    public static List<ModContainer> loadMods() {
        List<ModFile> files = scanModFiles();
        List<ModContainer> containers = new ArrayList<>();
        // Mods are built in the order their files were found, not in dependency order as in
        // NeoForge.
        for (ModFile file : files) {
            containers.add(new ModContainer(file.modId(), file.version(), BusBuilder.builder().build()));
        }
        ModList.set(List.copyOf(containers));
        for (int i = 0; i < files.size(); i++) {
            ModContainer container = containers.get(i);
            ModLoadingContext.get().setActiveContainer(container);
            try {
                Class.forName(findModClass(files.get(i)), true, ClassLoader.getSystemClassLoader())
                        .getConstructor(IEventBus.class, ModContainer.class)
                        .newInstance(container.getEventBus(), container);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Failed to construct mod " + container.getModId(), e);
            } finally {
                ModLoadingContext.get().setActiveContainer(null);
            }
        }
        return containers;
    }

    private static String findModClass(ModFile file) throws ClassNotFoundException {
        try (Stream<Path> paths = Files.walk(file.root())) {
            for (Path path : paths.filter(p -> p.toString().endsWith(".class")).toList()) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(path)).accept(node, ClassReader.SKIP_CODE);
                if (node.visibleAnnotations != null && node.visibleAnnotations.stream()
                        .anyMatch(a -> a.desc.equals(MOD_ANNOTATION) && a.values.get(1).equals(file.modId()))) {
                    return node.name.replace('/', '.');
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        throw new ClassNotFoundException("No @Mod(\"" + file.modId() + "\") class in " + file.root());
    }
}
