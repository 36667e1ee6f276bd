package unnamed;

import android.util.Log;

import java.util.function.Consumer;

/** 1: the answer to the request to add the tile, which only the log keeps. */
public final class SimpleConsumer implements Consumer<Integer> {
    public final int kind;

    public SimpleConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Integer result) {
        Log.i("RaaviTile", "tile request result " + result);
    }
}
