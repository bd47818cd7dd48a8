/*
 * Describes one effect as eight string fields and converts it to and from the text form
 * "trigger;type:subtype:time:operation:value:chance:source". clone copies each field into a new
 * Effect.
 */
package com.galdetro.slavepits.game;

public class Effect
{
	public String trigger;
	public String type;
	public String subtype;
	public String value;
	public String operation;
	public String chance;
	public String time;
	public String source;

	public Effect()
	{
		trigger = "";
		type = "";
		subtype = "";
		value = "";
		operation = "";
		chance = "";
		time = null; // null, not empty, by default
		source = "";
	}

	public Effect(String selTrigger, String selType, String selSubtype, String selTime, String selOperation, String selValue, String selChance, String selSource)
	{
		trigger = selTrigger;
		type = selType;
		subtype = selSubtype;
		time = selTime;
		operation = selOperation;
		value = selValue;
		chance = selChance;
		source = selSource;
	}

	/**
	 * For example, "onHit;damage:fire:2:add:5:50:sword" gives trigger onHit, type damage, subtype
	 * fire, time 2, operation add, value 5, chance 50, source sword.
	 */
	public static Effect stringToEffect(String effectDescription)
	{
		String[] effectParts = effectDescription.split(";");
		// The -1 limit keeps trailing empty fields, so blank chance or source still yields seven
		// parts; with fewer than seven, or with no ";", an ArrayIndexOutOfBoundsException is
		// thrown.
		String[] effectDefParts = effectParts[1].split(":", -1);
		Effect newEffect = new Effect();
		newEffect.trigger = effectParts[0];
		newEffect.type = effectDefParts[0];
		newEffect.subtype = effectDefParts[1];
		// Time read from text is never null; an empty slot becomes "".
		newEffect.time = effectDefParts[2];
		newEffect.operation = effectDefParts[3];
		newEffect.value = effectDefParts[4];
		newEffect.chance = effectDefParts[5];
		newEffect.source = effectDefParts[6];
		return newEffect;
	}

	/**
	 * Writes the fields in the same order that stringToEffect reads them; StringBuilder writes a
	 * null time as the text null.
	 */
	public static String effectToString(Effect effect)
	{
		StringBuilder effectDescription = new StringBuilder();
		effectDescription.append(effect.trigger);
		effectDescription.append(";");
		effectDescription.append(effect.type);
		effectDescription.append(":");
		effectDescription.append(effect.subtype);
		effectDescription.append(":");
		effectDescription.append(effect.time);
		effectDescription.append(":");
		effectDescription.append(effect.operation);
		effectDescription.append(":");
		effectDescription.append(effect.value);
		effectDescription.append(":");
		effectDescription.append(effect.chance);
		effectDescription.append(":");
		effectDescription.append(effect.source);
		return effectDescription.toString();
	}

	/**
	 * Strings are immutable, so copying the references gives a copy that is independent of the
	 * original.
	 */
	@Override
	public Effect clone()
	{
		Effect clonedEffect = new Effect();

		clonedEffect.trigger = trigger;
		clonedEffect.type = type;
		clonedEffect.subtype = subtype;
		clonedEffect.time = time;
		clonedEffect.operation = operation;
		clonedEffect.value = value;
		clonedEffect.chance = chance;
		clonedEffect.source = source;

		return clonedEffect;
	}
}
