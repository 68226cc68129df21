package com.selvezo.android.app.model;

import android.support.v4.app.Fragment;

/**
 * One row of the navigation drawer: the user header, a separator, or a primary or secondary entry
 * with a title, an icon and, for entries that show a screen in place, the fragment class and the
 * screen name sent to analytics.
 */
public class DrawerMenuItem {

    /**
     * Row kinds; MenuAdapter uses the ordinal as its view type.
     */
    public enum Type {
        USER,
        SEPARATOR,
        SECTION_PRIMARY,
        SECTION_SECONDARY
    }

    private final Type type;
    private final int titleResId;
    private final int iconResId;
    private final Class<? extends Fragment> fragmentClass;
    private final String gaTitle;

    /**
     * A row without title, icon or screen, such as a separator.
     */
    public DrawerMenuItem(Type type) {
        this(type, 0, 0, null, null);
    }

    /**
     * An entry that opens no fragment of its own (settings, feedback, logout...).
     */
    public DrawerMenuItem(Type type, int titleResId, int iconResId) {
        this(type, titleResId, iconResId, null, null);
    }

    /**
     * A row that shows a fragment but has no title or icon, such as the user header.
     */
    public DrawerMenuItem(Type type, Class<? extends Fragment> fragmentClass, String gaTitle) {
        this(type, 0, 0, fragmentClass, gaTitle);
    }

    public DrawerMenuItem(Type type, int titleResId, int iconResId,
                          Class<? extends Fragment> fragmentClass, String gaTitle) {
        this.type = type;
        this.titleResId = titleResId;
        this.iconResId = iconResId;
        this.fragmentClass = fragmentClass;
        this.gaTitle = gaTitle;
    }

    public Type getType() {
        return type;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    /**
     * Null for entries that show no fragment.
     */
    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }

    /**
     * Screen name for analytics; null for entries that are not tracked.
     */
    public String getGaTitle() {
        return gaTitle;
    }

    public boolean isTypePrimary() {
        return type == Type.SECTION_PRIMARY;
    }

    /**
     * Separators only divide the list and cannot be clicked; every other row can.
     */
    public boolean isClickable() {
        return type != Type.SEPARATOR;
    }
}
