package app.home;

import com.galriria.vpn.data.ReferralRepository;
import com.galriria.vpn.data.RemoteConfigStore;
import com.galriria.vpn.data.UpdateCfg;

import base.Unit;
import coroutines.Continuation;
import functions.Action2;
import intrinsics.CoroutineState;
import lambdas.SuspendLambda;
import results.ResultChecks;
import runtime.MutableState;
import scopes.CoroutineScope;
import strings.StringChecks;

import java.util.List;

public final class ReferralPromptAction extends SuspendLambda implements Action2 {
    public final MutableState promptState;
    public final MutableState promptFlag;

    public ReferralPromptAction(MutableState mutableState, MutableState mutableState2, Continuation continuation) {
        super(2, continuation);
        this.promptState = mutableState;
        this.promptFlag = mutableState2;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ReferralPromptAction(this.promptState, promptFlag, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((ReferralPromptAction) create((CoroutineScope) obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineState coroutineSuspended = CoroutineState.COROUTINE_SUSPENDED;
        ResultChecks.throwOnFailure(obj);
        // An empty promptState list stops the check before any repository call, because &&
        // short-circuits.
        UpdateCfg update = RemoteConfigStore.INSTANCE.getCurrent().getUpdate();

        // prompt outside Play installs when a build newer than 89 has a URL and the prompt interval has passed
        if (!((List) this.promptState.getValue()).isEmpty() && !ReferralRepository.INSTANCE.isPlayInstall() && update.getLatest_code() > 89 && !StringChecks.isBlank(update.getUrl()) && System.currentTimeMillis() - ReferralRepository.INSTANCE.getUpdatePromptAt() > update.getEvery_hours() * 3600000L) {
            // The interval is in hours: every_hours 24 means 24 × 3,600,000 = 86,400,000 ms since
            // getUpdatePromptAt(), with the L suffix keeping the product long. This only ever
            // raises the flag, never clears it.
            this.promptFlag.setValue(Boolean.TRUE);
        }
        return Unit.INSTANCE;
    }
}
