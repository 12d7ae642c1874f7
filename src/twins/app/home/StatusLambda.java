/*
 * Recomposition callback with three targets chosen by $data: 0 calls ReferralProgress, 1 calls
 * showMessageRow, and any other value calls referralFooter. Each call passes $status and $onShare,
 * casts $onRefer to the type its target takes, and computes flags from $updatedAt with bit 0 set.
 * The four-argument constructor always selects the footer.
 */
package app.home;

import androidx.compose.runtime.Composer;

import com.galriria.vpn.data.ReferralStatus;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class StatusLambda implements Function2 {
   public final int $data;
   /**
    * The runtime type must match $data: a ReferralStatus for 0, a String for 1, a Function0
    * otherwise. A mismatch fails with ClassCastException in invoke.
    */
   public final Object $onRefer;
   public final Function0 $onShare;
   public final long $status;
   public final int $updatedAt;

   /**
    * $data is fixed to 2, which falls to the default branch, so onRefer is already typed
    * Function0, as referralFooter needs.
    */
   public StatusLambda(Function0 onShare, Function0 onRefer, long status, int updatedAt) {
      this.$data = 2;
      this.$onShare = onShare;
      this.$onRefer = onRefer;
      this.$status = status;
      this.$updatedAt = updatedAt;
   }

   public final Object invoke(Object composerObj, Object changed) {
      switch(this.$data) {
      case 0:
         Composer statusComposer = (Composer)composerObj;
         ((Number)changed).intValue();
         // Setting bit 0 changes an even value, so 8 becomes 9, while 9 stays 9. The same step
         // repeats in every branch.
         int statusFlags = O.d_2.S(this.$updatedAt | 1);
         VpnScreenKt.ReferralProgress((ReferralStatus)this.$onRefer, this.$status, this.$onShare, statusComposer, statusFlags);
         return Unit.INSTANCE;
      case 1:
         Composer messageComposer = (Composer)composerObj;
         ((Number)changed).intValue();
         int messageFlags = O.d_2.S(this.$updatedAt | 1);
         VpnScreenKt.showMessageRow((String)this.$onRefer, this.$status, this.$onShare, messageComposer, messageFlags);
         return Unit.INSTANCE;
      default:
         Composer footerComposer = (Composer)composerObj;
         ((Number)changed).intValue();
         int footerFlags = O.d_2.S(this.$updatedAt | 1);
         // Unlike the other branches, $onShare is passed first and $status third here.
         VpnScreenKt.referralFooter(this.$onShare, (Function0)this.$onRefer, this.$status, footerComposer, footerFlags);
         return Unit.INSTANCE;
      }
   }

   /**
    * With data 0 or 1, onRefer must be a ReferralStatus or a String. This constructor takes it as
    * Object, so a wrong type fails only when invoke runs.
    */
   public StatusLambda(Object onRefer, long status, Function0 onShare, int updatedAt, int data) {
      this.$data = data;
      this.$onRefer = onRefer;
      this.$status = status;
      this.$onShare = onShare;
      this.$updatedAt = updatedAt;
   }
}
