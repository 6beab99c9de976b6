// Stand-in for the PubServer host's API: the result types of Comet statements.
package com.velvilia.pubserver.comet.bridge.statement;

public class Comet3Statement
{
	public enum Type
	{
		STRINGLIST,
		STRINGTABLE;

		/**
		 * The first word of a statement of this type.
		 */
		public String getIdentifier()
		{
			return name().toLowerCase();
		}
	}

	/**
	 * Null when no type has that identifier.
	 */
	public static Type findTypeByName(String name)
	{
		for (Type type : Type.values())
		{
			if (type.getIdentifier().equals(name))
			{
				return type;
			}
		}
		return null;
	}
}
