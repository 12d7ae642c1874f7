package com.galriria.vpn.data;

import Z4.l_2;

public final class ModelsKt {
   /**
    * A usable endpoint passes the {@code m0} check, contains a dot and has no spaces
    * or "REPLACE" placeholder.
    */
   static final boolean isValidEndpoint(String str) {
      // For example, "a b.com" fails on the space and "localhost" fails on the missing dot,
      // whatever m0 returns.
      if(!l_2.m0(str) && !l_2.b0(str, "REPLACE", false) && !l_2.c0(str, ' ') && l_2.c0(str, '.')) {
         return true;
      }
      return false;
   }
}
