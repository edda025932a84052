/*
 * Has a single method, so the game can supply a lambda or a method reference.
 */
package com.drarotra;

/**
 * Handed in by the game; told when new A/B variable values have arrived.
 */
public interface GCLeanplumABTestAndroidCallback {
  void on_variables_updated_event();
}
