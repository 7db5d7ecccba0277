// Stand-in for the host framework's javax.baja.sys.BEnumRange: written from the project's calls.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.baja.data.BIDataValue;

/**
 * The ordinals and tags of an enum. A dynamic range answers BDynamicEnums; the range of a frozen
 * enum class answers its static instances.
 */
public final class BEnumRange extends BSimple implements BIDataValue
{
	public static final BEnumRange DEFAULT = new BEnumRange(new int[0], new String[0], null);

	public static BEnumRange make(String[] tags)
	{
		int[] ords = new int[tags.length];
		for (int i = 0; i < ords.length; i++)
			ords[i] = i;
		return new BEnumRange(ords, tags.clone(), null);
	}

	public static BEnumRange make(int[] ordinals, String[] tags)
	{
		if (ordinals.length != tags.length)
			throw new IllegalArgumentException("ordinals and tags differ in length");
		return new BEnumRange(ordinals.clone(), tags.clone(), null);
	}

	/** The range of a frozen enum class, made from its static instances; tags are the field names. */
	static BEnumRange makeFrozen(Class<?> cls)
	{
		List<BFrozenEnum> instances = new ArrayList<>();
		List<String> tags = new ArrayList<>();
		for (Field f : cls.getDeclaredFields())
		{
			if (!Modifier.isStatic(f.getModifiers()) || f.getType() != cls)
				continue;
			try
			{
				f.setAccessible(true);
				BFrozenEnum e = (BFrozenEnum)f.get(null);
				if (e != null && !instances.contains(e))
				{
					instances.add(e);
					tags.add(f.getName());
				}
			}
			catch (IllegalAccessException e)
			{
				throw new BajaRuntimeException(e);
			}
		}
		int[] ords = new int[instances.size()];
		for (int i = 0; i < ords.length; i++)
			ords[i] = instances.get(i).getOrdinal();
		return new BEnumRange(ords, tags.toArray(new String[0]), instances.toArray(new BFrozenEnum[0]));
	}

	private BEnumRange(int[] ordinals, String[] tags, BFrozenEnum[] frozen)
	{
		this.ordinals = ordinals;
		this.tags = tags;
		this.frozen = frozen;
	}

	public int[] getOrdinals() { return ordinals.clone(); }

	public boolean isOrdinal(int ordinal) { return indexOf(ordinal) >= 0; }

	public boolean isTag(String tag) { return Arrays.asList(tags).contains(tag); }

	/** The tag of an ordinal; an ordinal outside the range answers its number as text. */
	public String getTag(int ordinal)
	{
		int i = indexOf(ordinal);
		return i < 0 ? String.valueOf(ordinal) : tags[i];
	}

	/**
	 * The context is ignored here and only the tag's own words are split apart; the framework's
	 * range can take its display text from a lexicon.
	 */
	public String getDisplayTag(int ordinal, Context cx) { return toDisplay(getTag(ordinal)); }

	public int tagToOrdinal(String tag)
	{
		int i = Arrays.asList(tags).indexOf(tag);
		if (i < 0)
			throw new InvalidEnumException(tag);
		return ordinals[i];
	}

	public BEnum get(int ordinal) { return get(ordinal, true); }

	/** The enum of an ordinal; an ordinal outside the range is refused. */
	public BEnum get(int ordinal, boolean unused)
	{
		int i = indexOf(ordinal);
		if (i < 0)
			throw new InvalidEnumException(String.valueOf(ordinal));
		return frozen != null ? frozen[i] : BDynamicEnum.make(ordinal, this);
	}

	public BEnum get(String tag) { return get(tagToOrdinal(tag)); }

	private int indexOf(int ordinal)
	{
		for (int i = 0; i < ordinals.length; i++)
			if (ordinals[i] == ordinal)
				return i;
		return -1;
	}

	static String toDisplay(String tag)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tag.length(); i++)
		{
			char c = tag.charAt(i);
			char p = i > 0 ? tag.charAt(i - 1) : ' ';
			if (i == 0)
				c = Character.toUpperCase(c);
			else if ((Character.isUpperCase(c) && !Character.isUpperCase(p)) || (Character.isDigit(c) && !Character.isDigit(p)) || c == '_')
				sb.append(' ');
			if (c != '_')
				sb.append(c);
		}
		return sb.toString().trim();
	}

	public boolean equals(Object o)
	{
		return o instanceof BEnumRange && Arrays.equals(((BEnumRange)o).ordinals, ordinals) && Arrays.equals(((BEnumRange)o).tags, tags);
	}

	public int hashCode() { return Arrays.hashCode(tags); }

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tags.length; i++)
			sb.append(i == 0 ? "" : ",").append(tags[i]).append('=').append(ordinals[i]);
		return sb.toString();
	}

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BEnumRange.class);

	/** Thrown for an ordinal or tag outside the range. */
	public static class InvalidEnumException extends BajaRuntimeException
	{
		public InvalidEnumException(String s) { super(s); }
	}

	private final int[] ordinals;
	private final String[] tags;
	private final BFrozenEnum[] frozen;
}
