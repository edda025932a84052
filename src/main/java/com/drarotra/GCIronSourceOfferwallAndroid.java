package com.drarotra;

import com.drarotra.CoreFramework.Utilities.NativeUtilities;
import com.google.gson.Gson;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Singleton bridge that receives IronSource offerwall and impression events and forwards each one
 * to the registered callback as a JSON string.
 */
public class GCIronSourceOfferwallAndroid implements OfferwallListener, ImpressionDataListener {
  private static GCIronSourceOfferwallAndroid s_instance = null; //Make this a singleton.
  /**
   * Static and null until init is given a non-null callback; every event handler below calls it
   * without a null check, so init must succeed before events arrive.
   */
  private static GCIronSourceOfferwallAndroidCallback m_callback_object = null;
  private String m_placement_alias_offerwall = "";
  private boolean m_is_iron_source_initialized = false;

  public static final String PROVIDER_NAME_IRONSOURCE = "IronSource";

  // ---------- NATIVE SIDE ----------

  public static GCIronSourceOfferwallAndroid instance() {
    if(GCIronSourceOfferwallAndroid.s_instance == null) {
      NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceOfferwallAndroid started via instance call.");
      GCIronSourceOfferwallAndroid.s_instance = new GCIronSourceOfferwallAndroid();
    }
    return GCIronSourceOfferwallAndroid.s_instance;
  }

  //Enables adapter debugging, forwards SDK log messages to NativeLogger and validates the integration.
  public void enable_sdk_logging()
  {
    IronSource.setAdaptersDebug(true);
    IronSource.setLogListener(new LogListener() {
      @Override
      public void onLog(IronSourceLogger.IronSourceTag tag, String message, int level) {
        NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "IronSource-SDK: " + tag.name() + ": " + message);
      }
    });
    IntegrationHelper.validateIntegration(NativeUtilities.get_activity());
  }

  public void specify_gdpr_consent(boolean specify_consent)
  {
    IronSource.setConsent(specify_consent);
  }

  //Initializes IronSource for the offerwall ad unit only.
  public void init_offerwall(String ironsource_key)
  {
    // Client-side callbacks route credit events to onOfferwallAdCredited below. The SDK reads
    // this setting during init, so it is set first.
    SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
    // Only the offerwall ad unit is requested here.
    IronSource.init(NativeUtilities.get_activity(), ironsource_key, IronSource.AD_UNIT.OFFERWALL);

    IronSource.setOfferwallListener(this);
  }

  public void init(String user_id, GCIronSourceOfferwallAndroidCallback callback_object)
  {
    NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceOfferwallAndroid initialize call received.");
    // These two calls run before the null check, so they take effect even when initialization is
    // then refused.
    IronSource.setImpressionDataListener(this);
    IronSource.setUserId(user_id);
    if(callback_object == null) {
      NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCIronSourceOfferwallAndroid initialize received a null callback_object.  The system cannot function without it.");
      return;
    }
    m_callback_object = callback_object;
    // Set only after a non-null callback is stored; show_offerwall checks this flag.
    m_is_iron_source_initialized = true;
  }

  public void set_user_id(String user_id)
  {
    IronSource.setUserId(user_id);
  }

  public void show_offerwall(String placement_alias)
  {
    // Before a successful init the request is dropped and no callback fires.
    if(m_is_iron_source_initialized == false) {
      return;
    }

    // The alias is not passed to the SDK. It is kept so the open, close and failure events can
    // report it, and a later show call overwrites it.
    m_placement_alias_offerwall = placement_alias;
    IronSource.showOfferwall();
  }

  // ---------- IRON SOURCE CALLBACKS ----------

  /**
   Invoked when there is a change in the Offerwall availability status.
   */
  @Override
  public void onOfferwallAvailable(boolean isAvailable){
    NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceOfferwallAndroid: onOfferwallAvailable: " + isAvailable);
  }

  /**
   * Invoked when the method 'showOfferwall' is called and the OfferWall appears on the screen.
   */
  @Override
  public void onOfferwallOpened(){
    NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceOfferwallAndroid: onOfferwallOpened: Offerwall displayed for placement alias: " + m_placement_alias_offerwall);
    // Payload example: {"GC_PROVIDER_NAME":"IronSource","GC_PLACEMENT_ALIAS":"main"}.
    HashMap<String, String> map = new HashMap<String, String>();
    map.put("GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
    map.put("GC_PLACEMENT_ALIAS", m_placement_alias_offerwall);

    Gson g = new Gson();
    String json_string = g.toJson(map);

    m_callback_object.offerwall_displayed_callback(json_string);
  }

  /**
   * Invoked when the Offerwall fails to show.
   */
  @Override
  public void onOfferwallShowFailed(IronSourceError error){
    // Values are Object because ERROR_CODE_SDK is an int, which Gson writes as a JSON number.
    HashMap<String, Object> map = new HashMap<String, Object>();
    map.put("GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
    map.put("GC_PLACEMENT_ALIAS", m_placement_alias_offerwall);
    map.put("ERROR_CODE_GC", "ERROR_GC_SDK_REPORTED_ERROR");  //Default.

    // With a null error the payload holds only the provider, the alias and the default error code.
    if(error != null) {
      NativeLogger.log(NativeLogger.LOG_LEVEL.WARNING, "GCIronSourceOfferwallAndroid: onOfferwallShowFailed: Offerwall failed to display for placement alias: " + m_placement_alias_offerwall + "; error: " + error.getErrorMessage());
      int error_code = error.getErrorCode();
      //If the SDK provides one of these two error codes, then it is likely a 'no fill' scenario, not an actual failure to load.
      if(error_code == 509 || error_code == 1023)
        map.put("ERROR_CODE_GC", "ERROR_GC_POSSIBLE_NO_FILL");
      // For example, code 509 yields ERROR_CODE_GC "ERROR_GC_POSSIBLE_NO_FILL" and ERROR_CODE_SDK
      // 509.
      map.put("ERROR_CODE_SDK", error_code);
      map.put("SDK_ERROR_MESSAGE", error.getErrorMessage());
    }

    Gson g = new Gson();
    String json_string = g.toJson(map);

    // A show failure is reported through the failed-to-load callback.
    m_callback_object.offerwall_failed_to_load_callback(json_string);
  }

  /**
   * Invoked when the Offerwall is closed.
   */
  @Override
  public void onOfferwallClosed(){
    NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceOfferwallAndroid: onOfferwallClosed: Offerwall dismissed for placement alias: " + m_placement_alias_offerwall);
    HashMap<String, String> map = new HashMap<String, String>();
    map.put("GC_PROVIDER_NAME", PROVIDER_NAME_IRONSOURCE);
    map.put("GC_PLACEMENT_ALIAS", m_placement_alias_offerwall);

    Gson g = new Gson();
    String json_string = g.toJson(map);

    m_callback_object.offerwall_dismissed_callback(json_string);
  }

  /**
   Invoked when the user has been credited by the Offerwall.
   @param credits - the credits gained in this round.
   @param totalCredits - the total credits amount.
   @return - always false; credits are only logged here.
   */
  @Override
  public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag){
    NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceOfferwallAndroid: onOfferwallAdCredited: Info received in local implementation. TotalAmount: " + totalCredits + " CurrentAmount: " + credits);
    return false;
  }

  /**
   * Invoked when there is an error while trying to get the user's credit from the server.
   * @param - error - An error object which includes a description of the error.
   */
  @Override
  public void onGetOfferwallCreditsFailed(IronSourceError error){
    // Nothing is forwarded to the callback for this failure.
    NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "GCIronSourceOfferwallAndroid: onGetOfferwallCreditsFailed: Local Error getting offerwal credit info: " + error.getErrorCode() + ", " + error.getErrorMessage());
  }

  @Override
  public void onImpressionSuccess(ImpressionData impression_data)
  {
    if(impression_data == null) {
      NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCIronSourceOfferwallAndroid: onImpressionSuccess: received a null impression_data object.");
      return;
    }
    // Either null check ends with a logged error and no callback.
    JSONObject json_object = impression_data.getAllData();
    if(json_object == null) {
      NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "GCIronSourceOfferwallAndroid: onImpressionSuccess: impression_data object had a null json object.");
      return;
    }
    m_callback_object.ad_impression_data_received_callback(json_object.toString());
  }

}
