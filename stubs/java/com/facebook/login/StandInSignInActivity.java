// Part of the Facebook login stand-in: a plain screen asking for a user id. "Sign in" finishes
// with RESULT_OK and the id in EXTRA_USER_ID; Back finishes with RESULT_CANCELED.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class StandInSignInActivity extends Activity {
    public static final String EXTRA_USER_ID = "standin.facebook.USER_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText userId = new EditText(this);
        userId.setHint("User id");
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> {
            String id = userId.getText().toString().trim();
            if (id.isEmpty()) return;
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_USER_ID, id));
            finish();
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(userId);
        layout.addView(signIn);
        setContentView(layout);
    }
}
