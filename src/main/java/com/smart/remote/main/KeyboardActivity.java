/*
 * Mirrors typing in a local text field to the keyboard on the TV. On each resume it picks a
 * keyboard handler from the TV's reported keyboard state, limits the field to that handler's
 * length, seeds an empty field with a zero-width character and opens the soft keyboard after a
 * short delay. A TextWatcher turns edits into handler calls: typed text is sent whole, and
 * deletions become delete-key presses. afterTextChanged reseeds an emptied field and rolls back
 * multi-character inserts or characters the TV cannot show. The Done action sends a return key and
 * brings the previous activity to the front, and tapping the layout hides the keyboard and tells
 * the handler it closed.
 */
package com.smart.remote.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ElneRix.R;
import com.smart.remote.keyboard.HTMLKeyboardHandler;
import com.smart.remote.keyboard.KeyboardBaseHandler;
import com.smart.remote.keyboard.UnknownKeyboardHandler;
import com.smart.remote.keyboard.WidgetKeyboardHandler;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

public class KeyboardActivity extends BaseActivity {
    /**
     * Chosen again on every resume by handleKeyboardStatus. The watcher, the Done action and the
     * layout tap all act through it.
     */
    private KeyboardBaseHandler keyboardHandler;
    /**
     * Text as it was just before the latest change, used to roll back rejected input.
     */
    private String previousString = "";
    private InputMethodManager keyboard = null;
    private EditText txtInput;
    private RelativeLayout keyboardlayLayout;
    /**
     * True from onPause until the next onResume, which stops the watcher from sending while
     * onPause empties the field.
     */
    private boolean isComingFromPause = false;
    private Boolean isAutoLockOn;

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("keyboard onresume");
        isComingFromPause = false;
        // Sensor orientation lets the screen rotate, and onConfigurationChanged swaps the
        // background to match.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        // The handler must be chosen before its lengthLimit is read below.
        handleKeyboardStatus();
        InputFilter[] filterArray = new InputFilter[1];
        // The seed character counts toward this limit like any other character.
        filterArray[0] = new InputFilter.LengthFilter(keyboardHandler.lengthLimit);
        txtInput.setFilters(filterArray);
        System.out.println("lengthlimit : " + keyboardHandler.lengthLimit);
        if (txtInput.getText().length() == 0)// to detecte first delete char
            // press sendHandleDeleteKey
            txtInput.setText(Character.toString((char) 8203));
        openVirtualKeyboard();
        checkSystemPreference();
    }

    protected void onPause() {
        super.onPause();
        // Set before the field is emptied, so onTextChanged sends nothing for that change.
        isComingFromPause = true;
        // Emptying the field makes afterTextChanged put the seed back, so the check in onResume
        // then finds the field non-empty.
        txtInput.setText("");
        System.out.println("on pause txtinput length : " + txtInput.getText().length());
    }

    public KeyboardBaseHandler getKeyboardHandler() {
        return keyboardHandler;
    }

    View.OnClickListener layoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(txtInput.getWindowToken(), 0); // just close keyboard
            // Lets the handler react to the keyboard having been dismissed.
            keyboardHandler.handleClosed();
        }
    };
    TextView.OnEditorActionListener txtInputActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the Done action is handled; returning false leaves other actions to their
            // default behaviour.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                keyboardHandler.handleReturnKey();
                overridePendingTransition(0, 0);
                // REORDER_TO_FRONT brings an existing instance of the previous activity forward
                // rather than starting another one. NO_ANIMATION and overridePendingTransition(0,
                // 0) suppress the transition.
                final BaseActivity prevAct = prevActivity;
                final Intent intent = new Intent(getApplicationContext(), prevAct.getClass());
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                return true;
            }
            return false;
        }

    };

    TextWatcher watcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            System.out.println("previousString" + s + "  :::: length : " + s.length());
            // Read by afterTextChanged when it needs to restore the previous text.
            previousString = s.toString();
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Sends nothing while there is no handler yet, or while the change comes from onPause
            // emptying the field.
            if (keyboardHandler != null && !isComingFromPause) {
                // A single typed character sends the whole field, seed included. Deleting one
                // character sends one delete. A bulk deletion sends one delete per character:
                // deleting a 3-character selection gives before=3, count=0, so three deletes. A
                // replacement (count above 0), such as the rollback in afterTextChanged, sends none.
                if (s.length() > 1 && count == 1) {
                    keyboardHandler.sendMessageToTV(s);
                } else if (before == 1 && count == 0) {
                    keyboardHandler.handleDeleteKey();
                } else {
                    // For example, pasting 3 characters gives before=0 and count=3: nothing is
                    // sent here, and afterTextChanged then rolls the paste back because the length
                    // grew by 3.
                    int numberOfdeletedChars = before - count;
                    System.out.println("numberOfdeletedChars : " + numberOfdeletedChars);
                    if (count == 0) {
                        for (int i = 0; i < numberOfdeletedChars; i++) {
                            keyboardHandler.handleDeleteKey();
                        }
                    }
                }
            } else {
                System.out.println("KEYBOAR NULLLL or text is set in onPause");
            }
        }

        public void afterTextChanged(Editable s) {
            // Re-seeding fires the watcher again with before=0 and count=1 on a 1-character field.
            // count is not 0, so nothing is sent.
            if (s.length() == 0)// keep a zero-width space in the field so a further delete press is still detected
            {
                txtInput.setText(Character.toString((char) 8203));
                txtInput.setSelection(txtInput.getText().toString().length());
                return;
            }
            // A field holding only the seed needs no check.
            if (s.length() > 1) {
                // Only the last character is tested for TV support.
                char lastUnicode = s.charAt(s.length() - 1);
                String last = Integer.toString(lastUnicode);
                TV tv = VSSuperTVCommunicator.getInstance().getTV();
                boolean isSupported = tv != null && tv.supportsUnicode(lastUnicode,
                        keyboardHandler.getKeyboardType());

                // More than one character added at once, or a last character the TV cannot show
                // (with no TV set, none), restores the previous text and shows the error.
                if ((s.length() - previousString.length()) > 1 || !isSupported) {
                    txtInput.setText(previousString);
                    // The caret goes to the end so further typing appends.
                    txtInput.setSelection(txtInput.getText().toString().length());
                    showUnSupportedError();
                }
            }
        }
    };

    private void showUnSupportedError() {

        Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.special_character_error), Toast.LENGTH_LONG);

        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }

    @Override
    public void onCreate(final Bundle icicle) {
        layoutResId = R.layout.keyboardview;
        super.onCreate(icicle);
        className = "keyboardlayout";
        ((Button) findViewById(R.id.keyboard_button)).setSelected(true);
        keyboardlayLayout = (RelativeLayout) findViewById(R.id.keyboardlayout);
        // Tapping outside the text field hides the soft keyboard.
        keyboardlayLayout.setOnClickListener(layoutClickListener);

        txtInput = (EditText) this.findViewById(R.id.txtInput);
        // The watcher is attached here, but onTextChanged sends nothing until onResume has chosen
        // a handler.
        txtInput.addTextChangedListener(watcher);
        txtInput.setOnEditorActionListener(txtInputActionListener);
    }

    /**
     * Widget and HTML states get their own handlers. Any other state, and the case with no TV,
     * falls back to UnknownKeyboardHandler, so keyboardHandler is never null after this runs.
     */
    public void handleKeyboardStatus() {
        TV.KeyboardState keyboardState = null;
        if (tvCommunicator.getTV() != null) {
            keyboardState = tvCommunicator.getTV().getKeyboardStatus();
        }

        keyboardHandler = null;
        if (keyboardState == TV.KeyboardState.OPEN_WIDGET) {
            keyboardHandler = new WidgetKeyboardHandler();
        } else if (keyboardState == TV.KeyboardState.OPEN_HTML) {
            keyboardHandler = new HTMLKeyboardHandler();
        } else {
            keyboardHandler = new UnknownKeyboardHandler();
        }
    }

    @Override
    protected void checkSystemPreference() {
        super.checkSystemPreference();
        final SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(KeyboardActivity.this);
        isAutoLockOn =
                preferences.getBoolean("autolock_pref", false);
        // With autolock_pref off (the default), the screen stays on and the allow-lock flag is
        // cleared; with it on, the reverse happens.
        if (!isAutoLockOn)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        else
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void checkKeyboardStatus(String cmd) {
        super.checkKeyboardStatus(cmd);
        System.out.println("checkKeyboardStatus in keyboard");
        // Any keyboard status command handled by the base class closes the current handler. This
        // relies on onResume having set keyboardHandler.
        keyboardHandler.handleClosed();
    }

    public void openVirtualKeyboard() {
        // showSoftInput acts on the focused view, so focus is requested first, and the call itself
        // is posted to run 200 ms later.
        txtInput.requestFocus();
        txtInput.postDelayed(new Runnable() {
            public void run() {
                keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(txtInput, 0);
            }
        }, 200);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Any orientation other than landscape or portrait leaves the background unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            keyboardlayLayout.setBackgroundResource(R.drawable.tab_bg_horizontal);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            keyboardlayLayout.setBackgroundResource(R.drawable.tab_bg);
        }
    }
}
