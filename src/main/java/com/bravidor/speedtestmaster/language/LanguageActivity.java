/*
 * Shows the language choices in a vertical list. Picking one saves its display name under the
 * "locale_language" preference, then relaunches the main screen through LocaleManager so the new
 * locale takes effect. The back key and the toolbar up arrow both close the screen with the same
 * exit animation.
 */
package com.bravidor.speedtestmaster.language;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.BaseActivity;
import com.bravidor.speedtestmaster.utils.BaseSharedPreferencesUtil;

public class LanguageActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private LanguageAdapter adapter;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation is set after super.onBackPressed so the closing transition uses these
        // animations in place of the default ones.
        overridePendingTransition(R.anim.anim_exit_in, R.anim.translate_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        // The up arrow is enabled only when a support action bar exists, so a theme without one
        // does not crash here.
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.language));
        setContentView(R.layout.activity_language);
        setupRecyclerView();
    }

    private void setupRecyclerView(){
        recyclerView = findViewById(R.id.language_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LanguageAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((language) -> {
            // The adapter calls this listener only when the tapped name differs from the current
            // selection, so tapping the current language restarts nothing.
            BaseSharedPreferencesUtil.putString("locale_language", language);
            LocaleManager.getInstance().startMainActivity(this);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home){
            finish();
            overridePendingTransition(R.anim.anim_exit_in, R.anim.translate_right_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
