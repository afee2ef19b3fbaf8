/*
 * Signs a user in with two chained POST requests through CallWebService, which answers via
 * parseJsonResult along with the request URL. The button first saves the remember-me choice and
 * credentials to SharedPref, then validates and checks connectivity before posting username and
 * password. A status of 0 stores the employee details and triggers a second request keyed by
 * employee id. That reply is stored and MainActivity opened. Both replies share one callback, so
 * the stored URL fields decide which branch runs.
 */
package garnoria.slms.internal;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

import org.json.JSONObject;

import garnoria.slms.internal.interfaces.IJsonParserInterface;
import garnoria.slms.internal.util.CallWebService;
import garnoria.slms.internal.util.DataValidation;
import garnoria.slms.internal.util.SharedPref;
import garnoria.slms.internal.util.Utility;

public class LoginActivity extends AppCompatActivity implements IJsonParserInterface
{
    private EditText username, password;
    CallWebService service;
    ConnectionDetector connectionDetector;
    CustomDialog customDialog;
    /**
     * URLs of the login and credential requests. parseJsonResult compares the response URL against
     * them to tell which request answered, so each must be set before its request is sent.
     */
    String login_url;
    String aws_url;
    SharedPref sp;
    CheckBox rememberMe;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
         getSupportActionBar().hide();
        username = (EditText) findViewById(R.id.user);
        password = (EditText) findViewById(R.id.et_passwd);
        Button login_btn = (Button) findViewById(R.id.login_button);
        rememberMe = (CheckBox) findViewById(R.id.rememberMe);
        connectionDetector = new ConnectionDetector(LoginActivity.this);
        customDialog = new CustomDialog(LoginActivity.this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // for setting Ripple Effect
            login_btn.setBackgroundResource(R.drawable.ripple);
        }


        sp = new SharedPref(this);
        service = new CallWebService(this);
        try {
            // Boolean.parseBoolean yields false for a missing or non-true value, so a first launch
            // shows an empty, unchecked form.
            if (Boolean.parseBoolean(SharedPref.readString("isChecked"))) {
                rememberMe.setChecked(true);
                username.setText(SharedPref.readString("User"));
                password.setText(SharedPref.readString("pswd"));
            } else {
                rememberMe.setChecked(false);
            }
        } catch (Exception e) {

        }

        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Preferences are written before validation, so even a rejected attempt overwrites
                // the saved username. Unchecking clears only the stored password. The username is
                // still saved but is not restored on the next launch, because isChecked is false.
                try {
                    if (rememberMe.isChecked()) {
                        SharedPref.writeString("isChecked", "true");
                        SharedPref.writeString("User", username.getText().toString());
                        SharedPref.writeString("pswd", password.getText().toString());
                    } else {
                        SharedPref.writeString("isChecked", "false");
                        SharedPref.writeString("User", username.getText().toString());
                        SharedPref.writeString("pswd", "");
                    }
                    // A login request is sent only when both fields pass and the device is online;
                    // otherwise customDialog is shown.
                    if (isValid()) {
                        if (connectionDetector.isConnectingToInternet()) {
                            login();
                        } else
                            customDialog.showDialog();
                    }
                } catch (Exception e) {

                }
            }
        });

    }

    //Method to make a login request

    private void login() {
        login_url = Utility.BASE_URL + Utility.LOGIN_URL;

        HashMap<String, String> params = new HashMap<>();
        params.put("userName", username.getText().toString());
        params.put("password", password.getText().toString());
        // The reply returns through parseJsonResult and is recognised there by login_url.
        service.makeposturlencoded(login_url, params, true);
    }

    /**
     * Second step after a successful login: posts the stored employee id. Its reply is matched by
     * aws_url in parseJsonResult.
     */
    private void getAWSCreds() {
        aws_url = Utility.BASE_URL + Utility.AWS_URL;
        HashMap<String, String> params = new HashMap<>();
        params.put("empId", SharedPref.readString("employee_id"));
        service.makeposturlencoded(aws_url, params, true);

    }
    
    //Webservice callbacks

    @Override
    public void parseJsonResult(JSONObject response, String requestUrl) {

        // A status of 0 marks a successful login. The employee id is stored twice: via
        // Utility.putValue, which GarageActivity reads as user_id, and via SharedPref, which
        // getAWSCreds reads. The credential request follows.
        if (requestUrl.equalsIgnoreCase(login_url)) {
            System.out.println(response);
            if ("0".equalsIgnoreCase(response.optString("status"))) {
                String emp = response.optJSONObject("data").optString("employeeId");
                Utility.putValue(this, "employee_id", emp);
                SharedPref.writeString("employee_id", emp);
                SharedPref.writeString("fullviewflag", response.optJSONObject("data").optString("fullViewFlag"));
                SharedPref.writeString("employee_name", response.optJSONObject("data").optString("fname") + " " + response.optJSONObject("data").optString("lname"));
                getAWSCreds();
            } else {
                Utility.showAlertForValidation(LoginActivity.this, "Invalid Login");
            }
        } else if (requestUrl.equalsIgnoreCase(aws_url)) {
            // Only after this second reply is MainActivity opened and the login screen finished,
            // so pressing back does not return to it.
            SharedPref.writeString("awsid", response.optString("accessKeyId"));
            SharedPref.writeString("awskey", response.optString("secretAccessKey"));
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
        }
    }

    /**
     * Checks username, then password, stopping at the first failing one with a toast and focus on
     * that field.
     */
    private boolean isValid() {
        if (DataValidation.isNullString(username.getText().toString()))
        {
            Toasty.error(LoginActivity.this,"Please Enter Username",Toast.LENGTH_LONG,true).show();
            username.requestFocus();
            return false;
        } else if (DataValidation.isNullString(password.getText().toString()))
        {
            Toasty.error(LoginActivity.this,"Please Enter Password",Toast.LENGTH_LONG,true).show();
            password.requestFocus();
            return false;
        }

        return true;
    }


}
