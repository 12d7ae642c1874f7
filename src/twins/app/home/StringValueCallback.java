/*
 * Action that reads the String currently held by source and passes it to consumer; the read
 * happens at call time, so it sees the latest state value.
 */
package app.home;

import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class StringValueCallback implements Function0 {
    public final int kind;
    public final Function1 consumer;
    public final MutableState source;

    public StringValueCallback(Function1 consumer, MutableState source, int kind) {
        this.kind = kind;
        this.consumer = consumer;
        this.source = source;
    }

    @Override
    public Object invoke() {
        // Both branches do the same, so every kind behaves alike.
        switch (kind) {
            case 0: {
                consumer.invoke((String) source.getValue());
                return Unit.INSTANCE;
            }
            default: {
                consumer.invoke((String) source.getValue());
                return Unit.INSTANCE;
            }
        }
    }
}
