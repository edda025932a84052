/*
 * Receives offerwall lifecycle and impression events from the IronSource offerwall wrapper, each
 * delivered as a single JSON string payload.
 */
package com.drarotra;

public interface GCIronSourceOfferwallAndroidCallback {
  void offerwall_loaded_callback(String json_payload);
  void offerwall_failed_to_load_callback(String json_payload);
  void offerwall_displayed_callback(String json_payload);
  void offerwall_clicked_callback(String json_payload);
  void offerwall_dismissed_callback(String json_payload);
  void ad_impression_data_received_callback(String json_payload);
}
