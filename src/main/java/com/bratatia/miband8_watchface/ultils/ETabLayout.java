/*
 * Defines three tab values, HOME, TRENDING and CATEGORY, with no other members.
 */
package com.bratatia.miband8_watchface.ultils;

public enum ETabLayout {
    HOME, TRENDING, CATEGORY
}
