/*
 * Answers primary and secondary network queries by reading the NetworkSnapshot currently held in
 * the provider's BehaviorSubject.
 */
package app.signal;

public final class ConnectionStateSource implements Connectable {
   private final ConnectionStateProvider provider;

   public ConnectionStateSource(ConnectionStateProvider provider) {
      new ConnectionOptions();
      this.provider = provider;
   }

   public final NetworkConnection getPrimaryNetwork() {
      // Each call reads the subject afresh through Subjects.requireValue, so the result follows
      // the latest snapshot; nothing is cached here.
      return ((NetworkSnapshot)Subjects.requireValue(this.provider.getStateSubject())).primaryNetwork();
   }

   public final NetworkConnection getSecondaryNetwork() {
      return ((NetworkSnapshot)Subjects.requireValue(this.provider.getStateSubject())).secondaryNetwork();
   }
}
