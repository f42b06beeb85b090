/*
 * Handles the login reply for LoginActivity. A "0000" status saves the user info and the global
 * JSON. Then, if canlogin is "1", it copies any picture limits into system_config, records the
 * search type and, for login flag "1" or "2", starts MainActivity before finishing the login
 * screen. Other statuses toast the server's message, and a malformed reply goes to
 * LoginActivity.handleConnectionState. A transport failure toasts either a timeout or a general
 * failure, and every path ends by hiding the loading view and re-enabling the submit button.
 */
package com.vellarex.calf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.vellarex.calf.base.GlobalConfig;
import com.vellarex.calf.util.EventReporter;
import com.vellarex.calf.util.InputValidator;
import com.vellarex.calf.util.SettingsStore;

import org.json.JSONException;
import org.json.JSONObject;

final class LoginResponseCallback extends EventReporter.Callback {
    final LoginActivity activity;

    LoginResponseCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStart() {
        Log.e("=====", getRequestURI().toString());
        super.onStart();
    }

    @Override
    public final void onSuccess(String response) {
        Log.i("onSuccess", response);
        try {
            JSONObject json = new JSONObject(response);
            // getString throws if statusCode or msg is absent, so such a reply falls to the
            // JSONException branch below.
            String status = json.getString("statusCode");
            String message = json.getString("msg");
            if (status.equals("0000")) {
                // User info and the global JSON are stored before canlogin is checked, so they are
                // kept even for an account that is refused.
                SettingsStore.saveUserInfo(this.activity, json);
                GlobalConfig.setJsonData(json);
                if (json.getString("canlogin").equals("1")) {
                    SharedPreferences.Editor editor;
                    if (json.has("max_pic_height") && !json.isNull("max_pic_height")) {
                        // Each limit is written in its own commit, and only when its key is
                        // present and not null, so a missing limit keeps the value stored before.
                        float maxHeight = Float.valueOf(json.getString("max_pic_height"));
                        editor = this.activity.getApplication().getSharedPreferences("system_config", Context.MODE_PRIVATE).edit();
                        editor.putFloat("pic_max_height", maxHeight);
                        editor.commit();
                    }
                    if (json.has("max_pic_width") && !json.isNull("max_pic_width")) {
                        float maxWidth = Float.valueOf(json.getString("max_pic_width"));
                        editor = this.activity.getApplication().getSharedPreferences("system_config", Context.MODE_PRIVATE).edit();
                        editor.putFloat("pic_max_width", maxWidth);
                        editor.commit();
                    }
                    if (json.has("max_pic_quality") && !json.isNull("max_pic_quality")) {
                        int maxQuality = Integer.parseInt(json.getString("max_pic_quality"));
                        editor = this.activity.getApplication().getSharedPreferences("system_config", Context.MODE_PRIVATE).edit();
                        editor.putInt("pic_max_quality", maxQuality);
                        editor.commit();
                    }
                    try {
                        // Only login flags "1" and "2" open MainActivity; for any other flag the
                        // login screen just finishes.
                        if (this.activity.loginFlag.equals("1") || this.activity.loginFlag.equals("2")) {
                            String searchType = json.getString("search_type");
                            // A blank search_type falls back to 6, e.g. "" yields type 6.
                            if (InputValidator.isBlank(searchType)) {
                                searchType = "6";
                            }
                            int type = Integer.parseInt(searchType);
                            SharedPreferences settings = this.activity.getSharedPreferences("system_config", Context.MODE_PRIVATE);
                            // isfirst is true while the stored searchType is still 0, the default
                            // when none is saved. Only then is setJingQue called, with true for
                            // type 7 and false for any other type, so later logins keep the
                            // earlier choice.
                            boolean isfirst = settings.getInt("searchType", 0) == 0;
                            if (isfirst && type == 7) {
                                SettingsStore.setJingQue(true, this.activity);
                            } else if (isfirst) {
                                SettingsStore.setJingQue(false, this.activity);
                            }
                            editor = this.activity.getSharedPreferences("system_config", Context.MODE_PRIVATE).edit();
                            editor.putInt("searchType", type);
                            editor.commit();
                            Intent it = new Intent(this.activity, MainActivity.class);
                            // The logged-in flag is set just before MainActivity starts;
                            // ExitDialogListener clears it again.
                            ServerConfig.isLoggedIn = true;
                            this.activity.startActivity(it);
                        }
                        this.activity.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this.activity, "您的账号不能登陆，请联系客服！", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this.activity, message, Toast.LENGTH_SHORT).show();
                this.activity.hideLoading();
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
            // A reply that is not valid JSON or lacks a required key goes to handleConnectionState
            // instead of getting a toast.
            LoginActivity.handleConnectionState(this.activity);
        }
        // Runs after every branch, so the loading view is hidden and the button re-enabled even
        // when login succeeded and the screen is finishing.
        this.activity.hideLoading();
        this.activity.submitButton.setEnabled(true);
    }

    @Override
    public final void onFailure(Throwable error) {
        Log.i("onFailure", error.toString());
        if (error != null) {
            try {
                String errorMsg = error.getMessage();
                Log.i("onFailure getMessage", String.valueOf(errorMsg));
                if (errorMsg != null) {
                    // The failure counts as a timeout if the message contains any of the keywords
                    boolean isTimeout;
                    // The literal is split on spaces into the two keywords "time" and "out"; e.g.
                    // a message of "Read timed out" matches on "time" and shows the timeout toast.
                    if (!"time out".equals("")) {
                        String[] keywords = "time out".trim().split(" ");
                        boolean keywordFound = false;
                        for (int i = 0; i < keywords.length; i++) {
                            String keyword = keywords[i].trim();
                            if (!(keyword == null || keyword.equals("") || errorMsg.indexOf(keyword) == -1)) {
                                keywordFound = true;
                                break;
                            }
                        }
                        isTimeout = keywordFound;
                    } else {
                        isTimeout = true;
                    }
                    // The toString is lower-cased before the check, so e.g. a
                    // SocketTimeoutException whose message names neither keyword still counts as a
                    // timeout through its class name.
                    if (isTimeout || error.toString().toLowerCase().contains("timeout")) {
                        Toast.makeText(this.activity, "登陆请求超时，请稍后重新登陆！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this.activity, "抱歉，登陆失败啦", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this.activity, "抱歉，登陆失败啦", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
            }
        }
        // hideLoading is wrapped so that a failure there still lets the submit button be
        // re-enabled.
        try {
            this.activity.hideLoading();
        } catch (Exception e2) {
        }
        this.activity.submitButton.setEnabled(true);
    }
}
