/*
 * Has a single method, so the game can supply a lambda or a method reference.
 */
package com.drarotra;

/**
 * Handed in by the game; told once Leanplum's start has finished.
 */
public interface GCLeanplumAndroidCallback {
  void on_system_initialized_event();
}
