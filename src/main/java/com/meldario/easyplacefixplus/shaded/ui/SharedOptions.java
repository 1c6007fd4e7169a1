package com.meldario.easyplacefixplus.shaded.ui;

import fi.dy.masa.malilib.config.IConfigBase;
import fi.dy.masa.malilib.config.IConfigBoolean;
import fi.dy.masa.malilib.config.IConfigInteger;
import fi.dy.masa.malilib.config.options.ConfigBoolean;
import fi.dy.masa.malilib.config.options.ConfigInteger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.jetbrains.annotations.Nullable;

/**
 * Reflective bridge to a sibling mod's options through a static bridge class
 * exposing {@code option(String)}, {@code saveOwn()} and parameterless
 * actions.
 *
 * <p>The resolution is cached and fail-safe: when the bridge class or one of
 * its required methods is missing, or a reflective call fails, lookups return
 * {@code null}/{@code false} and callers fall back to their own options.
 */
@Environment(EnvType.CLIENT)
public final class SharedOptions
{
    private final String bridgeClass;

    /** Parameterless actions resolved off the bridge class, cached per name. */
    private final Map<String, Method> actions = new HashMap<>();

    /**
     * Set before the lookup runs, so a failed resolve is never retried.
     */
    private boolean resolved;
    @Nullable private Class<?> bridge;
    @Nullable private Method optionMethod;
    /** The bridge's {@code saveOwn()}. */
    @Nullable private Method saveMethod;

    private SharedOptions(final String bridgeClass) { this.bridgeClass = bridgeClass; }

    /**
     * A bridge rooted at the class named {@code bridgeClass}. Nothing is
     * loaded until the first lookup.
     */
    public static SharedOptions of(final String bridgeClass) { return new SharedOptions(bridgeClass); }

    /** Whether the bridge resolved (resolves the cached class lookup on first call). */
    public boolean present()
    {
        resolve();
        // Presence hinges on option(String); saveOwn is also required, since a missing saveOwn
        // clears optionMethod too.
        return this.optionMethod != null;
    }

    /**
     * The sibling boolean shared under {@code own}'s config name, or
     * {@code own} when there is none.
     */
    public ConfigBoolean bool(final ConfigBoolean own)
    {
        // Only a concrete ConfigBoolean is accepted; a sibling option of another type under that
        // name falls back to own.
        return option(own.getName()) instanceof final ConfigBoolean shared ? shared : own;
    }

    /**
     * The sibling integer shared under {@code own}'s config name, or
     * {@code own} when there is none.
     */
    public IConfigInteger integer(final ConfigInteger own)
    {
        return option(own.getName()) instanceof final IConfigInteger shared ? shared : own;
    }

    /** The sibling's option under the given name, or {@code null} when unavailable. */
    @Nullable
    public IConfigBase option(final String name)
    {
        resolve();
        if (this.optionMethod == null) {
            return null;
        }
        try {
            // A sibling returning something other than IConfigBase throws ClassCastException,
            // which the catch turns into null.
            return (IConfigBase) this.optionMethod.invoke(null, name);
        }
        catch (final ReflectiveOperationException | RuntimeException | LinkageError e) {
            return null;
        }
    }

    /** Copies values from the sibling's options to {@code mine}, matched by config name. */
    public void pull(final List<? extends IConfigBase> mine)
    {
        copy(mine, true);
    }

    /** Copies {@code mine}'s values to the sibling's same-named options. */
    public void push(final List<? extends IConfigBase> mine)
    {
        copy(mine, false);
    }

    /**
     * Runs a parameterless static action on the bridge class. Returns
     * {@code true} only when the action exists and ran without failing.
     */
    public boolean call(final String method)
    {
        final Method m = action(method);
        if (m == null) {
            return false;
        }
        try {
            m.invoke(null);
        }
        catch (final ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return false;
        }
        return true;
    }

    /**
     * Like {@link #call} but reads a parameterless {@code boolean} flag off
     * the bridge. A missing method, a failing call or a non-{@code Boolean}
     * result reads {@code false}.
     */
    public boolean flag(final String method)
    {
        final Method m = action(method);
        if (m == null) {
            return false;
        }
        try {
            return m.invoke(null) instanceof final Boolean b && b;
        }
        catch (final ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return false;
        }
    }

    /** Whether the bridge class carries the named parameterless method. */
    public boolean has(final String method)
    {
        return action(method) != null;
    }

    /** Resolves (and caches) a parameterless bridge method by name, or null when there is none. */
    @Nullable
    private Method action(final String name)
    {
        // Misses are cached as null too, so a missing action is looked up only once.
        if (this.actions.containsKey(name)) {
            return this.actions.get(name);
        }
        resolve();
        Method m = null;
        if (this.bridge != null) {
            try {
                // getMethod finds only public methods, and the result is invoked with a null
                // receiver, so it must be static.
                m = this.bridge.getMethod(name);
            }
            catch (final ReflectiveOperationException | RuntimeException | LinkageError ignored) {
                m = null;
            }
        }
        this.actions.put(name, m);
        return m;
    }

    /** Invokes the bridge's {@code saveOwn()} when the bridge resolved. */
    public void saveSibling()
    {
        resolve();
        if (this.saveMethod == null) {
            return;
        }
        try {
            this.saveMethod.invoke(null);
        }
        catch (final ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            // Persisting is best-effort.
        }
    }

    private void copy(final List<? extends IConfigBase> mine, final boolean fromSibling)
    {
        for (final IConfigBase own : mine) {
            final IConfigBase other = option(own.getName());
            // Skips options with no counterpart and ones the sibling hands back as the same
            // instance, where copying would do nothing.
            if (other == null || other == own) {
                continue;
            }
            final IConfigBase from = fromSibling ? other : own;
            final IConfigBase to = fromSibling ? own : other;
            // Only booleans and integers are copied; a type mismatch between the two sides is
            // skipped silently.
            if (from instanceof final IConfigBoolean src && to instanceof final IConfigBoolean dst) {
                dst.setBooleanValue(src.getBooleanValue());
            }
            else if (from instanceof final IConfigInteger src && to instanceof final IConfigInteger dst) {
                dst.setIntegerValue(src.getIntegerValue());
            }
        }
    }

    /** Resolves the bridge once, caching the result; on any failure all three stay null. */
    private void resolve()
    {
        if (this.resolved) {
            return;
        }
        this.resolved = true;
        try {
            // Initialising the class here runs its static setup on the first lookup.
            this.bridge = Class.forName(this.bridgeClass, true, SharedOptions.class.getClassLoader());
            this.optionMethod = this.bridge.getMethod("option", String.class);
            // A missing saveOwn fails the whole resolve, leaving the bridge absent.
            this.saveMethod = this.bridge.getMethod("saveOwn");
        }
        catch (final ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            this.bridge = null;
            this.optionMethod = null;
            this.saveMethod = null;
        }
    }
}
