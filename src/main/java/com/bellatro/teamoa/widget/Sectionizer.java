package com.bellatro.teamoa.widget;

/**
 * Gives the section title an item belongs to, for SimpleSectionAdapter.
 */
public interface Sectionizer<T> {
	String getSectionTitleForItem(T instance);
}
