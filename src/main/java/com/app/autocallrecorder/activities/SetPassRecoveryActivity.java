/*
 * Lets the user set the security question and answer used for password recovery. Both fields start
 * filled from Prefs. The Done item validates them, saves them, turns on the recovery flag and
 * closes the screen, while Up closes it without saving.
 */
package com.app.autocallrecorder.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;


import com.app.autocallrecorder.R;

import app.base.BaseActivity;

import app.callrecorder.FileUtils;
import app.callrecorder.Prefs;

public class SetPassRecoveryActivity extends BaseActivity {
 public EditText answerField;
 public TextView answerMessage;
 public MenuItem nextItem;
 public EditText questionField;
 public TextView questionMessage;

 public void onCreate(Bundle savedInstanceState) {
  // The language from Prefs is applied before super.onCreate and before the layout is inflated.
  FileUtils.setLocale(this, Prefs.getInt2(this, "PREF_LANGUAGE_POSTION", 0));
  super.onCreate(savedInstanceState);
  setContentView(R.layout.activity_password_recovery);
  setSupportActionBar(findViewById(R.id.toolbar));
  getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  this.questionField = findViewById(R.id.etv_pin);
  this.answerField = findViewById(R.id.etv_pin_ans);
  this.questionMessage = findViewById(R.id.tv_msg);
  this.answerMessage = findViewById(R.id.tv_msg_ans);
  String question = Prefs.getStringOr(this, "PREF_SECURITY_QUESTION", "");
  String answer = Prefs.getStringOr(this, "PREF_SECURITY_ANSWER", "");
  if (!TextUtils.isEmpty(question)) {
   this.questionField.setText(question);
   // Places the cursor after the stored question.
   this.questionField.setSelection(question.length());
  }
  if (!TextUtils.isEmpty(answer)) {
   this.answerField.setText(answer);
  }
 }

 public boolean onCreateOptionsMenu(Menu menu) {
  getMenuInflater().inflate(R.menu.cml_change_password, menu);
  this.nextItem = menu.findItem(R.id.menu_next);
  // The menu's next item is relabelled as Done.
  this.nextItem.setTitle(getResources().getString(R.string.done));
  return true;
 }

 public boolean onOptionsItemSelected(MenuItem item) {
  int id = item.getItemId();
  // Up hides the keyboard and leaves without saving.
  if (id != android.R.id.home) {
   if (id == R.id.menu_next) {
    saveRecovery();
   }
   // Other items, and menu_next after saveRecovery has run, go to the default handling.
   return super.onOptionsItemSelected(item);
  }
  ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.answerField.getWindowToken(), 0);
  finish();
  return true;
 }

 /**
  * Checks run in order, question first and then answer, and stop at the first failure. That
  * failure sets an error on the field and focuses it, and nothing is saved; for example, a
  * question "abc" fails the four-character minimum. Both values are stored only when each has at
  * least four characters.
  */
 public final void saveRecovery() {
  String question = this.questionField.getText().toString();
  if (TextUtils.isEmpty(question)) {
   this.questionField.setError(getResources().getString(R.string.enter_password_question));
   this.questionField.requestFocus();
   return;
  } else if (question.length() < 4) {
   this.questionField.setError(getResources().getString(R.string.question_minimum_characters));
   this.questionField.requestFocus();
   return;
  } else {
   String answer = this.answerField.getText().toString();
   if (TextUtils.isEmpty(answer)) {
    this.answerField.setError(getResources().getString(R.string.enter_password_answer));
    this.answerField.requestFocus();
    return;
   } else if (answer.length() < 4) {
    this.answerField.setError(getResources().getString(R.string.answer_minimum_characters));
    this.answerField.requestFocus();
    return;
   } else {
    Prefs.putText(this, "PREF_SECURITY_QUESTION", question);
    Prefs.putText(this, "PREF_SECURITY_ANSWER", answer);
    // The recovery flag is set only once both values are saved.
    Prefs.putBoolean(this, "PREF_PASSWORD_RECOVERY_ENABLE", true);
    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.answerField.getWindowToken(), 0);
    finish();
   }
  }
 }
}
