// Stand-in for the host (Fabric Loader): the Mixin service of the stand-in launcher. Classes come from
// the system class loader; raw class bytes (JDK classes too) from its resources.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.ITransformer;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

public final class StandInMixinService extends MixinServiceAbstract
        implements IClassProvider, IClassBytecodeProvider, ITransformerProvider, IClassTracker {
    private static final ClassLoader LOADER = ClassLoader.getSystemClassLoader();
    private static final Set<String> LOADED = ConcurrentHashMap.newKeySet();
    private static IMixinTransformer transformer;

    static IMixinTransformer transformer() {
        return transformer;
    }

    static void loaded(final String className) {
        LOADED.add(className);
    }

    @Override
    public void offer(final IMixinInternal internal) {
        super.offer(internal);
        if (internal instanceof IMixinTransformerFactory factory) {
            transformer = factory.createTransformer();
        }
    }

    @Override
    public String getName() {
        return "StandInLauncher";
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public MixinEnvironment.CompatibilityLevel getMaxCompatibilityLevel() {
        return MixinEnvironment.CompatibilityLevel.JAVA_21;
    }

    @Override
    public IClassProvider getClassProvider() {
        return this;
    }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() {
        return this;
    }

    @Override
    public ITransformerProvider getTransformerProvider() {
        return this;
    }

    @Override
    public IClassTracker getClassTracker() {
        return this;
    }

    @Override
    public IMixinAuditTrail getAuditTrail() {
        return null;
    }

    @Override
    public Collection<String> getPlatformAgents() {
        return List.of();
    }

    @Override
    public IContainerHandle getPrimaryContainer() {
        return new ContainerHandleVirtual(this.getName());
    }

    @Override
    public InputStream getResourceAsStream(final String name) {
        return LOADER.getResourceAsStream(name);
    }

    @Override
    protected ILogger createLogger(final String name) {
        return new ConsoleLogger(name);
    }

    // IClassProvider

    @Override
    public URL[] getClassPath() {
        return new URL[0];
    }

    @Override
    public Class<?> findClass(final String name) throws ClassNotFoundException {
        return Class.forName(name, true, LOADER);
    }

    @Override
    public Class<?> findClass(final String name, final boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, LOADER);
    }

    @Override
    public Class<?> findAgentClass(final String name, final boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, LOADER);
    }

    // IClassBytecodeProvider

    @Override
    public ClassNode getClassNode(final String name) throws ClassNotFoundException, IOException {
        return this.getClassNode(name, true, 0);
    }

    @Override
    public ClassNode getClassNode(final String name, final boolean runTransformers) throws ClassNotFoundException, IOException {
        return this.getClassNode(name, runTransformers, 0);
    }

    /**
     * The runTransformers flag is ignored, though Mixin's interface uses it to ask for transformed
     * bytes: the node is always read from the raw class resource, so even a host class the agent
     * wove comes back unwoven.
     */
    @Override
    public ClassNode getClassNode(final String name, final boolean runTransformers, final int readerFlags)
            throws ClassNotFoundException, IOException {
        try (InputStream in = LOADER.getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) {
                throw new ClassNotFoundException(name);
            }
            final ClassNode node = new ClassNode();
            new ClassReader(in.readAllBytes()).accept(node, readerFlags);
            return node;
        }
    }

    // ITransformerProvider: no other transformers in this launcher

    @Override
    public Collection<ITransformer> getTransformers() {
        return List.of();
    }

    @Override
    public Collection<ITransformer> getDelegatedTransformers() {
        return List.of();
    }

    @Override
    public void addTransformerExclusion(final String name) {
    }

    // IClassTracker

    @Override
    public void registerInvalidClass(final String className) {
    }

    /**
     * Only names the agent reports after a successful weave are counted. A class outside the host
     * packages, or one whose weaving threw, reads as not loaded even when the JVM has loaded it,
     * unlike Mixin's contract of reporting whether the class was already loaded.
     */
    @Override
    public boolean isClassLoaded(final String className) {
        return LOADED.contains(className);
    }

    @Override
    public String getClassRestrictions(final String className) {
        return "";
    }

    /**
     * Mixin's log on the console: warnings and errors always, the rest with -Dmixin.debug.verbose=true.
     * Everything goes to stderr, which keeps surefire's stdout channel clean.
     */
    private static final class ConsoleLogger extends LoggerAdapterAbstract {
        private static final boolean VERBOSE = Boolean.getBoolean("mixin.debug.verbose");

        ConsoleLogger(final String name) {
            super(name);
        }

        @Override
        public String getType() {
            return "Console";
        }

        @Override
        public void catching(final Level level, final Throwable t) {
            this.log(level, "Catching", t);
        }

        @Override
        public void log(final Level level, final String message, final Object... params) {
            final FormattedMessage formatted = new FormattedMessage(message, params);
            this.log(level, formatted.getMessage(), formatted.hasThrowable() ? formatted.getThrowable() : null);
        }

        @Override
        public void log(final Level level, final String message, final Throwable t) {
            if (VERBOSE || level.ordinal() <= Level.WARN.ordinal()) {
                System.err.println("[" + this.getId() + "/" + level + "] " + message);
                if (t != null) {
                    t.printStackTrace();
                }
            }
        }

        @Override
        public <T extends Throwable> T throwing(final T t) {
            this.log(Level.WARN, "Throwing", t);
            return t;
        }
    }
}
