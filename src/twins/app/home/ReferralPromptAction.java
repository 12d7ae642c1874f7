/*
 * Coroutine body that decides once whether to raise the update prompt flag, using the current
 * remote config's update settings, the referral repository's install source and last prompt time,
 * and whether the list in promptState is empty. create copies the two states into a fresh instance
 * for a new continuation, and invoke runs it immediately. The body never suspends and only ever
 * sets the flag to true.
 */
package app.home;

import com.galriria.vpn.data.ReferralRepository;
import com.galriria.vpn.data.RemoteConfigStore;
import com.galriria.vpn.data.UpdateCfg;

import androidx.compose.runtime.MutableState;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

import java.util.List;

public final class ReferralPromptAction extends SuspendLambda implements Function2 {
    public final MutableState promptState;
    public final MutableState promptFlag;

    public ReferralPromptAction(MutableState promptState, MutableState promptFlag, Continuation continuation) {
        super(2, continuation);
        this.promptState = promptState;
        this.promptFlag = promptFlag;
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
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        UpdateCfg update = RemoteConfigStore.INSTANCE.getCurrent().getUpdate();

        // prompt outside Play installs when a build newer than 89 has a URL and the prompt interval has passed
        if (!((List) this.promptState.getValue()).isEmpty() && !ReferralRepository.INSTANCE.isPlayInstall() && update.getLatest_code() > 89 && !StringsKt.isBlank(update.getUrl()) && System.currentTimeMillis() - ReferralRepository.INSTANCE.getUpdatePromptAt() > update.getEvery_hours() * 3600000L) {
            this.promptFlag.setValue(Boolean.TRUE);
        }
        return Unit.INSTANCE;
    }
}
