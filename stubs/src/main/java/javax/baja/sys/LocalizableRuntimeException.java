// Stand-in for the host framework's javax.baja.sys.LocalizableRuntimeException: written from the project's calls.
package javax.baja.sys;

import javax.baja.util.Lexicon;

/** A runtime exception whose message is a lexicon text of a module. */
public class LocalizableRuntimeException extends BajaRuntimeException
{
	public LocalizableRuntimeException(String module, String key)
	{
		super(Lexicon.make(module).getText(key));
		this.module = module;
		this.key = key;
	}

	public String getModule() { return module; }
	public String getKey() { return key; }

	private final String module;
	private final String key;
}
