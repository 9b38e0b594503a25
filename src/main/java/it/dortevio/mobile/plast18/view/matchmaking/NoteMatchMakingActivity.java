/*
 * Collects a free-text matchmaking note and saves it to the defaults under mm_note when the user
 * taps Ok or presses back, then closes. Both exits apply the same rule. Text that is empty after
 * trimming stores null, and anything else stores the untrimmed text, so "  " becomes null while "
 * hi " is kept as " hi ". The base context is wrapped by TypekitContextWrapper so the activity's
 * views use its fonts.
 */
package it.dortevio.mobile.plast18.view.matchmaking;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tsengvn.typekit.TypekitContextWrapper;

import it.dortevio.mobile.plast18.R;
import it.dortevio.mobile.plast18.manager.CommonMethods;

public class NoteMatchMakingActivity extends Activity {

    //region Variables
    EditText editTextNote;
    //endregion

    //region Activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_note);

        editTextNote = (EditText)findViewById(R.id.editTextNote);
        Button buttonSave = (Button)findViewById(R.id.buttonSave);
        // The label is set in code, replacing whatever text the layout gives the button.
        buttonSave.setText("Ok");
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (editTextNote.getText().toString().trim().length() == 0) {
                    CommonMethods.writeToDefaults(NoteMatchMakingActivity.this, "mm_note", null);
                } else {
                    CommonMethods.writeToDefaults(NoteMatchMakingActivity.this, "mm_note", editTextNote.getText().toString());
                }
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret;

        // android back button
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (editTextNote.getText().toString().trim().length() == 0) {
                CommonMethods.writeToDefaults(NoteMatchMakingActivity.this, "mm_note", null);
            } else {
                CommonMethods.writeToDefaults(NoteMatchMakingActivity.this, "mm_note", editTextNote.getText().toString());
            }
            finish();
            // Returning true marks the back press as handled, so the default back handling is
            // skipped.
            ret = true;
        } else {
            // Any other key is left to the default Activity handling.
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }
    //endregion
}
