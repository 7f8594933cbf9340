/*
 * Accumulates bonus totals together with a bulleted, line-separated text summary. Each add method
 * raises one total and appends a localized line through appendSummary. The fight getters for
 * damage, armour, specialist slots and resource generation add a fixed extra when GameData badge
 * 6, 7, 8 or 9 is enabled in SaveData. Hp, upgrades per weapon and specialists into battle are
 * returned as stored. medalsRequired is only stored and returned.
 */
package uk.co.quasatro.quasatro;

import android.content.Context;
import android.text.TextUtils;

public final class BonusSummary {
  private int medalsRequired;
	private int bonusDamage;
	private int bonusArmour;
	private int bonusHp;
	private int specialistSlots;
	private int resourceGeneration;
	private int upgradesPerWeapon;
	private int specialistsIntoBattle;
	/**
	 * Starts empty so that appendSummary can tell the first line needs no separator.
	 */
	private CharSequence summary = "";
	
	/**
	 * Copies the bonus totals only; medalsRequired and summary text start fresh. Null gives all zeros.
	 */
	public BonusSummary(BonusSummary b) {
		if(b != null) { 
			bonusDamage = b.bonusDamage;
			bonusArmour = b.bonusArmour;
			bonusHp = b.bonusHp;
			specialistSlots = b.specialistSlots;
			resourceGeneration = b.resourceGeneration;
			upgradesPerWeapon = b.upgradesPerWeapon;
			specialistsIntoBattle = b.specialistsIntoBattle;
		}
	}
	
	/**
	 * The Context is used only to look up the localized label for the summary line.
	 */
	public final void addDamage(int d, Context context) {
		bonusDamage += d;
		String summaryLine = context.getResources().getString(R.string.bonusDamage) + " +" + d;
		appendSummary(summaryLine);
	}

	public final void addArmour(int a, Context context) {
		bonusArmour += a;
		String summaryLine = context.getResources().getString(R.string.bonusArmour) + " +" + a;
		appendSummary(summaryLine);
	}
	
	public final void addHp(int h, Context context) {
		bonusHp += h;
		String summaryLine = context.getResources().getString(R.string.bonusHp) + " +" + h;
		appendSummary(summaryLine);
	}
	
	public final void addSpecialistSlots(int n, Context context) {
		specialistSlots += n;
		String summaryLine = context.getResources().getString(R.string.specialistSlots) + " +" + n;
		appendSummary(summaryLine);
	}
	
	public final void addResourceGeneration(int n, Context context) {
		resourceGeneration += n;
		String summaryLine = context.getResources().getString(R.string.baseResourceGeneration) + " +" + n;
		appendSummary(summaryLine);
	}
	
	/**
	 * Unlike the plus-style lines above, this line shows the new running total: with 1 already
	 * stored, adding 1 writes the equip label, then 2, then the upgrades label.
	 */
	public final void addUpgradesPerWeapon(int n, Context context) {
		upgradesPerWeapon += n;
		String summaryLine = context.getResources().getString(R.string.equip) + " " + upgradesPerWeapon + " " + context.getResources().getString(R.string.upgradesPerWeapon);
		appendSummary(summaryLine);
	}
	
	public final void addSpecialistsIntoBattle(int n, Context context) {
		specialistsIntoBattle += n;
		String summaryLine = context.getResources().getString(R.string.take) + " " + specialistsIntoBattle + " " + context.getResources().getString(R.string.specialistsIntoBattle) ;
		appendSummary(summaryLine);
	}

	/**
	 * Adds 5 in a fight when badge 6 is enabled; with isFight false, SaveData is not consulted at
	 * all.
	 */
	public final int getDamage(boolean isFight) {
		int bonus = 0;
		
		if(isFight && SaveData.isBadgeEnabled(GameData.getBadge(6).getUnlockKey())) {
			bonus = 5;
		}
		
		return bonusDamage + bonus;
	}

	public final int getArmour(boolean isFight) {
		int bonus = 0;
		
		if(isFight && SaveData.isBadgeEnabled(GameData.getBadge(7).getUnlockKey())) {
			bonus = 5;
		}
		
		return bonusArmour + bonus;
	}
	
	public final int getHp() {
		return bonusHp;
	}
	
	public final int getSpecialistSlots(boolean isFight) {
		int bonus = 0;
		
		if(isFight && SaveData.isBadgeEnabled(GameData.getBadge(8).getUnlockKey())) {
			bonus = 2;
		}
		
		// Capped at 8: for example, 7 stored slots plus the 2 from badge 8 gives 8, not 9.
		return Math.min(8, specialistSlots + bonus);
	}
	
	public final int getResourceGeneration(boolean isFight) {
		int bonus = 0;
		
		if(isFight && SaveData.isBadgeEnabled(GameData.getBadge(9).getUnlockKey())) {
			bonus = 5;
		}
		return resourceGeneration + bonus;
	}
	
	public final int getUpgradesPerWeapon() {
		return upgradesPerWeapon;
	}
	
	public final int getSpecialistsIntoBattle() {
		return specialistsIntoBattle;
	}

	/**
	 * Two adds produce a bullet line, the system line separator, then a bullet line; the first add
	 * gets no separator because summary is still empty.
	 */
	private void appendSummary(String s) {
		if(!summary.equals(""))
			summary = TextUtils.concat(summary, System.getProperty("line.separator"));
		summary = TextUtils.concat(summary, MathUtil.bulletText(s));
	}
	
	public final CharSequence getSummary() {
		return summary;
	}
	
	public final void setMedalsRequired(int r) {
		medalsRequired = r;
	}
	
	public final int getMedalsRequired() {
	  return medalsRequired;
	}
}
