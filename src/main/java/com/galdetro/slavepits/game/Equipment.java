/*
 * Holds an equipment id and its material tier, and ranks the tiers improvised 1, wood 2, caparace
 * 3, iron 4.
 */
package com.galdetro.slavepits.game;

public class Equipment
{
	public String id;
	public String tier;

	/**
	 * Constructor
	 * **/
	public Equipment()
	{
		id = "";
		tier = "";
	}

	public static Equipment clone(Equipment equipment)
	{
		Equipment result = null;

		if (equipment != null)
		{
			result = new Equipment();
			result.id = equipment.id;
			result.tier = equipment.tier;
		}

		return result;
	}

	/**
	 * Returns 0 for any unrecognized tier; a null tier throws NullPointerException.
	 */
	public static Integer tierLevel(String tier)
	{
		if (tier.equalsIgnoreCase("improvised"))
		{
			return 1;
		}
		else if (tier.equalsIgnoreCase("wood"))
		{
			return 2;
		}
		else if (tier.equalsIgnoreCase("caparace"))
		{
			return 3;
		}
		else if (tier.equalsIgnoreCase("iron"))
		{
			return 4;
		}

		return 0;
	}

	/**
	 * Unlike the String overload, this returns 0 only for null equipment; improvised or
	 * unrecognized tiers return 1.
	 */
	public static Integer tierLevel(Equipment equipment)
	{
		if (equipment == null)
		{
			return 0;
		}
		else if (equipment.tier.equalsIgnoreCase("wood"))
		{
			return 2;
		}
		else if (equipment.tier.equalsIgnoreCase("caparace"))
		{
			return 3;
		}
		else if (equipment.tier.equalsIgnoreCase("iron"))
		{
			return 4;
		}

		return 1;
	}

	/**
	 * Moves up one tier; iron stays iron, and any unrecognized tier, including "", becomes wood.
	 */
	public void upgradeTier()
	{
		if (tier.equalsIgnoreCase("improvised"))
		{
			tier = "wood";
		}
		else if (tier.equalsIgnoreCase("wood"))
		{
			tier = "caparace";
		}
		else if (tier.equalsIgnoreCase("caparace"))
		{
			tier = "iron";
		}
		else if (tier.equalsIgnoreCase("iron"))
		{
			tier = "iron";
		}
		else
		{
			tier = "wood";
		}
	}
}
