/*
 * Pairs a database function and LiveData wrapper, chosen by type, with a listener event that
 * ignores type.
 */
package app.db;

import androidx.arch.core.util.Function;
import androidx.lifecycle.MutableLiveData;
import androidx.sqlite.db.SupportSQLiteDatabase;

import player.Callback;

import util.ListenerGroup;

public final class PlayerCallbackDispatcher implements Function, ListenerGroup.Event, Callback {
    public static final PlayerCallbackDispatcher INSTANCE_0 = new PlayerCallbackDispatcher(0);
    public static final PlayerCallbackDispatcher INSTANCE_1 = new PlayerCallbackDispatcher(1);
    public static final PlayerCallbackDispatcher INSTANCE_2 = new PlayerCallbackDispatcher(2);
    // Selects which of the bundled callbacks this instance performs
    public final int type;

    public PlayerCallbackDispatcher(int type) {
        this.type = type;
    }

    @Override
    public Object apply(Object obj) {
        switch (this.type) {
            case 0:
                // Type 0 returns whatever g yields for the database.
                return ((SupportSQLiteDatabase) obj).g();
            default:
                // Types 1 and 2 land here; a non-null value that is not a Long fails the cast.
                return new MutableLiveData<>((Long) obj);
        }
    }

    /**
     * Calls b on the listener it is given, for every type.
     */
    @Override
    public void invoke(Object obj) {
        ((com.google.android.exoplayer2.q_2.c_2) obj).b();
    }
}
