// Stand-in for the host framework's javax.baja.util.Lexicon: written from the project's calls.
package javax.baja.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.baja.sys.BModule;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;

/** The texts of a module, read from the class path resource "<module>.lexicon" (key=value lines). */
public final class Lexicon
{
	public static Lexicon make(String module)
	{
		synchronized (cache)
		{
			return cache.computeIfAbsent(module, Lexicon::new);
		}
	}

	/**
	 * The context is ignored here, so every language gets the one "<module>.lexicon" resource; in
	 * the host framework the context's language picks the lexicon.
	 */
	public static Lexicon make(BModule module, Context cx) { return make(module.getModuleName()); }

	public static Lexicon make(Class<?> cls) { return make(Sys.loadType(cls).getModule().getModuleName()); }

	private Lexicon(String module)
	{
		this.module = module;
		try (InputStream in = Lexicon.class.getClassLoader().getResourceAsStream(module + ".lexicon"))
		{
			if (in != null)
				props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			throw new IllegalStateException("Cannot read lexicon " + module, e);
		}
	}

	public String getModuleName() { return module; }

	/** The text of a key, or null when the lexicon has no such key. */
	public String get(String key) { return props.getProperty(key); }

	/** The text of a key, or the key itself when the lexicon has no such key. */
	public String getText(String key) { return props.getProperty(key, key); }

	private static final Map<String, Lexicon> cache = new HashMap<>();
	private final String module;
	private final Properties props = new Properties();
}
