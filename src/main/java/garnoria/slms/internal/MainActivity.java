/*
 * Wires four buttons on the home layout to start other screens, and passes extras only to the two
 * lead screens. Nothing is returned to this activity, and it never finishes itself.
 */
package garnoria.slms.internal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Home screen, opened after sign-in and after a garage upload. Each button opens a screen that
 * nothing else opens.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The action extra is the only data handed to LeadsActivity from here.
        findViewById(R.id.createlead).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, LeadsActivity.class);
                intent.putExtra("action", "create");
                startActivity(intent);
            }
        });
        findViewById(R.id.leadhistory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lead history list reads the type extra; ActivityHistoryTest starts it the
                // same way with "ACTIVE" to get the lead rows.
                Intent intent = new Intent(MainActivity.this, leadhistoryList.class);
                // The lead status that CreateLead sends.
                intent.putExtra("type", "ACTIVE");
                startActivity(intent);
            }
        });
        findViewById(R.id.servicedesk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service desk and garage screens get plain intents with no extras.
                startActivity(new Intent(MainActivity.this, serviceactivity.class));
            }
        });
        findViewById(R.id.garage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, GarageActivity.class));
            }
        });
    }
}
