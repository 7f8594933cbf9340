/*
 * Type string that TechNode matches to create weapon nodes (code 4).
 */
package uk.co.quasatro.quasatro;

public final class WeaponTypeKey {
	public static final String WEAPON_TYPE = "weapon";
}
