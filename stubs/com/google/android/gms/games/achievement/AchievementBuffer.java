/*
 * Stand-in for Google Play Games' AchievementBuffer: the achievements one load gave. release()
 * empties it.
 */
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

public final class AchievementBuffer {
    final List<Achievement> items;

    AchievementBuffer(List<Achievement> items) {
        this.items = new ArrayList<Achievement>(items);
    }

    public int getCount() {
        return items.size();
    }

    public Achievement get(int position) {
        return items.get(position);
    }

    public void release() {
        items.clear();
    }
}
