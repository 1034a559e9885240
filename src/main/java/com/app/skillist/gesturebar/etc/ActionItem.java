/*
 * Holds one selectable action for a list row. Its name, icon and description are fixed at
 * construction, and only the checked flag changes afterwards, through setChecked, which
 * ActionAdapter calls when a row or its checkbox is clicked.
 */
package com.app.skillist.gesturebar.etc;

import android.graphics.drawable.Drawable;

public class ActionItem {
    private String name;
    private Drawable icon;
    private String description;
    private boolean checked;

    public ActionItem(String name, Drawable icon, String description, boolean checked) {
        this.name = name;
        this.icon = icon;
        this.description = description;
        this.checked = checked;
    }

    public String getName() {
        return this.name;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public String getDescription() {
        return this.description;
    }

    public boolean isChecked() {
        return this.checked;
    }
}
