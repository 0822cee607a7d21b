/*
 * Collects free-text feedback, an optional contact and a star rating passed in by the caller, then
 * posts them through ApiRepository. start stores the rating in the "star_count" extra and onCreate
 * reads it back into starCount. initViews keeps the submit button disabled until the content field
 * has at least one character. A successful response shows a toast and closes the screen, and both
 * exit paths use the same slide-down animation.
 */
package com.bravidor.speedtestmaster.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.BaseActivity;
import com.bravidor.speedtestmaster.api.ApiRepository;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackActivity extends BaseActivity {
    private EditText contentInput;
    private EditText contactInput;
    private TextView submitButton;

    /**
     * Rating sent with the form; stays 0 when the launching intent has no "star_count" extra.
     */
    private int starCount = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so the slide-down exit replaces the default close
        // animation; the up button in onOptionsItemSelected uses the same pair.
        overridePendingTransition(R.anim.donot_move, R.anim.slide_down_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.feedback));
        // Must come before initViews, because findViewById returns null until this layout is
        // inflated.
        setContentView(R.layout.activity_feedback);
        initViews();
        starCount = getIntent().getIntExtra("star_count", 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.donot_move, R.anim.slide_down_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        contentInput = findViewById(R.id.content);
        contactInput = findViewById(R.id.contact);
        submitButton = findViewById(R.id.btn_submit);
        // A fresh form has empty content, so the button starts disabled; afterTextChanged then
        // toggles it after every edit.
        submitButton.setEnabled(false);

        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing "a" enables the button and deleting it disables it again; whitespace-only
                // text still counts as content.
                if (s != null && s.length() > 0) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });
        submitButton.setOnClickListener(v -> submitFeedback());
    }

    public static void start(Context context, int starCount) {
        // A null context makes start do nothing instead of throwing.
        if (context != null) {
            Intent intent = new Intent(context, FeedbackActivity.class);
            intent.putExtra("star_count", starCount);
            context.startActivity(intent);
        }
    }

    private void submitFeedback() {
        String content = contentInput.getText().toString();
        String contact = contactInput.getText().toString();
        // Second guard behind the disabled button: empty content sends nothing and shows nothing,
        // while an empty contact is still sent.
        if (!TextUtils.isEmpty(content)) {
            ApiRepository.getInstance().submitFormResponse(starCount, content, contact, new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    Log.d("feedback", "=====>Response: " + response.toString());
                    // Non-2xx statuses show the failure toast but leave the screen open with the
                    // typed text, so the user can submit again.
                    if (!response.isSuccessful()) {
                        Toast.makeText(FeedbackActivity.this, R.string.failed_to_send_feedback, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(FeedbackActivity.this, R.string.feedback_success_tip, Toast.LENGTH_SHORT).show();
                    // Retrofit calls onResponse for every completed HTTP exchange, so only a
                    // successful status code leads to the success toast and closes the screen.
                    FeedbackActivity.this.finish();
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    // Reached when no HTTP response arrived at all, such as a network error; the
                    // screen stays open as well.
                    Log.d("feedback", "=====>Throwable: " + t);
                    Toast.makeText(FeedbackActivity.this, R.string.failed_to_send_feedback, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
