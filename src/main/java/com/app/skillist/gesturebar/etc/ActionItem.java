package com.app.skillist.gesturebar.etc;

import android.graphics.drawable.Drawable;

public class ActionItem {
    private String name;
    private Drawable icon;
    private String description;
    private boolean checked;

    public ActionItem(String rName, Drawable rIcon, String rDesc, boolean rChecked) {
        this.name = rName;
        this.icon = rIcon;
        this.description = rDesc;
        this.checked = rChecked;
    }

    public String getName() {
        return this.name;
    }

    public void setChecked(boolean paramBoolean) {
        this.checked = paramBoolean;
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
