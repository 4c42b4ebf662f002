/*
 * Immutable NetworkIdentifier made of a numeric handle and optional extra-info text. Two
 * identifiers are equal when both parts match, and a null extraInfo matches only another null.
 */
package app.signal;

final class Identifier extends NetworkIdentifier {
   private final String extraInfo;
   private final long handle;

   @Override
   final long handle() {
      return this.handle;
   }

   @Override
   public final boolean equals(Object o) {
      if(o == this) {
         return true;
      } else if(!(o instanceof NetworkIdentifier)) {
         return false;
      } else {
         // extraInfo is compared null-safely first, then the handles, and the non-short-circuit
         // "|" merges the two checks into one flag.
         String extraInfo = this.extraInfo;
         NetworkIdentifier other = (NetworkIdentifier)o;
         boolean differs;
         if(extraInfo == null) {
            if(((Identifier)other).extraInfo != null) {
               differs = true;
            } else {
               differs = false;
            }
         } else if(!extraInfo.equals(((Identifier)other).extraInfo)) {
            differs = true;
         } else {
            differs = false;
         }

         if(differs | this.handle != ((Identifier)other).handle) {
            differs = true;
         } else {
            differs = false;
         }

         if(differs) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public final int hashCode() {
      String extraInfo = this.extraInfo;
      int hash;
      if(extraInfo == null) {
         hash = 0;
      } else {
         hash = extraInfo.hashCode();
      }

      hash = (hash ^ 1000003) * 1000003;
      long handle = this.handle;
      // The long handle is folded into an int by XORing its high and low halves, as Long.hashCode
      // does. For example, handle 4294967298 (high half 1, low half 2) contributes 3.
      return hash ^ (int)(handle >>> 32 ^ handle);
   }

   @Override
   public final String toString() {
      return "Identifier{extraInfo=" + this.extraInfo + ", handle=" + this.handle + "}";
   }

   Identifier(long handle, String extraInfo) {
      this.extraInfo = extraInfo;
      this.handle = handle;
   }
}
