package com.torvalia.agoralibrary;

public final class R {
   private R() {
     // Non-instantiable
   }
}
