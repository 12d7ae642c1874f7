package app.home;

import base.Unit;
import functions.Action0;
import functions.Action1;
import runtime.MutableState;

public final class StringValueCallback implements Action0 {
    public final int kind;
    public final Action1 consumer;
    public final MutableState source;

    public StringValueCallback(Action1 consumer, MutableState source, int kind) {
        this.kind = kind;
        this.consumer = consumer;
        this.source = source;
    }

    @Override
    public Object invoke() {
        // Both kinds read the source at call time, not construction, and pass the value, possibly
        // null, to consumer.
        switch (kind) {
            case 0: {
                String value = (String) source.getValue();
                consumer.invoke(value);
                return Unit.INSTANCE;
            }
            default: {
                String value = (String) source.getValue();
                consumer.invoke(value);
                return Unit.INSTANCE;
            }
        }
    }
}
