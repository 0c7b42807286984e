/*
 * Stores the premium flag, ticket count and last bonus ticket time in the private preferences file
 * game_state; writes use apply, so reads see new values at once while the disk write finishes in
 * the background.
 */
package com.sample.android.trivialdrivesample;

import android.content.Context;
import android.content.SharedPreferences;

// The premium flag and ticket data, kept in the application's SharedPreferences.
public class GameStateModel {
    private static final String PREMIUM = "premium", TICKETS = "ticketCount", BONUS_TIME = "lastBonusTicketTime";
    private final SharedPreferences prefs;

    GameStateModel(Context context) {
        prefs = context.getSharedPreferences("game_state", Context.MODE_PRIVATE);
    }

    public void renewSubs() { prefs.edit().putBoolean(PREMIUM, true).apply(); }

    public void expiredSubs() { prefs.edit().putBoolean(PREMIUM, false).apply(); }

    public boolean isPremium() { return prefs.getBoolean(PREMIUM, false); }

    public int SK_getTicketCount() { return prefs.getInt(TICKETS, 0); }

    public void SK_setTicketCount(int count) { prefs.edit().putInt(TICKETS, count).apply(); }

    /**
     * 0 when never saved.
     */
    public long SK_getLastBonusTicketTime() { return prefs.getLong(BONUS_TIME, 0L); }

    /**
     * Both values go in one edit, so they are applied together.
     */
    public void SK_setTicketData(int count, long bonusTime) {
        prefs.edit().putInt(TICKETS, count).putLong(BONUS_TIME, bonusTime).apply();
    }
}
