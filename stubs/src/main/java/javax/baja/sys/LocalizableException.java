// Stand-in for the host framework's javax.baja.sys.LocalizableException: written from the project's calls.
package javax.baja.sys;

import javax.baja.util.Lexicon;

/** A checked exception whose message is a lexicon text of a module. */
public class LocalizableException extends Exception
{
	public LocalizableException(String module, String key)
	{
		super(Lexicon.make(module).getText(key));
	}
}
