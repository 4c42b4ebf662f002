/*
 * Source that is initialized, then exposes its state as a BehaviorSubject.
 */
package app.signal;

import io.reactivex.subjects.BehaviorSubject;

public interface ConnectionStateProvider {

   void initialize();

   BehaviorSubject getStateSubject();
}
