/*
 * Cordova plugin that sets or clears the window's keep-screen-on flag for the actions enable and
 * disable, matched ignoring case. Any other action reports an error.
 */
package com.cynevia;

import android.view.WindowManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class KeepScreenOn extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callback) throws JSONException {
        boolean rv = true;
        if (action.equalsIgnoreCase("enable")) { 
            // Window flags are changed from the UI thread, and success is reported only after the
            // flag change.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cordova.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    callback.success();
                }
            });
        }  
        else if (action.equalsIgnoreCase("disable")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cordova.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    callback.success();
                }
            });
            
        }
        else {
            // Returning false tells Cordova the action was not handled, on top of the error
            // callback.
            callback.error("Unknown Action: " + action);
            rv = false;
        }
        return rv;
    }

}
