package com.galriria.vpn.data;

import kotlin.jvm.functions.Function1;

/**
 * Function1 bound to a host string and one more captured argument; {@code kind}
 * selects the request or reserve lookup to run.
 */
public final class SequencedCallFunction implements Function1 {
    public final int kind;
    public final String host;
    public final Object argument;

    public SequencedCallFunction(String host, Object arg, int kind) {
        this.kind = kind;
        this.host = host;
        this.argument = arg;
    }
	
	@Override
    public final Object invoke(Object obj)
	{
	// Kinds 0 to 2 need a String argument. Any other kind expects a ReserveSleepFunction, with obj
	// an RsvSleeper, so the constructor argument must match the kind.
	switch (this.kind) {
			case 0: return ReferralRepository$call$2.postAction(host, (String) argument, (String) obj);
			case 1: return Attestation.postAttest(host, (String) argument, (String) obj);
			case 2: return Attestation.fetchNonce(host, (String) argument, (String) obj); 
			default: return ReserveStore.rankSleeper(host, (ReserveSleepFunction) argument, (RsvSleeper) obj);
		}
	}
}
