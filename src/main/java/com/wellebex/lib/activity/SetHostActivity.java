/*
 * Lets the user edit the server host and port. The fields are prefilled from the JSON saved by
 * AppConfig, using the keys setHost and setPort. When nothing is saved, they come from the server
 * element of a raw XML config, chosen by whether the debug package is installed. The button saves
 * both values through AppConfig.setHostAndPort, shows a confirmation and closes the screen.
 */
package com.wellebex.lib.activity;

import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellebex.lib.R;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class SetHostActivity extends BaseActivity {

    private Button mButton;
    private EditText mHost = null;
    private EditText mPort = null;

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject jsonParam) {
        addMainView(R.layout.activity_sethost);

        mHost = (EditText) findViewById(R.id.sethost_host_text);
        mPort = (EditText) findViewById(R.id.sethost_port_text);

        // A non-empty saved value must parse as a JSON object. If it doesn't, the JSONException is
        // caught at the outer handler and the fields stay empty.
        String hostAndPort = AppConfig.getHostAndPort(this);
        try {
            if (!hostAndPort.isEmpty()) {
                JSONObject jsonSaved = new JSONObject(hostAndPort);
                mHost.setText(JsonUtils.getStr(jsonSaved, "setHost"));
                mPort.setText(JsonUtils.getStr(jsonSaved, "setPort"));
            }else{

                InputStream inStream;
                // The debug config is chosen when AppConfig.isPackageInstalled finds the named debug
                // package.
                if(AppConfig.isPackageInstalled(mThis, "com.wellebex.hundsundebug")){
                    inStream = getResources().openRawResource(R.raw.config_aliyun_debug);
                }else{
                    inStream = getResources().openRawResource(R.raw.config_aliyun_release);
                }
                try {
                    XmlPullParser xmlParser = Xml.newPullParser();
                    xmlParser.setInput(inStream, "UTF-8");
                    int eventType = xmlParser.getEventType();

                    // Walks every parser event until the end of the document. Each "server" start
                    // tag overwrites both fields, so with two server elements the second one's
                    // host and port are shown.
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                if (xmlParser.getName().equalsIgnoreCase("server")) {
                                    // Attributes are read with a null namespace, that is, by plain
                                    // attribute name.
                                    String strHost = xmlParser.getAttributeValue(null, "host");
                                    String strPort = xmlParser.getAttributeValue(null, "port");
                                    mHost.setText(strHost);
                                    mPort.setText(strPort);
                                }
                                break;
                            default:
                                break;
                        }
                        eventType = xmlParser.next();
                    }
                } catch (Exception e) {
                    // An XML error is printed, and the fields keep whatever values were set before
                    // it.
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mButton = (Button) findViewById(R.id.sethost_button);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is saved exactly as typed, with no format check, so empty strings are
                // stored as well.
                String host = mHost.getText().toString();
                String port = mPort.getText().toString();
                AppConfig.setHostAndPort(mThis, host, port);

                MessageUtils.showMessage(mThis, "设置成功！");

                finish();
            }
        });
    }
}
